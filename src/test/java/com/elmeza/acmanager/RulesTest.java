/*
 * Tests the rules the features rest on: confidence scores for sample alert lists, the review
 * queue's keep-highest and elapsed-time decay, the reflective hook's fallbacks for events with
 * other getter shapes, the alert-expiry window, separate review and Discord thresholds, and
 * clamping of the review GUI page. A test that starts a TestServer keeps it in test so stop()
 * shuts it down afterwards. Stored results are read back from ac_logs once server.stop() has
 * written the queued alerts.
 */
package com.elmeza.acmanager;

import static com.elmeza.acmanager.TestServer.alert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elmeza.acmanager.core.ConfidenceCalculator;
import com.elmeza.acmanager.core.ReviewQueue;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.DiscordReceiver;

/** The rules the jobs rest on: scoring, the review queue, reflective fallbacks, the window and paging. */
public class RulesTest {
    /**
     * Static because the nested event classes are static and are called without any reference to
     * the test instance, so their getters can only reach the players through these fields.
     */
    static Player flagged;
    static UUID offline;

    @TempDir
    Path folder;
    TestServer test;

    @AfterEach
    void stop() {
        if (test != null) {
            test.stop();
        }
    }

    @Test
    void confidenceScoresVolumeDiversityPingAndTpsWithinZeroToHundred() {
        ConfidenceCalculator calculator = new ConfidenceCalculator();
        UUID id = UUID.randomUUID();
        // An empty alert list scores 0.
        assertEquals(0.0, calculator.calculateConfidence(List.of()));
        // Twenty-five alerts of one type at 50 ms ping and 20 TPS score 55. Two and three alerts
        // of distinct types score 39 and 56.
        assertEquals(55.0, calculator.calculateConfidence(Collections.nCopies(25, alert(id, "Speed", 50, 20))));
        assertEquals(39.0, calculator.calculateConfidence(List.of(alert(id, "Speed", 50, 20), alert(id, "Fly", 50, 20))));
        assertEquals(56.0, calculator.calculateConfidence(
                List.of(alert(id, "Speed", 50, 20), alert(id, "Fly", 50, 20), alert(id, "Reach", 50, 20))));
        // With one alert, 150 ms ping scores 7 and 19 TPS scores 12, while 300 ms ping reaches the
        // floor of 0.
        assertEquals(7.0, calculator.calculateConfidence(List.of(alert(id, "Speed", 150, 20))));
        assertEquals(12.0, calculator.calculateConfidence(List.of(alert(id, "Speed", 50, 19.0))));
        assertEquals(0.0, calculator.calculateConfidence(List.of(alert(id, "Speed", 300, 20))));
    }

    @Test
    void reviewQueueKeepsTheHighestAndDecaysByElapsedTime() throws Exception {
        ReviewQueue queue = new ReviewQueue();
        UUID id = UUID.randomUUID();
        queue.addToQueue(alert(id, "Speed", 0, 20), 85);
        // A lower confidence for a UUID already queued is expected to leave the higher 85 in
        // place.
        queue.addToQueue(alert(id, "Speed", 0, 20), 80);
        assertEquals(85.0, queue.getQueue().get(id));
        // The sleep makes the elapsed time non-zero, so the decays below have time to act on.
        Thread.sleep(20);
        // A rate of 0 leaves 85 in place, even though 85 is below the 100 passed as the second
        // argument.
        queue.decayConfidences(0, 100);
        assertEquals(85.0, queue.getQueue().get(id));
        // At 60 per minute, the roughly 20 ms slept removes about 0.02, so the value lands just
        // under 85 and above 80.
        queue.decayConfidences(60, 1);
        double decayed = queue.getQueue().get(id);
        assertTrue(decayed < 85.0 && decayed > 80.0, "decayed to " + decayed);
        // Two more milliseconds make the next decay push the value below its previous level, so
        // passing that level as the second argument drops the entry.
        Thread.sleep(2);
        queue.decayConfidences(60, decayed);
        assertNull(queue.getQueue().get(id));
    }

    /**
     * Reports the player as a UUID through getPlayer, a lower-case check name and a fractional
     * double level.
     */
    public static class UuidFlag extends Event {
        public UUID getPlayer() {
            return flagged.getUniqueId();
        }

        public String getCheckName() {
            return "killaura";
        }

        public double getVL() {
            return 3.9;
        }
    }

    /**
     * Offers only getPlayerUUID, so the hook has to supply the cheat type, check name and level
     * itself.
     */
    public static class BareFlag extends Event {
        public UUID getPlayerUUID() {
            return flagged.getUniqueId();
        }
    }

    /**
     * Reports a player who has quit, as an OfflinePlayer; no row is expected for this event.
     */
    public static class OfflineFlag extends Event {
        public OfflinePlayer getPlayer() {
            return Bukkit.getOfflinePlayer(offline);
        }
    }

    /**
     * Keeps the check name and category on a separate object returned by getCheck, and reports an
     * int level.
     */
    public static class CheckFlag extends Event {
        public Player getPlayer() {
            return flagged;
        }

        public FlagCheck getCheck() {
            return new FlagCheck();
        }

        public int getViolationLevel() {
            return 4;
        }
    }

    public static class FlagCheck {
        public String getCheckName() {
            return "Fly B";
        }

        public String getCategory() {
            return "movement";
        }
    }

    @Test
    void reflectiveHooksFallBackForPlayerCheckCheatTypeAndLevel() throws Exception {
        StringBuilder config = new StringBuilder("reflective-hooks:\n");
        for (String event : List.of("UuidFlag", "BareFlag", "OfflineFlag", "CheckFlag")) {
            // Nested classes are named with '$' so Class.forName can load them. The display name
            // is the class name without "Flag", e.g. UuidFlag gives Uuid.
            config.append("  - {plugin: Vulcan, event-class: ").append(RulesTest.class.getName()).append('$')
                    .append(event).append(", display-name: ").append(event.replace("Flag", "")).append("}\n");
        }
        test = new TestServer(folder, config.toString());
        flagged = test.join("Bob", false);
        Player carl = test.join("Carl", false);
        offline = carl.getUniqueId();
        // Carl quits before the events fire, so OfflineFlag points at an offline player.
        test.server.quit(carl);
        for (Event event : List.of(new UuidFlag(), new BareFlag(), new OfflineFlag(), new CheckFlag())) {
            test.server.getPluginManager().callEvent(event);
        }
        test.server.stop();
        // Three rows from four events: UuidFlag upper-cases its check name as the type, BareFlag
        // falls back to its display name and "Bare Alert", and CheckFlag uses the category over
        // the check name.
        assertEquals(List.of("KILLAURA (killaura)", "Bare (Bare Alert)", "movement (Fly B)"), test.rows("cheat_type"));
        // The double 3.9 is stored as 3, and BareFlag, which has no level, gets 1.
        assertEquals(List.of("3", "1", "4"), test.rows("vl"));
    }

    @Test
    void aggregationWindowDropsAlertsOlderThanTheExpiry() throws Exception {
        test = new TestServer(folder, "alert-expiry-minutes: 0\n");
        UUID bob = test.join("Bob", false).getUniqueId();
        for (int i = 0; i < 3; i++) {
            test.plugin.getAggregationEngine().processAlert(alert(bob, "Speed", 0, 20));
            // With a zero-minute expiry, the pause leaves every earlier alert outside the window.
            Thread.sleep(2);
        }
        test.server.stop();
        // Each alert is scored alone (17), or not even with itself when a millisecond passes before it is processed.
        assertTrue(List.of("17.0", "0.0").containsAll(test.rows("confidence")), test.rows("confidence").toString());
    }

    @Test
    void reviewAndDiscordThresholdsAreCheckedSeparately() throws Exception {
        BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
        HttpServer receiver = DiscordReceiver.start(0, bodies::add);
        try {
            // The five actest alerts score 17, 19, 21, 23 and 25, so three of them clear the
            // Discord minimum of 21 and none clears the review minimum of 26.
            test = new TestServer(folder, "review-min-confidence: 26.0\ndiscord-min-confidence: 21.0\n"
                    + "discord-webhook-url: http://127.0.0.1:" + receiver.getAddress().getPort() + "/\n");
            test.server.dispatchCommand(test.join("Alice", true), "actest");
            List<String> confidences = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                String body = bodies.poll(5, TimeUnit.SECONDS);
                // The 12 characters of "Confidence: " are skipped, and the first '%' in the body
                // ends the number.
                confidences.add(body.substring(body.indexOf("Confidence: ") + 12, body.indexOf('%')));
            }
            // Posts complete asynchronously in any order, so the values are sorted before the
            // comparison.
            Collections.sort(confidences);
            assertEquals(List.of("21.0", "23.0", "25.0"), confidences);
            assertTrue(test.plugin.getReviewQueue().getQueue().isEmpty());
        } finally {
            receiver.stop(0);
        }
    }

    @Test
    void reviewGuiClampsThePageToTheQueue() throws Exception {
        test = new TestServer(folder, null);
        // Suspects scoring 50 through 95 make 46 entries, one more than a 45-slot page, so the
        // queue fills two pages.
        for (int confidence = 50; confidence <= 95; confidence++) {
            test.suspect(UUID.randomUUID(), confidence);
        }
        Player alice = test.join("Alice", true);
        test.server.dispatchCommand(alice, "acreview");
        List<String> pages = new ArrayList<>();
        // Slot 45 on the first page stays on page 1, and slot 53 moves to page 2 and then stays
        // there. A right-click on slot 0 removes the only suspect on page 2, and the view falls
        // back to page 1 of 1.
        for (int[] click : new int[][] {{45, 0}, {53, 0}, {53, 0}, {0, 1}}) {
            test.click(alice, click[0], click[1] == 1);
            pages.add(alice.getOpenInventory().getTopInventory().getItem(49).getItemMeta().getDisplayName());
        }
        assertEquals(List.of("Page 1 / 2", "Page 2 / 2", "Page 2 / 2", "Page 1 / 1"),
                pages.stream().map(ChatColor::stripColor).toList());
    }
}
