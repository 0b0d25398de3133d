package me.foma.datapackanimator;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;

import me.foma.datapackanimator.commands.MainCommandExecutor;
import me.foma.datapackanimator.datapack.AnimationStorage;
import me.foma.datapackanimator.datapack.DataPackManager;
import me.foma.datapackanimator.datapack.ModelScheduler;

import org.bukkit.command.TabCompleter;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point; also holds the live scheduler map that every subcommand reads and edits.
 */
public final class DataPackAnimator extends JavaPlugin implements TabCompleter {
    // My instance (used getInstance)
    private static DataPackAnimator instance;
    // Just plugin object
    public static Plugin selfPlugin;

    // Hash map of all scheduled models, keyed by instance name
    public final HashMap<String, ModelScheduler> schedulerHashMap = new HashMap<>();

    public static DataPackAnimator getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        // Both statics are set first because AnimationStorage.load below reaches the data folder
        // through getInstance().
        selfPlugin = this;
        instance = this;

        DataPackManager.init();
        // Register command executor
        Objects.requireNonNull(this.getCommand("datapackmodels")).setExecutor(new MainCommandExecutor());

        // Load saved animations and restore runnable instances
        List<AnimationStorage.SavedAnimation> savedAnimations = AnimationStorage.load();
        for (AnimationStorage.SavedAnimation sa : savedAnimations) {
            ModelScheduler scheduler = ModelScheduler.create(sa.animName, sa.selfName);
            // A missing animation is left out of the map. onDisable saves only map entries, so its
            // record is dropped from the file.
            if (scheduler == null) {
                getLogger().log(Level.WARNING, "Can't get animation \"" + sa.animName + "\"!!! Object will be deleted after restart!");
                continue;
            }
            scheduler.setSave(true);
            // Restore object at its saved location
            scheduler.spawn(sa.baseLocation);
            // register in hash map so commands and reload can find it
            schedulerHashMap.put(sa.selfName, scheduler);
            // Start looping animations by default
            scheduler.loopAnim();
        }
    }

    /**
     * Saves before stopping. Only schedulers still in the map are written, so killed ones are not
     * restored.
     */
    @Override
    public void onDisable() {
        // Persist animations to disk
        AnimationStorage.save(schedulerHashMap.values().stream().toList());

        // Stop all schedulers
        for (ModelScheduler sc: schedulerHashMap.values()) {
            sc.stop();
        }
    }
}
