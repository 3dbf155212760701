/*
 * Turns an alert and its confidence into a one-line Discord message and posts it as JSON to the
 * configured webhook. sendAlert builds the text, escapes it with escapeJson, and hands the request
 * to a shared HttpClient's sendAsync, so the caller returns before the post finishes. The
 * completion callback logs transport errors and any status of 300 or more as warnings. A malformed
 * URL fails while the request is being built, and that is also only logged.
 */
package com.elmeza.acmanager.core;

import com.elmeza.acmanager.ACManager;
import com.elmeza.acmanager.api.AlertData;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/**
 * Posts strong alerts to a Discord webhook. The post runs off the server thread, and a failure is
 * only logged, so it never breaks the alert path.
 */
public class DiscordLogger {

    /**
     * One client is created when the class loads and is shared by every instance.
     */
    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    private final ACManager plugin;
    private final String webhookUrl;

    public DiscordLogger(ACManager plugin, String webhookUrl) {
        this.plugin = plugin;
        this.webhookUrl = webhookUrl;
    }

    public void sendAlert(AlertData data, double confidence) {
        // An empty URL turns Discord alerts off.
        if (webhookUrl == null || webhookUrl.isEmpty()) return;

        // Confidence and TPS are printed with one decimal, so a confidence of 25 appears as
        // "Confidence: 25.0%".
        String content = "**[ACManager]** " + data.getPlayerName() + " flagged " + data.getCheatType()
                + "\nCheck: " + data.getCheckName() + " | VL: " + data.getViolationLevel()
                + " | Confidence: " + String.format("%.1f", confidence) + "%"
                + " | Ping: " + data.getPing() + "ms | TPS: " + String.format("%.1f", data.getTps());
        String json = "{\"content\":\"" + escapeJson(content) + "\"}";

        try {
            // URI.create and newBuilder throw IllegalArgumentException for a malformed URL or a
            // scheme other than http or https, which the catch below turns into a warning.
            HttpRequest request = HttpRequest.newBuilder(URI.create(webhookUrl))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(json))
                    .build();
            CLIENT.sendAsync(request, HttpResponse.BodyHandlers.discarding()).whenComplete((response, error) -> {
                if (error != null) {
                    plugin.getLogger().warning("Failed to send Discord alert: " + error);
                } else if (response.statusCode() >= 300) {
                    plugin.getLogger().warning("Failed to send Discord alert: HTTP " + response.statusCode());
                }
            });
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Failed to send Discord alert: " + e.getMessage());
        }
    }

    private static String escapeJson(String text) {
        StringBuilder escaped = new StringBuilder();
        for (char c : text.toCharArray()) {
            // Quotes and backslashes get a leading backslash, so a name like Ali"ce is sent as
            // Ali\"ce.
            if (c == '"' || c == '\\') {
                escaped.append('\\').append(c);
            } else if (c < 0x20) {
                escaped.append(String.format("\\u%04x", (int) c));
            } else {
                escaped.append(c);
            }
        }
        return escaped.toString();
    }
}
