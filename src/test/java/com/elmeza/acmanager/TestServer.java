package com.elmeza.acmanager;

import com.elmeza.acmanager.api.AlertData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * The stand-in server in a test folder, with ACManager loaded from its own plugin.yml as a host
 * loads it, and ACManager's log lines kept.
 */
final class TestServer {
    private static final Logger LOGGER = Logger.getLogger("ACManager");

    final Server server;
    final ACManager plugin;
    final List<String> log = new CopyOnWriteArrayList<>();
    private final Path folder;
    private final Handler handler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            log.add(record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    /** A non-null config is written as config.yml before the start; keys it leaves out take the code's defaults. */
    TestServer(Path folder, String config) throws Exception {
        this.folder = folder;
        if (config != null) {
            Files.createDirectories(folder.resolve("plugins/ACManager"));
            Files.writeString(folder.resolve("plugins/ACManager/config.yml"), config);
        }
        LOGGER.addHandler(handler);
        server = new Server(folder.toFile());
        server.start();
        plugin = (ACManager) server.getPluginManager().getPlugin("ACManager");
    }

    Player join(String name, boolean op) {
        return server.join(name, op, new Location(1, 64, 2));
    }

    /** Puts a suspect in the review queue at the given confidence. */
    void suspect(UUID uuid, double confidence) {
        plugin.getReviewQueue().addToQueue(alert(uuid, "Speed", 0, 20), confidence);
    }

    /** The viewer clicks a slot of the view open in front of them. */
    void click(Player viewer, int slot, boolean right) {
        server.getPluginManager().callEvent(new InventoryClickEvent(viewer.getOpenInventory(), slot, right));
    }

    void stop() {
        server.stop();
        LOGGER.removeHandler(handler);
    }

    /** One column of ac_logs, oldest row first. */
    List<String> rows(String column) throws Exception {
        List<String> values = new ArrayList<>();
        String url = "jdbc:sqlite:" + folder.resolve("plugins/ACManager/acmanager.db");
        try (Connection connection = DriverManager.getConnection(url);
             ResultSet result = connection.createStatement().executeQuery("SELECT " + column + " FROM ac_logs ORDER BY id")) {
            while (result.next()) {
                values.add(result.getString(1));
            }
        }
        return values;
    }

    static AlertData alert(UUID uuid, String cheatType, int ping, double tps) {
        return new AlertData(uuid, "Suspect", cheatType, "A", 1, tps, ping, new Location(0, 0, 0), null, "SURVIVAL", false);
    }
}
