/*
 * Handles the anim subcommand, which drives an existing scheduler's animation. After the instance
 * name is looked up in the scheduler map, the second argument selects startAnim, stopAnim or
 * loopAnim. The lookup happens before the action word is examined, so an unknown instance is
 * reported even when the action word is invalid.
 */
package me.foma.datapackanimator.commands;

import java.util.List;

import me.foma.datapackanimator.DataPackAnimator;
import me.foma.datapackanimator.datapack.ModelScheduler;

import org.bukkit.command.CommandSender;

public class StartAnimation implements SubCommand {
    @Override
    public String name() {
        return "anim";
    }

    @Override
    public String permission() {
        return "datapackmodels." + name();
    }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        // Both the instance name and the action word must be present before anything is looked up.
        if (args.length < 2) {
            sender.sendMessage("Not enough args! Use: /datapackmodels " + this.name() + " <instance_name> <command>");
            return true;
        }

        // Get instance by name, if not exist - error
        String name = args[0];
        ModelScheduler scheduler = DataPackAnimator.getInstance().schedulerHashMap.get(name);
        if (scheduler == null) {
            sender.sendMessage("Scheduler with name \"" + name + "\" not found!");
            return true;
        }

        // args[1] is "start", "stop" or "loop"
        switch (args[1]) {
            case "start" -> {
                // Start animation
                scheduler.startAnim();
                sender.sendMessage("Start animation for \"" + name + "\"");
            }
            case "stop" -> {
                // Stop animation
                scheduler.stopAnim();
                sender.sendMessage("Try to stop animation for \"" + name + "\"");
            }
            case "loop" -> {
                // Loop animation
                scheduler.loopAnim();
                sender.sendMessage("Start loop animation for \"" + name + "\"");
            }
            // Any other action word is ignored: no scheduler call is made, no message is sent, and
            // the method still returns true.
            default -> {}
        }

        return true;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        if (args.length <= 1)  return DataPackAnimator.getInstance().schedulerHashMap.values().stream().map(modelScheduler -> modelScheduler.name).toList();
        // The second argument completes to the three action words that the switch accepts.
        if (args.length <= 2)  return List.of("start", "stop", "loop");
        return List.of();
    }
}
