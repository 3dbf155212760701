// Stand-in for Paper's org.bukkit.inventory.meta.SkullMeta. Not Paper's code.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

/**
 * Stores the owning player as given; setOwningPlayer always returns true.
 */
public class SkullMeta extends ItemMeta {
    private OfflinePlayer owner;

    public OfflinePlayer getOwningPlayer() {
        return owner;
    }

    public boolean setOwningPlayer(OfflinePlayer owner) {
        this.owner = owner;
        return true;
    }
}
