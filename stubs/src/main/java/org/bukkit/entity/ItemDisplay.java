// Stand-in for Paper's org.bukkit.entity.ItemDisplay.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface ItemDisplay extends Display {
    void setItemStack(ItemStack item);
}
