package com.elmeza.acmanager.core;

import com.elmeza.acmanager.api.AlertData;

import java.util.List;

public class ConfidenceCalculator {

    public double calculateConfidence(List<AlertData> alerts) {
        // An empty window scores zero, so the averages below never see an empty stream.
        if (alerts.isEmpty()) return 0.0;
        
        double score = 0.0;
        int count = alerts.size();

        // 1. Base score based on number of flags in the window
        score += Math.min(count * 2, 40); // Max 40 points for raw volume

        // 2. Diverse checks bonus
        long uniqueChecks = alerts.stream().map(AlertData::getCheatType).distinct().count();
        // These bonuses stack: two check types add 20, three or more add 35.
        if (uniqueChecks > 1) score += 20;
        if (uniqueChecks > 2) score += 15;

        // 3. Average Ping (low ping raises the score, high ping lowers it)
        double avgPing = alerts.stream().mapToInt(AlertData::getPing).average().orElse(50);
        if (avgPing < 100) score += 10;
        if (avgPing > 250) score -= 15;

        // 4. Server TPS
        double avgTps = alerts.stream().mapToDouble(AlertData::getTps).average().orElse(20);
        // Only a server running near full speed earns the bonus.
        if (avgTps > 19.0) score += 5;

        // Clamp to 0–100. The high-ping penalty alone can push a small window below zero.
        return Math.min(Math.max(score, 0.0), 100.0);
    }
}
