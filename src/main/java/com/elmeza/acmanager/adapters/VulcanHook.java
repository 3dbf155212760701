/*
 * Listens for Vulcan's own flag event through its API and turns each flag into an AlertData for
 * the aggregation engine.
 */
package com.elmeza.acmanager.adapters;

import com.elmeza.acmanager.ACManager;
import com.elmeza.acmanager.api.AlertData;

import me.frep.vulcan.api.check.Check;
import me.frep.vulcan.api.event.VulcanFlagEvent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class VulcanHook implements ACHook, Listener {

    private final ACManager plugin;

    public VulcanHook(ACManager plugin) {
        this.plugin = plugin;
    }

    @Override
    public void register() {
        // registerEvents scans this object for @EventHandler methods; this handler runs at default
        // NORMAL priority, unlike the reflective hook's MONITOR.
        Bukkit.getPluginManager().registerEvents(this, plugin);
        plugin.getLogger().info("Hooked into Vulcan Anti-Cheat.");
    }

    @Override
    public String getName() {
        return "Vulcan";
    }

    @EventHandler
    public void onVulcanFlag(VulcanFlagEvent event) {
        // Player, check name, check type as text and check violation level all come directly from
        // the Vulcan event and check.
        Check check = event.getCheck();
        Player p = event.getPlayer();

        AlertData data = new AlertData(
                p.getUniqueId(),
                p.getName(),
                check.getName(),
                String.valueOf(check.getType()),
                check.getVl(),
                Bukkit.getTPS()[0],
                p.getPing(),
                p.getLocation(),
                p.getInventory().getItemInMainHand(),
                p.getGameMode().name(),
                p.isSprinting()
        );
        plugin.getAggregationEngine().processAlert(data);
    }
}
