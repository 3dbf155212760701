// Stand-in for Paper's org.bukkit.Material: only the materials the plug-in names. Not Paper's code.
package org.bukkit;

public enum Material {
    AIR, ARROW, BARRIER, BLACK_STAINED_GLASS_PANE, PAPER, PLAYER_HEAD
}
