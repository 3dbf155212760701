/*
 * Turns each incoming alert into a confidence score and routes it. For each player it keeps a
 * rolling list of recent alerts and prunes entries older than the configured window. It scores a
 * copy of that list with ConfidenceCalculator and queues the alert with its score for the
 * database. It then forwards the alert to the review queue and the Discord logger when the score
 * meets their thresholds.
 */
package com.elmeza.acmanager.core;

import com.elmeza.acmanager.ACManager;
import com.elmeza.acmanager.api.AlertData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AggregationEngine {

    private final ACManager plugin;
    private final ConfidenceCalculator calculator;
    // Map of PlayerUUID to their recent alerts within the aggregation window
    private final Map<UUID, List<AlertData>> recentAlerts = new ConcurrentHashMap<>();

    public AggregationEngine(ACManager plugin) {
        this.plugin = plugin;
        this.calculator = new ConfidenceCalculator();
    }

    public void processAlert(AlertData data) {
        UUID uuid = data.getPlayerUUID();
        List<AlertData> history = recentAlerts.computeIfAbsent(uuid, k -> new ArrayList<>());

        int expiryMinutes = plugin.getConfig().getInt("alert-expiry-minutes", 5);
        // With the default of 5 minutes the window is 300,000 ms; the trailing long literal makes
        // the final multiplication long.
        long cutoffTime = System.currentTimeMillis() - (expiryMinutes * 60 * 1000L);

        List<AlertData> snapshot;
        // Locking the player's own list serialises concurrent alerts for that player, and the copy
        // lets scoring run after the lock is released.
        synchronized (history) {
            history.add(data);
            history.removeIf(alert -> alert.getTimestamp() < cutoffTime);
            snapshot = new ArrayList<>(history);
        }

        // Calculate confidence based on the grouped alerts
        double confidence = calculator.calculateConfidence(snapshot);

        // Enqueue for DB persistence (outside the per-player lock).
        plugin.getDatabaseManager().queueAlert(data, confidence);

        double reviewThreshold = plugin.getConfig().getDouble("review-min-confidence", 80.0);
        double discordThreshold = plugin.getConfig().getDouble("discord-min-confidence", 85.0);

        // The two checks are independent: with the defaults of 80 and 85, a score of 82 only
        // enters the review queue, while 90 enters it and is also sent to Discord.
        if (confidence >= reviewThreshold) {
            plugin.getReviewQueue().addToQueue(data, confidence);
        }

        if (confidence >= discordThreshold) {
            plugin.getDiscordLogger().sendAlert(data, confidence);
        }
    }
}
