// Stand-in for Paper's org.bukkit.command.PluginCommand: a command from plugin.yml. Not Paper's code.
package org.bukkit.command;

public class PluginCommand extends Command {
    private CommandExecutor executor;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public CommandExecutor getExecutor() {
        return executor;
    }
}
