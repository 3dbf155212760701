// Stand-in for Paper's org.bukkit.inventory.InventoryHolder. Not Paper's code.
package org.bukkit.inventory;

public interface InventoryHolder {
}
