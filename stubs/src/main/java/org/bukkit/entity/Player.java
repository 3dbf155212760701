// Stand-in for Paper's org.bukkit.entity.Player: an op flag, a place, a ping, a held item and an open view.
// Not Paper's code.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public class Player extends OfflinePlayer implements CommandSender {
    /** Every message sent, kept for the host's callers to read. */
    public final List<String> messages = new ArrayList<>();
    private final boolean op;
    private final PlayerInventory inventory = new PlayerInventory();
    private Location location;
    private InventoryView openView;

    public Player(UUID uuid, String name, boolean op, Location location) {
        super(uuid, name);
        this.op = op;
        this.location = location;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[to " + getName() + "] " + ChatColor.stripColor(message));
    }

    /** An op has every permission; nobody else has any. */
    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    public int getPing() {
        return 0;
    }

    public Location getLocation() {
        return location;
    }

    public boolean teleport(Player target) {
        location = target.getLocation();
        return true;
    }

    public GameMode getGameMode() {
        return GameMode.SURVIVAL;
    }

    public boolean isSprinting() {
        return false;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    /** Closes the view that is open, as a server does, then opens this one. */
    public InventoryView openInventory(Inventory top) {
        closeInventory();
        openView = new InventoryView(this, top);
        return openView;
    }

    public void closeInventory() {
        if (openView != null) {
            InventoryView closed = openView;
            openView = null;
            Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(closed));
        }
    }

    /** With nothing open, the player's own crafting view. */
    public InventoryView getOpenInventory() {
        return openView != null ? openView : new InventoryView(this, new Inventory(5, "Crafting"));
    }

    public void updateInventory() {
    }
}
