// Stand-in for the Vulcan API's flag event. Not Vulcan's code.
package me.frep.vulcan.api.event;

import me.frep.vulcan.api.check.Check;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Carries only a player and a check, with no getHandlers or getHandlerList, which every real
 * Bukkit event must define.
 */
public class VulcanFlagEvent extends Event {
    private final Player player;
    private final Check check;

    public VulcanFlagEvent(Player player, Check check) {
        this.player = player;
        this.check = check;
    }

    public Player getPlayer() {
        return player;
    }

    public Check getCheck() {
        return check;
    }
}
