// Stand-in for Paper's org.bukkit.Material: a few blocks and items, not the game's whole list.
package org.bukkit;

import java.util.Locale;

import org.bukkit.block.data.BlockData;

import standin.StandInItems;

public enum Material {
    AIR,
    STONE,
    DIRT,
    GRASS_BLOCK,
    COBBLESTONE,
    OAK_PLANKS,
    OAK_LOG,
    SPRUCE_LOG,
    BIRCH_LOG,
    GLASS,
    WHITE_WOOL,
    WHITE_CONCRETE,
    IRON_BLOCK,
    GOLD_BLOCK,
    PLAYER_HEAD,
    DIAMOND;

    // Takes "minecraft:oak_log" or "oak_log" in any case; null when unknown.
    public static Material matchMaterial(String name) {
        if (name == null) return null;
        String key = name.toUpperCase(Locale.ROOT);
        if (key.startsWith("MINECRAFT:")) key = key.substring("MINECRAFT:".length());
        try {
            return valueOf(key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public BlockData createBlockData() {
        // Logs are the blocks here with an axis.
        return name().endsWith("_LOG") ? new StandInItems.OrientableData(this) : new StandInItems.Data(this);
    }
}
