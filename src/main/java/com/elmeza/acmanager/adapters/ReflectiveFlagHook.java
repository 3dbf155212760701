/*
 * Hooks any anti-cheat plugin whose flag event is a Bukkit Event, knowing only the event's class
 * name from config and not compiling against that plugin. register loads the class and attaches an
 * executor at MONITOR priority. Each event is probed through public no-argument getters via
 * callMethod, which turns every reflective failure into null, so each extractor falls back step by
 * step to a default. The resolved player, check name, cheat type and violation level, together
 * with live server and player state, become an AlertData passed to the aggregation engine.
 */
package com.elmeza.acmanager.adapters;

import com.elmeza.acmanager.ACManager;
import com.elmeza.acmanager.api.AlertData;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.EventExecutor;

public class ReflectiveFlagHook implements ACHook, Listener {

    private final ACManager plugin;
    private final String hookName;
    private final String eventClassName;

    public ReflectiveFlagHook(ACManager plugin, String hookName, String eventClassName) {
        this.plugin = plugin;
        this.hookName = hookName;
        this.eventClassName = eventClassName;
    }

    @Override
    public void register() {
        try {
            // A class that cannot be found is caught below and only logged, leaving the hook
            // unregistered.
            Class<?> eventClass = Class.forName(eventClassName);
            if (!Event.class.isAssignableFrom(eventClass)) {
                plugin.getLogger().warning(hookName + " event class is not a Bukkit Event. Hook disabled.");
                return;
            }
            // Unchecked cast, justified by the isAssignableFrom test just above.
            Class<? extends Event> eventType = (Class<? extends Event>) eventClass;
            // MONITOR runs after the handlers at every other priority; the executor ignores its
            // listener argument and only forwards the event.
            Bukkit.getPluginManager().registerEvent(eventType, this, EventPriority.MONITOR, createExecutor(), plugin);
            plugin.getLogger().info("Hooked into " + hookName + " (reflective).");
        } catch (ClassNotFoundException e) {
            plugin.getLogger().warning(hookName + " event class not found (" + eventClassName + "). Hook disabled.");
        }
    }

    @Override
    public String getName() {
        return hookName;
    }

    private EventExecutor createExecutor() {
        return (listener, event) -> handleFlagEvent(event);
    }

    /**
     * Events whose player cannot be resolved to an online Player are dropped without producing an
     * alert.
     */
    private void handleFlagEvent(Event event) {
        Player player = extractPlayer(event);
        if (player == null) {
            return;
        }

        String checkName = extractCheckName(event);
        String cheatType = extractCheatType(event, checkName);
        int violationLevel = extractViolationLevel(event);

        // Bukkit.getTPS here is the Paper API call; index 0 is its one-minute TPS average.
        AlertData data = new AlertData(
                player.getUniqueId(),
                player.getName(),
                cheatType,
                checkName,
                violationLevel,
                Bukkit.getTPS()[0],
                player.getPing(),
                player.getLocation(),
                player.getInventory().getItemInMainHand(),
                player.getGameMode().name(),
                player.isSprinting()
        );
        plugin.getAggregationEngine().processAlert(data);
    }

    /**
     * Tries getPlayer first, accepting a Player, an OfflinePlayer (null when offline) or a UUID,
     * then getPlayerUUID; anything else yields null.
     */
    private Player extractPlayer(Event event) {
        Object playerObj = callMethod(event, "getPlayer");
        if (playerObj instanceof Player) {
            return (Player) playerObj;
        }
        if (playerObj instanceof OfflinePlayer) {
            return ((OfflinePlayer) playerObj).getPlayer();
        }
        if (playerObj instanceof UUID) {
            return Bukkit.getPlayer((UUID) playerObj);
        }

        Object uuidObj = callMethod(event, "getPlayerUUID");
        if (uuidObj instanceof UUID) {
            return Bukkit.getPlayer((UUID) uuidObj);
        }

        return null;
    }

    /**
     * Order: event.getCheckName, then getName, getCheckName or getType on event.getCheck();
     * callMethod returns null for a null check, so the chain falls through. Example: with hook
     * name Foo and nothing found, the result is "Foo Alert".
     */
    private String extractCheckName(Event event) {
        String direct = asString(callMethod(event, "getCheckName"));
        if (direct != null) {
            return direct;
        }

        Object checkObj = callMethod(event, "getCheck");
        String checkName = asString(callMethod(checkObj, "getName"));
        if (checkName == null) {
            checkName = asString(callMethod(checkObj, "getCheckName"));
        }
        if (checkName == null) {
            checkName = asString(callMethod(checkObj, "getType"));
        }
        if (checkName == null) {
            checkName = hookName + " Alert";
        }
        return checkName;
    }

    /**
     * fallback is the check name; when no getter supplies a type, its first word is used, e.g.
     * "Speed A" gives "Speed", and a name without an inner space is upper-cased, e.g. "fly" gives
     * "FLY".
     */
    private String extractCheatType(Event event, String fallback) {
        String cheatType = asString(callMethod(event, "getCheatType"));
        if (cheatType != null) {
            return cheatType;
        }

        Object checkObj = callMethod(event, "getCheck");
        cheatType = asString(callMethod(checkObj, "getCategory"));
        if (cheatType == null) {
            cheatType = asString(callMethod(checkObj, "getType"));
        }
        if (cheatType == null && fallback != null) {
            int spaceIndex = fallback.indexOf(' ');
            if (spaceIndex > 0) {
                cheatType = fallback.substring(0, spaceIndex);
            } else {
                cheatType = fallback.toUpperCase(Locale.ROOT);
            }
        }
        return cheatType != null ? cheatType : hookName;
    }

    /**
     * Tries getViolationLevel, getVl, then getVL, keeping the first Number; intValue truncates, so
     * 3.7 becomes 3, and no number at all gives 1.
     */
    private int extractViolationLevel(Event event) {
        Object vlObj = callMethod(event, "getViolationLevel");
        if (!(vlObj instanceof Number)) {
            vlObj = callMethod(event, "getVl");
        }
        if (!(vlObj instanceof Number)) {
            vlObj = callMethod(event, "getVL");
        }

        if (vlObj instanceof Number) {
            return ((Number) vlObj).intValue();
        }
        return 1;
    }

    /**
     * getMethod finds only public methods with no parameters, inherited ones included; a missing
     * method, access failure or exception thrown by the getter (wrapped by invoke) all become
     * null.
     */
    private Object callMethod(Object target, String name) {
        if (target == null) {
            return null;
        }
        try {
            Method method = target.getClass().getMethod(name);
            return method.invoke(target);
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    private String asString(Object value) {
        return value != null ? String.valueOf(value) : null;
    }
}
