// Stand-in for a Paper server: a plain host that loads, enables and ticks plugins. Not a game, not Paper's code.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final File folder;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final Map<UUID, Player> online = new LinkedHashMap<>();
    private final Map<UUID, OfflinePlayer> seen = new HashMap<>();

    /** The server's folder holds plugins/&lt;name&gt; for each plugin's data. */
    public Server(File folder) {
        this.folder = folder;
        Bukkit.server = this;
    }

    /** Loads every plugin.yml on the classpath, then enables each plugin. */
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Enumeration<URL> descriptions = Server.class.getClassLoader().getResources("plugin.yml");
        while (descriptions.hasMoreElements()) {
            URL description = descriptions.nextElement();
            Map<String, Object> yml;
            try (InputStream in = description.openStream()) {
                yml = new Yaml().load(in);
            }
            String name = (String) yml.get("name");
            JavaPlugin plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
            Map<String, Object> commands = (Map<String, Object>) yml.getOrDefault("commands", Map.of());
            plugin.init(this, name, new File(folder, "plugins/" + name), new URL(description, "config.yml"), commands.keySet());
            pluginManager.addPlugin(plugin);
        }
        // Plugins are enabled in the order their plugin.yml files come from the classpath; depend
        // and softdepend are not read, unlike Bukkit, which orders loading by them.
        for (JavaPlugin plugin : pluginManager.getPlugins()) {
            plugin.getLogger().info("Enabling " + plugin.getName());
            plugin.setEnabled(true);
        }
    }

    /** Disables every plugin, last loaded first, so each onDisable runs. */
    public void stop() {
        JavaPlugin[] plugins = pluginManager.getPlugins();
        for (int i = plugins.length - 1; i >= 0; i--) {
            pluginManager.disablePlugin(plugins[i]);
        }
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
        }
    }

    /** A player joins by name; the UUID is derived from the name, as on an offline-mode server. */
    public Player join(String name, boolean op, Location location) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        Player player = new Player(uuid, name, op, location);
        online.put(uuid, player);
        seen.put(uuid, player);
        System.out.println(name + " joined the game");
        return player;
    }

    public void quit(Player player) {
        player.closeInventory();
        online.remove(player.getUniqueId());
        seen.put(player.getUniqueId(), new OfflinePlayer(player.getUniqueId(), player.getName()));
        System.out.println(player.getName() + " left the game");
    }

    /** Runs "name args..." as the sender typed it, without the slash. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        for (JavaPlugin plugin : pluginManager.getPlugins()) {
            PluginCommand command = plugin.isEnabled() ? plugin.getCommand(words[0]) : null;
            if (command == null || command.getExecutor() == null) {
                continue;
            }
            try {
                // The executor's boolean result is ignored here, whereas Bukkit sends the
                // command's usage text to the sender when onCommand returns false.
                command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
            } catch (RuntimeException e) {
                plugin.getLogger().log(Level.SEVERE, "Unhandled exception executing command '" + words[0] + "'", e);
            }
            return true;
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    public Player getPlayer(UUID uuid) {
        return online.get(uuid);
    }

    public Player getPlayerExact(String name) {
        // The name match is case-sensitive here, while Bukkit's getPlayerExact ignores case.
        return online.values().stream().filter(player -> player.getName().equals(name)).findFirst().orElse(null);
    }

    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        return seen.getOrDefault(uuid, new OfflinePlayer(uuid, null));
    }

    public Collection<? extends Player> getOnlinePlayers() {
        // Returns a snapshot copy, while Bukkit's getOnlinePlayers returns a view of the online
        // players.
        return List.copyOf(online.values());
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }
}
