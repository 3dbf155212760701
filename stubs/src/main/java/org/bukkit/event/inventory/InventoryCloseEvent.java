// Stand-in for Paper's org.bukkit.event.inventory.InventoryCloseEvent. Not Paper's code.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;

public class InventoryCloseEvent extends Event {
    private final InventoryView view;

    public InventoryCloseEvent(InventoryView view) {
        this.view = view;
    }

    public InventoryView getView() {
        return view;
    }

    /**
     * Returns Player here, where Bukkit's version returns HumanEntity.
     */
    public Player getPlayer() {
        return view.getPlayer();
    }
}
