package com.elmeza.acmanager.storage;

import com.elmeza.acmanager.ACManager;
import com.elmeza.acmanager.api.AlertData;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;
import com.zaxxer.hikari.pool.HikariPool;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.bukkit.Bukkit;

public class DatabaseManager {

    private final ACManager plugin;
    private HikariDataSource dataSource;
    private final Queue<AlertRecord> alertBuffer = new ConcurrentLinkedQueue<>();

    public DatabaseManager(ACManager plugin) {
        this.plugin = plugin;
    }

    public void initialize() throws SQLException {
        HikariConfig config = new HikariConfig();
        File dbFile = new File(plugin.getDataFolder(), "acmanager.db");
        
        // Ensure folder exists
        if (!plugin.getDataFolder().exists()) {
            // SQLite cannot create the database file if its parent folder is missing.
            plugin.getDataFolder().mkdirs();
        }

        config.setJdbcUrl("jdbc:sqlite:" + dbFile.getAbsolutePath());
        config.setPoolName("ACManager-Pool");
        config.setMaximumPoolSize(6);
        
        try {
            this.dataSource = new HikariDataSource(config);
        } catch (HikariPool.PoolInitializationException e) {
            // Hikari wraps the driver's failure to open the file; callers handle it as an SQLException.
            throw new SQLException("Could not open " + dbFile.getAbsolutePath(), e.getCause());
        }
        
        // The table must exist before the flusher is scheduled, so the first insert finds it.
        createTable();

        // Schedule Async Flusher (Every 10 seconds / 200 ticks)
        Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, this::flushBuffer, 200L, 200L);
    }

    private void createTable() throws SQLException {
        String sql = "CREATE TABLE IF NOT EXISTS ac_logs (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "uuid VARCHAR(36), " +
                "player_name VARCHAR(16), " +
                "cheat_type VARCHAR(64), " +
                "vl INTEGER, " +
                "ping INTEGER, " +
                "tps DOUBLE, " +
                "confidence DOUBLE, " +
                "timestamp LONG, " +
                "details VARCHAR(255)" +
                ")";
        
        try (Connection conn = dataSource.getConnection(); Statement stmt = conn.createStatement()) {
            stmt.execute(sql);
        }
    }

    /**
     * Adds alert to memory buffer. Non-blocking.
     */
    public void queueAlert(AlertData data, double confidence) {
        alertBuffer.add(new AlertRecord(data, confidence));
    }

    /**
     * Async Batch Writer.
     */
    private void flushBuffer() {
        // Skips opening a connection when nothing is queued.
        if (alertBuffer.isEmpty()) return;

        String sql = "INSERT INTO ac_logs (uuid, player_name, cheat_type, vl, ping, tps, confidence, timestamp, details) VALUES (?,?,?,?,?,?,?,?,?)";
        List<AlertRecord> batch = new ArrayList<>();
        
        try (Connection conn = dataSource.getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
            // Write the whole batch in one transaction
            conn.setAutoCommit(false);
            
            AlertRecord record;
            // Drains until the queue is momentarily empty; alerts queued after that wait for the
            // next run. Records are removed as they are read and kept in the batch until the commit.
            while ((record = alertBuffer.poll()) != null) {
                batch.add(record);
                AlertData data = record.data();
                ps.setString(1, data.getPlayerUUID().toString());
                ps.setString(2, data.getPlayerName());
                // The cheat_type column stores the type with the check name in parentheses, as
                // "type (check)".
                ps.setString(3, data.getCheatType() + " (" + data.getCheckName() + ")");
                ps.setInt(4, data.getViolationLevel());
                ps.setInt(5, data.getPing());
                ps.setDouble(6, data.getTps());
                ps.setDouble(7, record.confidence());
                ps.setLong(8, data.getTimestamp());
                // Pack debug info into details string
                String details = String.format("Item:%s | Mode:%s | Sprint:%s | Loc:%.0f,%.0f,%.0f",
                    data.getHeldItem(), data.getGamemode(), data.isSprinting(),
                    data.getLocation().getX(), data.getLocation().getY(), data.getLocation().getZ());
                ps.setString(9, details);
                ps.addBatch();
            }
            
            ps.executeBatch();
            conn.commit();
        } catch (SQLException e) {
            plugin.getLogger().warning("Failed to save batch logs: " + e.getMessage());
            // The batch was not committed, so it goes back to the buffer for the next run.
            alertBuffer.addAll(batch);
        }
    }

    public void close() {
        // This must run before the pool closes, because the flush needs a connection. It runs on
        // the calling thread.
        flushBuffer(); // Flush remaining on exit
        if (dataSource != null) {
            dataSource.close();
        }
    }

    // Bundles alert data with its confidence value
    private record AlertRecord(AlertData data, double confidence) {}
}
