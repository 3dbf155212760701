/*
 * Lets a player with acmanager.admin push a synthetic alert about themselves through the
 * aggregation engine five times. This exercises the review queue, database and Discord paths
 * without a real detection. The alert is built from the sender's current state (location, held
 * item, game mode, sprinting).
 */
package com.elmeza.acmanager.commands;

import com.elmeza.acmanager.ACManager;
import com.elmeza.acmanager.api.AlertData;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class DebugCommand implements CommandExecutor {

    private final ACManager plugin;

    public DebugCommand(ACManager plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console senders are turned away before the cast below, since the alert needs a player's
        // UUID, location and inventory.
        if (!(sender instanceof Player)) {
            sender.sendMessage("This command is for players only.");
            return true;
        }

        if (!sender.hasPermission("acmanager.admin")) {
            sender.sendMessage(ChatColor.RED + "You do not have permission (acmanager.admin).");
            return true;
        }

        Player player = (Player) sender;

        // Generate fake alerts for testing
        AlertData fakeAlert = new AlertData(
                player.getUniqueId(),
                player.getName(),
                "Speed",
                "Type A",
                15,
                20.0,
                45,
                player.getLocation(),
                player.getInventory().getItemInMainHand(),
                player.getGameMode().name(),
                player.isSprinting()
        );

        // Simulate multiple rapid alerts to boost confidence
        for (int i = 0; i < 5; i++) {
            // Each call appends the same alert to the player's window, so the count grows by five
            // and the volume part of the score rises by up to ten points.
            plugin.getAggregationEngine().processAlert(fakeAlert);
        }

        sender.sendMessage(ChatColor.GREEN + "Fake alerts sent! Check /acreview");
        return true;
    }
}
