// Stand-in for Paper's org.bukkit.event.inventory.InventoryClickEvent: a left or right click on a slot.
// Not Paper's code.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {
    private final InventoryView view;
    private final int slot;
    private final boolean rightClick;

    public InventoryClickEvent(InventoryView view, int slot, boolean rightClick) {
        this.view = view;
        this.slot = slot;
        this.rightClick = rightClick;
    }

    public InventoryView getView() {
        return view;
    }

    public Player getWhoClicked() {
        return view.getPlayer();
    }

    /** The item in the clicked slot of the top inventory; null for an empty or outside slot. */
    public ItemStack getCurrentItem() {
        return slot >= 0 && slot < view.getTopInventory().getSize() ? view.getTopInventory().getItem(slot) : null;
    }

    public boolean isLeftClick() {
        return !rightClick;
    }

    public boolean isRightClick() {
        return rightClick;
    }

    /** Clicks on the stand-in never move items, so there is nothing to cancel. */
    public void setCancelled(boolean cancelled) {
    }
}
