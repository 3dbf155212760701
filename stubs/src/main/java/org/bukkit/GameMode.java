// Stand-in for Paper's org.bukkit.GameMode. Not Paper's code.
package org.bukkit;

public enum GameMode {
    SURVIVAL
}
