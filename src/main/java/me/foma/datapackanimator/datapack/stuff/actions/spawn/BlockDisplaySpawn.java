/*
 * Prepares a block display spawn by resolving a material name into BlockData, optionally turned to
 * an axis, alongside the raw transformation array. All the work happens in the constructor, and
 * data holds the result.
 */
package me.foma.datapackanimator.datapack.stuff.actions.spawn;

import java.util.Locale;
import java.util.Objects;

import org.bukkit.Axis;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Orientable;

public class BlockDisplaySpawn extends SpawnAction {

    public final float[] transformation;
    public BlockData data;

    public BlockDisplaySpawn(String displayEntityId, float[] transformation, String blockMaterial, String axis) {
        super(displayEntityId);
        this.transformation = transformation;
        Material mat = Material.matchMaterial(blockMaterial);

        // An unknown material name makes matchMaterial return null, so this throws
        // NullPointerException and no spawn is built.
        BlockData bd = Objects.requireNonNull(mat).createBlockData();
        if (axis != null) {
            try {
                // Both y and Y match here; an unknown name, or a block without an axis, keeps the
                // default orientation and only logs.
                Axis ax = Axis.valueOf(axis.toUpperCase(Locale.ROOT));
                if (bd instanceof Orientable o) {
                    o.setAxis(ax);
                } else {
                    System.out.println("Не поддерживает Orientable");
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        data = bd;
    }

}
