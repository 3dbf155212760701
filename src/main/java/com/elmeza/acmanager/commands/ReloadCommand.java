/*
 * Handles the reload command: senders with acmanager.admin trigger the plugin's configuration
 * reload and get a confirmation, and everyone else gets a refusal.
 */
package com.elmeza.acmanager.commands;

import com.elmeza.acmanager.ACManager;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class ReloadCommand implements CommandExecutor {

    private final ACManager plugin;

    public ReloadCommand(ACManager plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // There is no player check here, so the console may reload too.
        if (!sender.hasPermission("acmanager.admin")) {
            sender.sendMessage(ChatColor.RED + "No permission.");
            return true;
        }

        plugin.reloadConfiguration();
        sender.sendMessage(ChatColor.GREEN + "[ACManager] Configuration and Webhooks reloaded successfully.");
        return true;
    }
}
