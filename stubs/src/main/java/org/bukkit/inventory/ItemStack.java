// Stand-in for Paper's org.bukkit.inventory.ItemStack.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

import standin.StandInItems;

public class ItemStack {
    private final Material type;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this.type = type;
        this.meta = type == Material.PLAYER_HEAD ? new StandInItems.Skull() : new StandInItems.Meta();
    }

    /**
     * Returns the held meta itself, so edits stick without setItemMeta, whereas Paper's ItemStack
     * returns a copy.
     */
    public ItemMeta getItemMeta() {
        return meta;
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta;
        return true;
    }

    @Override
    public String toString() {
        return "minecraft:" + type.name().toLowerCase() + meta;
    }
}
