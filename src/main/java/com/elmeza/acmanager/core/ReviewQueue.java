/*
 * Holds one entry per suspected player with a confidence score that keeps the highest value
 * reported and then drains linearly over time. Alerts create or refresh an entry, and readers get
 * an unmodifiable copy of player to score. Staff can drop an entry. A decay pass lowers every
 * score by the minutes elapsed and evicts those that fall to the cutoff.
 */
package com.elmeza.acmanager.core;

import com.elmeza.acmanager.api.AlertData;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ReviewQueue {

    private static class ReviewEntry {
        private double confidence;
        /**
         * Time the score was last raised or decayed; decay measures elapsed time from here, so
         * every update resets it.
         */
        private long lastDecayAt;

        private ReviewEntry(double confidence, long timestamp) {
            this.confidence = confidence;
            this.lastDecayAt = timestamp;
        }
    }

    private final Map<UUID, ReviewEntry> suspectQueue = new ConcurrentHashMap<>();

    public void addToQueue(AlertData data, double confidence) {
        long now = System.currentTimeMillis();
        // compute runs atomically per key, so an alert either creates the entry or keeps the
        // larger of the old and new scores. A lower score never replaces a higher one but still
        // restarts the decay clock.
        suspectQueue.compute(data.getPlayerUUID(), (uuid, entry) -> {
            if (entry == null) {
                return new ReviewEntry(confidence, now);
            }
            entry.confidence = Math.max(entry.confidence, confidence);
            entry.lastDecayAt = now;
            return entry;
        });
    }

    public Map<UUID, Double> getQueue() {
        Map<UUID, Double> snapshot = new HashMap<>();
        for (Map.Entry<UUID, ReviewEntry> entry : suspectQueue.entrySet()) {
            snapshot.put(entry.getKey(), entry.getValue().confidence);
        }
        return Collections.unmodifiableMap(snapshot);
    }

    public void removeFromQueue(UUID uuid) {
        suspectQueue.remove(uuid);
    }

    public void decayConfidences(double decayPerMinute, double removeBelow) {
        if (decayPerMinute <= 0) {
            return;
        }
        long now = System.currentTimeMillis();
        for (Map.Entry<UUID, ReviewEntry> entry : suspectQueue.entrySet()) {
            ReviewEntry reviewEntry = entry.getValue();
            // Entries stamped at or after now, for example raised after now was read, are skipped
            // rather than given zero or negative decay.
            long millisSinceDecay = now - reviewEntry.lastDecayAt;
            if (millisSinceDecay <= 0) {
                continue;
            }
            // Example: 2.0 per minute over 90,000 ms is 1.5 minutes, so 3.0 is taken off and a
            // score of 82 becomes 79; scores never go below zero.
            double minutes = millisSinceDecay / 60000.0;
            double decayAmount = decayPerMinute * minutes;
            reviewEntry.confidence = Math.max(0.0, reviewEntry.confidence - decayAmount);
            reviewEntry.lastDecayAt = now;
            if (reviewEntry.confidence <= removeBelow) {
                // The concurrent map allows removal while iterating; a score that lands exactly on
                // removeBelow is evicted as well.
                suspectQueue.remove(entry.getKey());
            }
        }
    }
}
