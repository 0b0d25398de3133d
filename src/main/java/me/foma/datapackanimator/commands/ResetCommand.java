/*
 * Handles the reset subcommand: it finds a scheduler by instance name in the plugin's scheduler
 * map, stops it and spawns it again without giving a location. The scheduler stays registered in
 * the map under the same name.
 */
package me.foma.datapackanimator.commands;

import java.util.List;

import me.foma.datapackanimator.DataPackAnimator;
import me.foma.datapackanimator.datapack.ModelScheduler;

import org.bukkit.command.CommandSender;

public class ResetCommand implements SubCommand {
    @Override
    public String name() {
        return "reset";
    }

    @Override
    public String permission() {
        return "datapackmodels." + name();
    }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        // With no instance name, the usage text is sent and no lookup happens.
        if (args.length < 1) {
            sender.sendMessage("Not enough args! Use: /datapackmodels " + this.name() + " <instance_name>");
            return true;
        }

        // Get instance by name, if not exist - error
        String name = args[0];
        ModelScheduler scheduler = DataPackAnimator.getInstance().schedulerHashMap.get(name);
        if (scheduler == null) {
            sender.sendMessage("Scheduler with name \"" + name + "\" not found!");
            return true;
        }

        // Stop the scheduler and spawn it again
        scheduler.stop();
        // Passing null instead of a location leaves placement to the scheduler's own handling of a
        // null argument, unlike the spawn command, which passes the player's position.
        scheduler.spawn(null);

        return true;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        // Same completion as kill: scheduler names for the first argument, nothing after.
        if (args.length <= 1)  return DataPackAnimator.getInstance().schedulerHashMap.values().stream().map(modelScheduler -> modelScheduler.name).toList();
        return List.of();
    }
}
