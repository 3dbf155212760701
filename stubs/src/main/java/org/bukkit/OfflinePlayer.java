// Stand-in for Paper's org.bukkit.OfflinePlayer. Not Paper's code.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public class OfflinePlayer {
    private final UUID uuid;
    private final String name;

    /** The name is null for a player this server has never seen. */
    public OfflinePlayer(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    /** The online player, or null when offline. */
    public Player getPlayer() {
        return Bukkit.getPlayer(uuid);
    }
}
