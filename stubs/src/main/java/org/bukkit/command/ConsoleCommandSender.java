// Stand-in for Paper's org.bukkit.command.ConsoleCommandSender: prints what it is sent. Not Paper's code.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;

public class ConsoleCommandSender implements CommandSender {
    /** Every message sent, kept for the host's callers to read. */
    public final List<String> messages = new ArrayList<>();

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[to console] " + ChatColor.stripColor(message));
    }

    /** The console has every permission. */
    @Override
    public boolean hasPermission(String permission) {
        return true;
    }
}
