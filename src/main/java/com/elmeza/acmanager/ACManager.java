/*
 * Bukkit plugin entry point that builds and connects the alert pipeline. On enable it saves the
 * default config, opens the database (and disables itself if that fails), builds the Discord
 * logger, creates the review queue, aggregation engine and GUI, and binds three commands. It then
 * hooks Vulcan when that plugin is present, hooks each plugin listed under reflective-hooks, and
 * schedules a repeating decay of review-queue confidences. Other classes reach the shared
 * components through this instance's getters.
 */
package com.elmeza.acmanager;

import com.elmeza.acmanager.adapters.ReflectiveFlagHook;
import com.elmeza.acmanager.adapters.VulcanHook;
import com.elmeza.acmanager.commands.DebugCommand;
import com.elmeza.acmanager.commands.ReloadCommand;
import com.elmeza.acmanager.commands.ReviewCommand;
import com.elmeza.acmanager.core.AggregationEngine;
import com.elmeza.acmanager.core.DiscordLogger;
import com.elmeza.acmanager.core.ReviewQueue;
import com.elmeza.acmanager.gui.ReviewGUI;
import com.elmeza.acmanager.storage.DatabaseManager;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public class ACManager extends JavaPlugin {

    /**
     * Assigned only in onEnable; if database setup fails, onEnable returns first and every field
     * except databaseManager stays null.
     */
    private AggregationEngine aggregationEngine;
    private ReviewQueue reviewQueue;
    private DatabaseManager databaseManager;
    private ReviewGUI reviewGUI;
    private DiscordLogger discordLogger;

    @Override
    public void onEnable() {
        // Save default config
        saveDefaultConfig();

        // Initialize database
        this.databaseManager = new DatabaseManager(this);
        // The database comes first: on SQLException the plugin disables itself and returns before
        // any component, command, hook or task exists.
        try {
            databaseManager.initialize();
        } catch (SQLException e) {
            getLogger().severe("Could not initialize database! Disabling plugin.");
            e.printStackTrace();
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // Built from config here and rebuilt by reloadConfiguration, so getDiscordLogger can
        // return a different instance after a reload.
        loadDiscordLogger();

        // Initialize core components
        this.reviewQueue = new ReviewQueue();
        this.aggregationEngine = new AggregationEngine(this);
        this.reviewGUI = new ReviewGUI(this);

        // Register Commands
        if (getCommand("acreview") != null) {
            getCommand("acreview").setExecutor(new ReviewCommand(this));
        }
        if (getCommand("actest") != null) {
            getCommand("actest").setExecutor(new DebugCommand(this));
        }
        if (getCommand("acreload") != null) {
            getCommand("acreload").setExecutor(new ReloadCommand(this));
        }

        // Register AC Hooks
        if (getServer().getPluginManager().getPlugin("Vulcan") != null) {
            new VulcanHook(this).register();
        } else {
            getLogger().info("Vulcan not found. Skipping Vulcan hook.");
        }

        registerConfiguredReflectiveHooks();
        // Started after reviewQueue is assigned, since the scheduled task reads that field on
        // every run.
        startReviewDecayTask();

        getLogger().info("ACManager has been enabled successfully!");
    }

    @Override
    public void onDisable() {
        // databaseManager is assigned before initialize, so close is called here even when
        // initialize threw.
        if (databaseManager != null) {
            databaseManager.close();
        }
    }

    /**
     * Only the Discord logger is rebuilt; reflective hooks and decay settings read during onEnable
     * keep their old values until the next enable.
     */
    public void reloadConfiguration() {
        reloadConfig();
        loadDiscordLogger();
        getLogger().info("Config reloaded.");
    }

    private void loadDiscordLogger() {
        // A missing discord-webhook-url key yields an empty string, not null.
        String webhookUrl = getConfig().getString("discord-webhook-url", "");
        this.discordLogger = new DiscordLogger(this, webhookUrl);
    }

    /**
     * The presence check is by plugin name only; displayName is used for log text and as the
     * hook's name.
     */
    private void registerReflectiveHook(String pluginName, String eventClassName, String displayName) {
        if (getServer().getPluginManager().getPlugin(pluginName) == null) {
            getLogger().warning(displayName + " not found! Hook disabled.");
            return;
        }
        new ReflectiveFlagHook(this, displayName, eventClassName).register();
    }

    private void registerConfiguredReflectiveHooks() {
        // getMapList gives an empty list when the key is missing or holds no maps, so no hooks are
        // registered.
        List<Map<?, ?>> hooks = getConfig().getMapList("reflective-hooks");
        if (hooks.isEmpty()) {
            return;
        }
        for (Map<?, ?> hook : hooks) {
            String pluginName = asString(hook.get("plugin"));
            String eventClass = asString(hook.get("event-class"));
            String displayName = asString(hook.get("display-name"));
            // A missing enabled key counts as true; otherwise only text equal to "true", ignoring
            // case, enables the entry, so enabled: no or enabled: 1 turns it off.
            boolean enabled = hook.get("enabled") == null || Boolean.parseBoolean(asString(hook.get("enabled")));
            if (!enabled) {
                continue;
            }
            if (pluginName == null || eventClass == null) {
                getLogger().warning("Invalid reflective hook config entry. Missing plugin or event-class.");
                continue;
            }
            // Example: an entry with plugin Foo and no display-name is registered and logged as
            // Foo.
            String name = displayName != null ? displayName : pluginName;
            registerReflectiveHook(pluginName, eventClass, name);
        }
    }

    /**
     * Converts non-null config values with String.valueOf, so YAML booleans or numbers become
     * text, e.g. true becomes "true".
     */
    private String asString(Object value) {
        return value != null ? String.valueOf(value) : null;
    }

    private void startReviewDecayTask() {
        double decayPerMinute = getConfig().getDouble("review-decay-per-minute", 1.0);
        double removeBelow = getConfig().getDouble("review-decay-remove-below", 1.0);
        long intervalSeconds = getConfig().getLong("review-decay-interval-seconds", 60L);
        // A rate or interval of zero or below disables decay entirely; removeBelow is passed on
        // without any check.
        if (decayPerMinute <= 0.0 || intervalSeconds <= 0L) {
            return;
        }
        // Bukkit runs 20 ticks per second, so the default 60 seconds gives 1200 ticks; the first
        // run also waits one interval, and decayPerMinute is passed unchanged whatever the
        // interval.
        long intervalTicks = intervalSeconds * 20L;
        getServer().getScheduler().runTaskTimer(this, () -> {
            reviewQueue.decayConfidences(decayPerMinute, removeBelow);
        }, intervalTicks, intervalTicks);
    }

    public AggregationEngine getAggregationEngine() {
        return aggregationEngine;
    }

    public ReviewQueue getReviewQueue() {
        return reviewQueue;
    }

    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    public ReviewGUI getReviewGUI() {
        return reviewGUI;
    }

    public DiscordLogger getDiscordLogger() {
        return discordLogger;
    }
}
