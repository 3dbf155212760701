// Stand-in for Paper's org.bukkit.command.Command. Not Paper's code.
package org.bukkit.command;

public class Command {
}
