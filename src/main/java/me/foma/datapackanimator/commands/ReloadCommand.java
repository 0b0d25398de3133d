package me.foma.datapackanimator.commands;

import java.util.List;
import java.util.logging.Level;

import me.foma.datapackanimator.DataPackAnimator;
import me.foma.datapackanimator.datapack.AnimationStorage;
import me.foma.datapackanimator.datapack.DataPackManager;
import me.foma.datapackanimator.datapack.ModelScheduler;

import org.bukkit.command.CommandSender;

/**
 * Rebuilds all state in place: it stops and forgets every scheduler, reloads datapacks, then
 * restores from the save file.
 */
public class ReloadCommand implements SubCommand {
    @Override
    public String name() {
        return "reload";
    }

    @Override
    public String permission() {
        return "datapackmodels." + name();
    }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        // Stop all schedulers and forget them
        for (ModelScheduler sc: DataPackAnimator.getInstance().schedulerHashMap.values()) {
            sc.stop();
        }
        // Cleared only after the loop, so the map is not modified while its values are being
        // iterated.
        DataPackAnimator.getInstance().schedulerHashMap.clear();

        // Reload models from datapacks
        DataPackManager.init();

        // Reload saved animations from disk and create instances
        List<AnimationStorage.SavedAnimation> savedAnimations = AnimationStorage.load();
        // Reads the file as last written. Nothing is saved here, so schedulers created since that
        // save do not come back.
        for (AnimationStorage.SavedAnimation sa : savedAnimations) {
            ModelScheduler scheduler = ModelScheduler.create(sa.animName, sa.selfName);
            // Same handling as onEnable: a missing animation is skipped and is dropped from the
            // file at the next save.
            if (scheduler == null) {
                DataPackAnimator.getInstance().getLogger().log(Level.WARNING, "Can't get animation \"" + sa.animName + "\"!!! Object will be deleted after restart!");
                continue;
            }
            scheduler.setSave(true);
            // Restore object at its saved location
            scheduler.spawn(sa.baseLocation);
            // register in hash map so commands and reload can find it
            DataPackAnimator.getInstance().schedulerHashMap.put(sa.selfName, scheduler);
            // Start looping animations by default
            scheduler.loopAnim();
        }
        sender.sendMessage("Successful reloaded!");

        return true;
    }
    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        return List.of();
    }
}
