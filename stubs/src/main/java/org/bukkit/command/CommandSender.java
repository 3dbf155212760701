// Stand-in for Paper's org.bukkit.command.CommandSender. Not Paper's code.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String permission);
}
