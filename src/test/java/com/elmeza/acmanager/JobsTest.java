package com.elmeza.acmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elmeza.acmanager.commands.DebugCommand;
import com.elmeza.acmanager.commands.ReloadCommand;
import com.elmeza.acmanager.commands.ReviewCommand;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.DiscordReceiver;

/** One test for each job of the plug-in, through the stand-in server. */
public class JobsTest {
    private static final String REFUSED = ChatColor.RED + "You do not have permission (acmanager.admin).";

    @TempDir
    Path folder;
    TestServer test;
    HttpServer receiver;
    final BlockingQueue<String> bodies = new LinkedBlockingQueue<>();

    @AfterEach
    void stop() {
        if (test != null) {
            test.stop();
        }
        if (receiver != null) {
            receiver.stop(0);
        }
    }

    String webhook() throws Exception {
        receiver = DiscordReceiver.start(0, bodies::add);
        return "http://127.0.0.1:" + receiver.getAddress().getPort() + "/webhook";
    }

    void command(CommandSender sender, String line) {
        test.server.dispatchCommand(sender, line);
    }

    String lastConsoleMessage() {
        List<String> messages = test.server.getConsoleSender().messages;
        return messages.get(messages.size() - 1);
    }

    @Test
    void enableWritesConfigOpensDatabaseAndBindsCommands() throws Exception {
        test = new TestServer(folder, null);
        assertTrue(Files.readString(folder.resolve("plugins/ACManager/config.yml")).contains("review-min-confidence: 80.0"));
        assertEquals(List.of(), test.rows("id"));
        assertInstanceOf(ReviewCommand.class, test.plugin.getCommand("acreview").getExecutor());
        assertInstanceOf(DebugCommand.class, test.plugin.getCommand("actest").getExecutor());
        assertInstanceOf(ReloadCommand.class, test.plugin.getCommand("acreload").getExecutor());
        assertTrue(test.log.containsAll(List.of("Hooked into Vulcan Anti-Cheat.", "ACManager has been enabled successfully!")));
    }

    @Test
    void enableDisablesThePluginWhenTheDatabaseCannotOpen() throws Exception {
        Files.createDirectories(folder.resolve("plugins/ACManager/acmanager.db"));
        test = new TestServer(folder, null);
        assertFalse(test.plugin.isEnabled());
        assertTrue(test.log.contains("Could not initialize database! Disabling plugin."));
        assertNull(test.plugin.getCommand("acreview").getExecutor());
    }

    @Test
    void disableWritesTheAlertsStillQueued() throws Exception {
        test = new TestServer(folder, null);
        command(test.join("Alice", true), "actest");
        test.server.stop();
        assertEquals(5, test.rows("id").size());
    }

    /** Runs the command as the console, as Bob without acmanager.admin and as Alice (op); checks both refusals. */
    Player commandRefusedButForAdmin(String name) {
        Player alice = test.join("Alice", true);
        Player bob = test.join("Bob", false);
        command(test.server.getConsoleSender(), name);
        command(bob, name);
        command(alice, name);
        assertEquals("This command is for players only.", lastConsoleMessage());
        assertEquals(List.of(REFUSED), bob.messages);
        assertEquals("Crafting", bob.getOpenInventory().getTitle());
        return alice;
    }

    @Test
    void actestSendsFiveAlertsForAnAdminPlayerOnly() throws Exception {
        test = new TestServer(folder, null);
        Player alice = commandRefusedButForAdmin("actest");
        assertEquals(List.of(ChatColor.GREEN + "Fake alerts sent! Check /acreview"), alice.messages);
        test.server.tick(200);
        assertEquals(Collections.nCopies(5, "Alice"), test.rows("player_name"));
    }

    @Test
    void alertsReachTheDatabaseReviewQueueAndDiscordAtTheirThresholds() throws Exception {
        test = new TestServer(folder, "review-min-confidence: 23.0\ndiscord-min-confidence: 25.0\n"
                + "discord-webhook-url: " + webhook() + "\n");
        Player alice = test.join("Alice", true);
        command(alice, "actest");
        test.server.tick(200);
        assertEquals(List.of("17.0", "19.0", "21.0", "23.0", "25.0"), test.rows("confidence"));
        assertEquals(25.0, test.plugin.getReviewQueue().getQueue().get(alice.getUniqueId()));
        assertTrue(bodies.poll(5, TimeUnit.SECONDS).contains("Confidence: 25.0%"));
    }

    @Test
    void queuedAlertsAreWrittenInOneBatchEvery200Ticks() throws Exception {
        test = new TestServer(folder, null);
        test.join("Bob", false);
        command(test.server.getConsoleSender(), "vulcanflag Bob Speed A 7");
        test.server.tick(199);
        assertEquals(List.of(), test.rows("id"));
        test.server.tick(1);
        assertEquals(List.of("Speed (A)"), test.rows("cheat_type"));
        assertEquals(List.of("Item:Hand | Mode:SURVIVAL | Sprint:false | Loc:1,64,2"), test.rows("details"));
    }

    @Test
    void vulcanFlagBecomesAnAlert() throws Exception {
        test = new TestServer(folder, null);
        Player bob = test.join("Bob", false);
        command(test.server.getConsoleSender(), "vulcanflag Bob Fly B 12");
        test.server.stop();
        assertEquals(List.of(bob.getUniqueId().toString()), test.rows("uuid"));
        assertEquals(List.of("12"), test.rows("vl"));
    }

    @Test
    void reflectiveHooksFollowTheirConfigEntries() throws Exception {
        test = new TestServer(folder, "reflective-hooks:\n"
                + "  - {plugin: Vulcan, event-class: me.frep.vulcan.api.event.VulcanFlagEvent, display-name: Mirror}\n"
                + "  - {plugin: Missing, event-class: x.FlagEvent}\n"
                + "  - {plugin: Vulcan, event-class: no.such.FlagEvent, display-name: Unknown}\n"
                + "  - {plugin: Vulcan, event-class: java.lang.String, display-name: NotEvent}\n"
                + "  - {plugin: Vulcan}\n"
                + "  - {plugin: Off, event-class: x.FlagEvent, enabled: false}\n");
        assertTrue(test.log.containsAll(List.of("Hooked into Mirror (reflective).",
                "Missing not found! Hook disabled.",
                "Unknown event class not found (no.such.FlagEvent). Hook disabled.",
                "NotEvent event class is not a Bukkit Event. Hook disabled.",
                "Invalid reflective hook config entry. Missing plugin or event-class.")));
        assertFalse(test.log.contains("Off not found! Hook disabled."));
        test.join("Bob", false);
        command(test.server.getConsoleSender(), "vulcanflag Bob Speed A 9");
        test.server.stop();
        assertEquals(List.of("Speed (A)", "A (Speed)"), test.rows("cheat_type"));
    }

    @Test
    void acreviewOpensTheQueueForAnAdminPlayerOnly() throws Exception {
        test = new TestServer(folder, null);
        Player alice = commandRefusedButForAdmin("acreview");
        assertEquals(ChatColor.DARK_RED + "Suspect Review Queue", alice.getOpenInventory().getTitle());
    }

    String name(Player viewer, int slot) {
        return viewer.getOpenInventory().getTopInventory().getItem(slot).getItemMeta().getDisplayName();
    }

    @Test
    void reviewGuiShowsSuspectsHighestFirstAndPagesThem() throws Exception {
        test = new TestServer(folder, null);
        for (int confidence = 50; confidence <= 95; confidence++) {
            test.suspect(UUID.randomUUID(), confidence);
        }
        Player alice = test.join("Alice", true);
        command(alice, "acreview");
        assertEquals(List.of(ChatColor.GRAY + "Confidence: " + ChatColor.DARK_RED + "95.0%", "",
                        ChatColor.YELLOW + "Left-Click " + ChatColor.GRAY + "to Teleport",
                        ChatColor.RED + "Right-Click " + ChatColor.GRAY + "to Remove from Queue"),
                alice.getOpenInventory().getTopInventory().getItem(0).getItemMeta().getLore());
        assertEquals(ChatColor.RED + "" + ChatColor.BOLD + "Unknown", name(alice, 0));
        assertNotNull(alice.getOpenInventory().getTopInventory().getItem(44));
        assertEquals(ChatColor.AQUA + "Page 1 / 2", name(alice, 49));
        test.click(alice, 53, false);
        assertEquals(ChatColor.AQUA + "Page 2 / 2", name(alice, 49));
        assertNull(alice.getOpenInventory().getTopInventory().getItem(1));
        assertTrue(alice.getOpenInventory().getTopInventory().getItem(0).getItemMeta().getLore().get(0).endsWith("50.0%"));
    }

    @Test
    void clicksOnAHeadTeleportOrRemoveTheSuspect() throws Exception {
        test = new TestServer(folder, null);
        Player alice = test.join("Alice", true);
        Player bob = test.join("Bob", false);
        Player carl = test.join("Carl", false);
        test.server.quit(carl);
        test.suspect(bob.getUniqueId(), 90);
        test.suspect(carl.getUniqueId(), 85);
        command(alice, "acreview");
        test.click(alice, 1, false);
        assertEquals(ChatColor.RED + "Player is offline.", alice.messages.get(0));
        command(alice, "acreview");
        test.click(alice, 0, false);
        assertEquals(ChatColor.GREEN + "Teleported to Bob", alice.messages.get(1));
        assertEquals(bob.getLocation(), alice.getLocation());
        assertEquals("Crafting", alice.getOpenInventory().getTitle());
        command(alice, "acreview");
        test.click(alice, 0, true);
        assertEquals(ChatColor.YELLOW + "Removed player from review queue.", alice.messages.get(2));
        assertEquals(List.of(carl.getUniqueId()), List.copyOf(test.plugin.getReviewQueue().getQueue().keySet()));
        assertEquals(ChatColor.RED + "" + ChatColor.BOLD + "Carl", name(alice, 0));
    }

    @Test
    void liveRefreshRedrawsTheOpenViewUntilItCloses() throws Exception {
        test = new TestServer(folder, "review-gui-refresh-ticks: 20\n");
        Player alice = test.join("Alice", true);
        command(alice, "acreview");
        test.click(alice, 53, false);
        test.suspect(UUID.randomUUID(), 90);
        test.server.tick(20);
        assertEquals(ChatColor.RED + "" + ChatColor.BOLD + "Unknown", name(alice, 0));
        Inventory closed = alice.getOpenInventory().getTopInventory();
        alice.closeInventory();
        test.suspect(UUID.randomUUID(), 95);
        test.server.tick(20);
        assertNull(closed.getItem(1));
    }

    @Test
    void decayLowersQueuedConfidencesAndRemovesTheLowest() throws Exception {
        test = new TestServer(folder, "review-decay-per-minute: 6000000.0\nreview-decay-interval-seconds: 1\n");
        test.suspect(UUID.randomUUID(), 90);
        Thread.sleep(5);
        test.server.tick(19);
        assertEquals(1, test.plugin.getReviewQueue().getQueue().size());
        test.server.tick(1);
        assertTrue(test.plugin.getReviewQueue().getQueue().isEmpty());
    }

    @Test
    void discordLoggerPostsTheAlertAndWarnsWhenThePostFails() throws Exception {
        test = new TestServer(folder, "discord-min-confidence: 25.0\ndiscord-webhook-url: " + webhook() + "\n");
        command(test.join("Ali\"ce", true), "actest");
        String body = bodies.poll(5, TimeUnit.SECONDS);
        assertEquals("{\"content\":\"**[ACManager]** Ali\\\"ce flagged Speed\\u000aCheck: Type A | VL: 15"
                + " | Confidence: 25.0% | Ping: 45ms | TPS: 20.0\"}", body);
        receiver.stop(0);
        receiver = null;
        command(test.server.getPlayerExact("Ali\"ce"), "actest");
        long deadline = System.currentTimeMillis() + 5000;
        while (test.log.stream().noneMatch(line -> line.startsWith("Failed to send Discord alert"))
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(test.log.stream().anyMatch(line -> line.startsWith("Failed to send Discord alert")));
    }

    @Test
    void acreloadTakesANewWebhookUrl() throws Exception {
        test = new TestServer(folder, "discord-min-confidence: 0.0\n");
        Player alice = test.join("Alice", true);
        Player bob = test.join("Bob", false);
        command(bob, "acreload");
        assertEquals(List.of(ChatColor.RED + "No permission."), bob.messages);
        Files.writeString(folder.resolve("plugins/ACManager/config.yml"),
                "discord-min-confidence: 0.0\ndiscord-webhook-url: " + webhook() + "\n");
        command(alice, "actest");
        assertNull(bodies.poll(300, TimeUnit.MILLISECONDS));
        command(test.server.getConsoleSender(), "acreload");
        assertEquals(ChatColor.GREEN + "[ACManager] Configuration and Webhooks reloaded successfully.", lastConsoleMessage());
        command(alice, "actest");
        assertNotNull(bodies.poll(5, TimeUnit.SECONDS));
    }
}
