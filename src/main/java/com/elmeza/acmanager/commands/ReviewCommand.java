/*
 * Handles the review command: a sender that is not a player, or a player without acmanager.admin,
 * gets a refusal message, and an admin player gets the plugin's review GUI opened in front of
 * them. Every path returns true, so Bukkit never falls back to printing the command's usage text.
 */
package com.elmeza.acmanager.commands;

import com.elmeza.acmanager.ACManager;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Opens the review GUI for the sender.
 */
public class ReviewCommand implements CommandExecutor {

    private final ACManager plugin;

    public ReviewCommand(ACManager plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Players only, because the GUI opens in front of the sender.
        if (!(sender instanceof Player)) {
            sender.sendMessage("This command is for players only.");
            return true;
        }

        // The player check runs first, so the console always gets the players-only message rather
        // than the permission refusal.
        if (!sender.hasPermission("acmanager.admin")) {
            sender.sendMessage(ChatColor.RED + "You do not have permission (acmanager.admin).");
            return true;
        }

        plugin.getReviewGUI().openGUI((Player) sender);
        return true;
    }
}
