/*
 * Shows staff a paged chest of suspect heads from the review queue, highest confidence first, and
 * turns clicks into actions. Each open builds a fresh 54-slot inventory: the top five rows hold
 * suspects, and the bottom row holds previous and next arrows and a page counter. viewerPages
 * records which staff have it open and on which page. Clicks are matched by window title and
 * cancelled. Arrows reopen a neighbouring page, and heads teleport or remove. A repeating task
 * redraws open views in place as the queue changes.
 */
package com.elmeza.acmanager.gui;

import com.elmeza.acmanager.ACManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ReviewGUI implements Listener {

    private final ACManager plugin;
    private static final String GUI_TITLE = ChatColor.DARK_RED + "Suspect Review Queue";
    private static final int INVENTORY_SIZE = 54;
    private static final int PAGE_SIZE = 45; // last row is navigation
    /**
     * Bottom-row slots: the first, middle and last of the nine columns.
     */
    private static final int SLOT_PREVIOUS = 45;
    private static final int SLOT_PAGE_INFO = 49;
    private static final int SLOT_NEXT = 53;
    /**
     * Keyed by viewer UUID; an entry means that viewer is taken to have this GUI open. It is only
     * touched from event handlers and a scheduler task, which Bukkit runs on the main server
     * thread.
     */
    private final Map<UUID, Integer> viewerPages = new HashMap<>();

    public ReviewGUI(ACManager plugin) {
        this.plugin = plugin;
        // Register listener for clicks
        Bukkit.getPluginManager().registerEvents(this, plugin);
        // Live refresh starts as soon as the object exists, before anyone opens the GUI.
        startLiveRefresh();
    }

    public void openGUI(Player staff) {
        openGUI(staff, 1);
    }

    public void openGUI(Player staff, int page) {
        // Each open gets a new holderless inventory; the title is what later identifies it in
        // click, close and refresh handling.
        Inventory inv = Bukkit.createInventory(null, INVENTORY_SIZE, GUI_TITLE);
        int clampedPage = refreshInventory(inv, page);
        // Opening closes the view already open, and that close event drops the viewer's page, so
        // the page is recorded after the open.
        staff.openInventory(inv);
        viewerPages.put(staff.getUniqueId(), clampedPage);
    }

    private int refreshInventory(Inventory inv, int page) {
        // A fresh copy is read on every draw, so queue changes between refreshes appear on the
        // next redraw.
        Map<UUID, Double> queue = plugin.getReviewQueue().getQueue();
        List<Map.Entry<UUID, Double>> suspects = new ArrayList<>(queue.entrySet());
        suspects.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));

        // Example: 46 suspects gives ceil(46/45) = 2 pages, so a request for page 3 becomes 2 and
        // page 0 becomes 1; an empty queue still counts as one page.
        int totalPages = Math.max(1, (int) Math.ceil(suspects.size() / (double) PAGE_SIZE));
        int clampedPage = Math.max(1, Math.min(page, totalPages));
        // Live refreshes reuse the open inventory, so without clearing, old heads would linger
        // next to the new ones.
        inv.clear();

        // On page 2 of 46 suspects this covers index 45 up to 46, a single head.
        int startIndex = (clampedPage - 1) * PAGE_SIZE;
        int endIndex = Math.min(startIndex + PAGE_SIZE, suspects.size());

        if (suspects.isEmpty()) {
            // Slot 22 is the centre of the 45 suspect slots.
            inv.setItem(22, createInfoItem());
        } else {
            for (int i = startIndex; i < endIndex; i++) {
                Map.Entry<UUID, Double> entry = suspects.get(i);
                UUID suspectUUID = entry.getKey();
                Double confidence = entry.getValue();
                // The inventory was just cleared and at most 45 heads are added, so addItem fills
                // slots 0 to 44 in sorted order before the bottom row is set.
                inv.addItem(createSuspectItem(suspectUUID, confidence));
            }
        }

        inv.setItem(SLOT_PREVIOUS, createNavItem(Material.ARROW, ChatColor.YELLOW + "Previous Page"));
        inv.setItem(SLOT_NEXT, createNavItem(Material.ARROW, ChatColor.YELLOW + "Next Page"));
        inv.setItem(SLOT_PAGE_INFO, createPageInfoItem(clampedPage, totalPages));
        // This runs after the nav items are placed because it only fills slots that are still
        // empty.
        fillNavSpacer(inv);

        return clampedPage;
    }

    private ItemStack createInfoItem() {
        ItemStack item = new ItemStack(Material.BARRIER);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.GRAY + "No suspects to review.");
            item.setItemMeta(meta);
        }
        return item;
    }

    private ItemStack createNavItem(Material material, String title) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(title);
            item.setItemMeta(meta);
        }
        return item;
    }

    private ItemStack createPageInfoItem(int page, int totalPages) {
        ItemStack item = new ItemStack(Material.PAPER);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.AQUA + "Page " + page + " / " + totalPages);
            item.setItemMeta(meta);
        }
        return item;
    }

    private void fillNavSpacer(Inventory inv) {
        ItemStack spacer = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta meta = spacer.getItemMeta();
        if (meta != null) {
            // A single space hides the pane's default item name in its tooltip.
            meta.setDisplayName(" ");
            spacer.setItemMeta(meta);
        }
        for (int slot = PAGE_SIZE; slot < INVENTORY_SIZE; slot++) {
            if (slot == SLOT_PREVIOUS || slot == SLOT_PAGE_INFO || slot == SLOT_NEXT) {
                continue;
            }
            if (inv.getItem(slot) == null) {
                inv.setItem(slot, spacer);
            }
        }
    }

    private ItemStack createSuspectItem(UUID suspectUUID, double confidence) {
        // getName can return null for a UUID the server has no record of.
        String name = Bukkit.getOfflinePlayer(suspectUUID).getName();
        if (name == null) name = "Unknown";

        ItemStack skull = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) skull.getItemMeta();
        if (meta != null) {
            // The click handler recovers the suspect from this owner, so it is the only link from
            // the item back to the player.
            meta.setOwningPlayer(Bukkit.getOfflinePlayer(suspectUUID));
            meta.setDisplayName(ChatColor.RED + "" + ChatColor.BOLD + name);
            
            List<String> lore = new ArrayList<>();
            // Example: 87.25 is shown as 87.3% in red.
            lore.add(ChatColor.GRAY + "Confidence: " + getColor(confidence) + String.format("%.1f", confidence) + "%");
            lore.add("");
            lore.add(ChatColor.YELLOW + "Left-Click " + ChatColor.GRAY + "to Teleport");
            lore.add(ChatColor.RED + "Right-Click " + ChatColor.GRAY + "to Remove from Queue");
            meta.setLore(lore);
            skull.setItemMeta(meta);
        }
        return skull;
    }

    private ChatColor getColor(double confidence) {
        // The comparisons are strict, so exactly 90 is red and exactly 75 is yellow.
        if (confidence > 90) return ChatColor.DARK_RED;
        if (confidence > 75) return ChatColor.RED;
        return ChatColor.YELLOW;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // The title match also covers clicks in the viewer's own inventory below, so those are
        // cancelled too; spacer and paper clicks fall through with no action.
        if (!event.getView().getTitle().equals(GUI_TITLE)) return;
        event.setCancelled(true);

        if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR) return;

        Player staff = (Player) event.getWhoClicked();
        ItemStack item = event.getCurrentItem();

        // Arrows are told apart by their display-name text. openGUI clamps the target, so Previous
        // on page 1 or Next on the last page just redraws the same page.
        if (item.getType() == Material.ARROW) {
            ItemMeta meta = item.getItemMeta();
            if (meta != null && meta.getDisplayName() != null) {
                int currentPage = viewerPages.getOrDefault(staff.getUniqueId(), 1);
                if (meta.getDisplayName().contains("Next Page")) {
                    openGUI(staff, currentPage + 1);
                } else if (meta.getDisplayName().contains("Previous Page")) {
                    openGUI(staff, currentPage - 1);
                }
            }
            return;
        }

        if (item.getType() == Material.PLAYER_HEAD) {
            SkullMeta meta = (SkullMeta) item.getItemMeta();
            if (meta == null || meta.getOwningPlayer() == null) return;

            UUID suspectUUID = meta.getOwningPlayer().getUniqueId();
            
            if (event.isLeftClick()) {
                Player suspect = Bukkit.getPlayer(suspectUUID);
                if (suspect != null) {
                    staff.teleport(suspect);
                    staff.sendMessage(ChatColor.GREEN + "Teleported to " + suspect.getName());
                } else {
                    staff.sendMessage(ChatColor.RED + "Player is offline.");
                }
                // Closing fires the close handler, which drops the viewer's page entry.
                staff.closeInventory();
            } else if (event.isRightClick()) {
                // The reopen redraws from the smaller queue. If the removed head was alone on the
                // last page, the page is clamped down, e.g. page 2 of 46 becomes page 1 of 1.
                plugin.getReviewQueue().removeFromQueue(suspectUUID);
                staff.sendMessage(ChatColor.YELLOW + "Removed player from review queue.");
                // Reopen GUI to refresh
                int currentPage = viewerPages.getOrDefault(staff.getUniqueId(), 1);
                openGUI(staff, currentPage);
            }
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (event.getView().getTitle().equals(GUI_TITLE)) {
            // Dropping the entry here stops the live refresh for this viewer.
            viewerPages.remove(event.getPlayer().getUniqueId());
        }
    }

    private void startLiveRefresh() {
        // The default of 20 ticks is about once a second at full server speed; zero or less turns
        // live refresh off.
        long refreshTicks = plugin.getConfig().getLong("review-gui-refresh-ticks", 20L);
        if (refreshTicks <= 0) {
            return;
        }
        // The first run and the repeat period both equal refreshTicks.
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (viewerPages.isEmpty()) {
                return;
            }
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (!viewerPages.containsKey(player.getUniqueId())) {
                    continue;
                }
                // A viewer now looking at another window loses their entry instead of being
                // redrawn.
                if (!player.getOpenInventory().getTitle().equals(GUI_TITLE)) {
                    viewerPages.remove(player.getUniqueId());
                    continue;
                }
                Inventory inv = player.getOpenInventory().getTopInventory();
                int page = viewerPages.getOrDefault(player.getUniqueId(), 1);
                // This redraws the open top inventory in place and stores the clamped page, so a
                // viewer on a page that no longer exists moves to the last one.
                int clampedPage = refreshInventory(inv, page);
                viewerPages.put(player.getUniqueId(), clampedPage);
                // Sends the changed contents to the client.
                player.updateInventory();
            }
        }, refreshTicks, refreshTicks);
    }
}
