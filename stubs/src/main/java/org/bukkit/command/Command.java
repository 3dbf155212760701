// Stand-in for Paper's org.bukkit.command.Command. Not Paper's code.
package org.bukkit.command;

public class Command {
    private final String name;

    public Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
