package me.foma.datapackanimator.datapack.stuff;

import java.io.File;
import java.util.List;

import me.foma.datapackanimator.datapack.Utils;
import me.foma.datapackanimator.datapack.stuff.actions.spawn.BlockDisplaySpawn;
import me.foma.datapackanimator.datapack.stuff.actions.spawn.ItemDisplaySpawn;
import me.foma.datapackanimator.datapack.stuff.actions.spawn.SpawnAction;
import me.foma.datapackanimator.datapack.stuff.actions.spawn.TextDisplaySpawn;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Display;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.TextDisplay;

/**
 * One loaded model: the raw texts read from its pack, and what the parsers made of them. The
 * namespace is the model's name.
 */
public class DatapackInfo {

    private final int packFormat;
    private final String description;
    public final String namespace;
    public final String createFunctionContent;
    public final List<String> keyframesString;
    public final List<String> keyframesSoundString;

    private StartSequence startSequence;
    private List<KeyFrame> keyFrames;
    private List<KeyFrame> keyFramesSound;

    // The zip and the create function's path are only needed while the zip is read.
    public DatapackInfo(int packFormat, String description, File zipFile, String namespace, String createFunctionPath, String createFunctionContent, List<String> keyframesString, List<String> keyframesSoundString) {
        this.packFormat = packFormat;
        this.description = description;
        this.namespace = namespace;
        this.createFunctionContent = createFunctionContent;
        this.keyframesString = keyframesString;
        this.keyframesSoundString = keyframesSoundString;
    }

    public StartSequence getStartSequence() {
        return startSequence;
    }

    public void setStartSequence(StartSequence startSequence) {
        this.startSequence = startSequence;
    }

    public List<KeyFrame> getKeyFrames() {
        return keyFrames;
    }

    public void setKeyFrames(List<KeyFrame> keyFrames) {
        this.keyFrames = keyFrames;
    }

    public List<KeyFrame> getKeyFrameSound() {
        return keyFramesSound;
    }

    public void setKeyFramesSound(List<KeyFrame> keyFramesSound) {
        this.keyFramesSound = keyFramesSound;
    }

    /**
     * Spawns each display of the start sequence at base and mounts it on main, in order, so that
     * passenger k is the k-th spawn action, as MergeEntityAction.index counts them.
     */
    public void spawn(Location base, BlockDisplay main) {
        World world = base.getWorld();
        for (SpawnAction action : startSequence.spawns()) {
            Display display = switch (action) {
                case BlockDisplaySpawn bds -> world.spawn(base, BlockDisplay.class, d -> {
                    d.setBlock(bds.data);
                    transform(d, bds.transformation);
                });
                case ItemDisplaySpawn ids -> world.spawn(base, ItemDisplay.class, d -> {
                    d.setItemStack(ids.itemStack);
                    transform(d, ids.transformation);
                });
                case TextDisplaySpawn tds -> world.spawn(base, TextDisplay.class, d -> {
                    d.text(tds.component);
                    d.setBackgroundColor(Color.fromARGB(tds.background));
                    d.setTextOpacity((byte) tds.opacity);
                    transform(d, tds.transformation);
                });
                default -> throw new IllegalArgumentException("Unknown spawn action " + action);
            };
            main.addPassenger(display);
        }
    }

    // A passenger written without a transformation keeps the identity.
    private static void transform(Display display, float[] transformation) {
        if (transformation != null) display.setTransformationMatrix(Utils.getTransformationMatrix(transformation));
    }

    @Override
    public String toString() {
        return "DatapackInfo{" +
                "namespace=" + namespace +
                ", packFormat=" + packFormat +
                ", description=" + description +
                ", spawns=" + (startSequence == null ? 0 : startSequence.spawns().size()) +
                ", keyFrames=" + (keyFrames == null ? 0 : keyFrames.size()) +
                ", soundFrames=" + (keyFramesSound == null ? 0 : keyFramesSound.size()) +
                '}';
    }
}
