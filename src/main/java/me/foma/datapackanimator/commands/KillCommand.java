/*
 * Handles the kill subcommand: it looks up a scheduler by instance name in the plugin-wide
 * scheduler map, removes that entry and stops the scheduler. The plugin saves only the map's
 * values at shutdown, so a killed instance is not written back to storage.
 */
package me.foma.datapackanimator.commands;

import java.util.List;

import me.foma.datapackanimator.DataPackAnimator;
import me.foma.datapackanimator.datapack.ModelScheduler;

import org.bukkit.command.CommandSender;

public class KillCommand implements SubCommand {
    @Override
    public String name() {
        return "kill";
    }

    @Override
    public String permission() {
        return "datapackmodels." + name();
    }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        // The instance name is expected in args[0]. Without it, the usage text is sent and nothing
        // is looked up.
        if (args.length < 1) {
            sender.sendMessage("Not enough args! Use: /datapackmodels " + this.name() + " <instance_name>");
            return true;
        }

        // Get instance by name, if not exist - error
        String name = args[0];
        // An unknown name gets a message rather than an exception.
        ModelScheduler scheduler = DataPackAnimator.getInstance().schedulerHashMap.get(name);
        if (scheduler == null) {
            sender.sendMessage("Scheduler with name \"" + name + "\" not found!");
            return true;
        }

        // Kill animation scheduler and remove it from map
        DataPackAnimator.getInstance().schedulerHashMap.remove(name, scheduler);
        // The entry was removed with the two-argument form, which deletes it only while the name
        // still maps to this scheduler. Stop is then called on the removed scheduler.
        scheduler.stop();

        sender.sendMessage("Scheduler \"" + name + "\" successful killed!");
        return true;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        // The first argument is completed from each scheduler's own name field, not from the map
        // keys. Later arguments get no suggestions.
        if (args.length <= 1)  return DataPackAnimator.getInstance().schedulerHashMap.values().stream().map(modelScheduler -> modelScheduler.name).toList();
        return List.of();
    }
}
