/*
 * Immutable snapshot of a single anti-cheat flag: who was flagged, which check, the violation
 * level, and the server and player state when the alert was built. Adapters fill it field by field
 * and pass it to the aggregation engine; afterwards only getters read it.
 */
package com.elmeza.acmanager.api;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class AlertData {
    private final UUID playerUUID;
    private final String playerName;
    private final String cheatType;
    private final String checkName;
    private final int violationLevel;
    private final double tps;
    private final int ping;
    private final long timestamp;
    private final Location location;
    private final String heldItem;
    private final String gamemode;
    private final boolean isSprinting;

    public AlertData(UUID playerUUID, String playerName, String cheatType, String checkName, int violationLevel,
                     double tps, int ping, Location loc, ItemStack held, String gamemode, boolean sprint) {
        this.playerUUID = playerUUID;
        this.playerName = playerName;
        this.cheatType = cheatType;
        this.checkName = checkName;
        this.violationLevel = violationLevel;
        this.tps = tps;
        this.ping = ping;
        // The timestamp is taken when the object is constructed, not from the source event.
        this.timestamp = System.currentTimeMillis();
        this.location = loc;
        // A null item or AIR is stored as "Hand"; otherwise the material name, e.g. DIAMOND_SWORD.
        this.heldItem = held != null && held.getType() != Material.AIR ? held.getType().toString() : "Hand";
        this.gamemode = gamemode;
        this.isSprinting = sprint;
    }

    public UUID getPlayerUUID() {
        return playerUUID;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getCheatType() {
        return cheatType;
    }

    public String getCheckName() {
        return checkName;
    }

    public int getViolationLevel() {
        return violationLevel;
    }

    public double getTps() {
        return tps;
    }

    public int getPing() {
        return ping;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Location getLocation() {
        return location;
    }

    public String getHeldItem() {
        return heldItem;
    }

    public String getGamemode() {
        return gamemode;
    }

    public boolean isSprinting() {
        return isSprinting;
    }
}
