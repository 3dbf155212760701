// Stand-in for Paper's org.bukkit.inventory.PlayerInventory: the hand holds nothing (AIR). Not Paper's code.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory extends Inventory {
    public PlayerInventory() {
        super(36, "Inventory");
    }

    public ItemStack getItemInMainHand() {
        return new ItemStack(Material.AIR);
    }
}
