// The stand-in server's console: loads the plugins on the classpath, enables them, then runs lines from
// standard input. Not a Paper server.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class Console {
    private Console() {
    }

    /** Usage: Console [server folder, default the working folder] */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%6$s%n");
        Server server = new Server(new File(args.length > 0 ? args[0] : "."));
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            try {
                run(server, line.trim());
            } catch (RuntimeException e) {
                System.out.println("Could not run '" + line + "': " + e.getMessage());
            }
        }
        server.stop();
    }

    private static void run(Server server, String line) {
        String[] words = line.split("\\s+");
        if (line.isEmpty()) {
            return;
        }
        if (line.startsWith("/")) {
            server.dispatchCommand(server.getConsoleSender(), line.substring(1));
            return;
        }
        // Lines without a leading slash are not server commands, as they would be on a Paper
        // console. Here they are scripted actions: join, quit, click, close, look and tick, or a
        // player name followed by a slash command that runs as that player.
        switch (words[0]) {
            case "join" -> {
                boolean op = words.length > 2 && words[2].equals("op");
                int at = op ? 3 : 2;
                Location location = words.length >= at + 3
                        ? new Location(Double.parseDouble(words[at]), Double.parseDouble(words[at + 1]),
                                Double.parseDouble(words[at + 2]))
                        : new Location(0, 64, 0);
                server.join(words[1], op, location);
            }
            case "quit" -> server.quit(player(server, words[1]));
            case "click" -> {
                Player player = player(server, words[1]);
                server.getPluginManager().callEvent(new InventoryClickEvent(player.getOpenInventory(),
                        Integer.parseInt(words[2]), words[3].equals("right")));
            }
            case "close" -> player(server, words[1]).closeInventory();
            case "look" -> look(player(server, words[1]));
            // Time moves only when a tick line asks for it, one tick by default, rather than on a
            // running server clock.
            case "tick" -> server.tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            default -> {
                if (words.length < 2 || !words[1].startsWith("/")) {
                    throw new IllegalArgumentException("unknown line");
                }
                server.dispatchCommand(player(server, words[0]), line.substring(line.indexOf('/') + 1));
            }
        }
    }

    private static Player player(Server server, String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    /** Prints the open view's title and each filled slot: item, name and lore. */
    private static void look(Player player) {
        System.out.println("[" + player.getName() + " sees] " + ChatColor.stripColor(player.getOpenInventory().getTitle()));
        Inventory top = player.getOpenInventory().getTopInventory();
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            if (item == null) {
                continue;
            }
            ItemMeta meta = item.getItemMeta();
            String name = meta.getDisplayName() != null ? " \"" + ChatColor.stripColor(meta.getDisplayName()) + "\"" : "";
            String lore = meta.getLore() != null ? " " + ChatColor.stripColor(String.join(" / ", meta.getLore())) : "";
            System.out.println("  slot " + slot + ": " + item.getType() + name + lore);
        }
    }
}
