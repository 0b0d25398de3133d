/*
 * Handles the spawn subcommand for players only. It takes a model name and a new instance name,
 * refuses names already in the scheduler map, builds a scheduler with ModelScheduler.create,
 * registers it, then spawns it at the player's position. Non-player senders get a refusal message.
 * Tab completion lists the model names known to DataPackManager.
 */
package me.foma.datapackanimator.commands;

import java.util.List;

import me.foma.datapackanimator.DataPackAnimator;
import me.foma.datapackanimator.datapack.DataPackManager;
import me.foma.datapackanimator.datapack.ModelScheduler;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SpawnCommand implements SubCommand {
    @Override
    public String name() {
        return "spawn";
    }

    @Override
    public String permission() {
        return "datapackmodels." + name();
    }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        // The pattern variable binds the Player so its location can serve as the spawn point.
        if (sender instanceof Player player) {
            // Check is all args exist
            if (args.length < 2) {
                // Both the model name and the instance name are required.
                sender.sendMessage("Not enough args! Use: /datapackmodels " + this.name() + " <model_name> <instance_name>");
                return true;
            }

            // Instance name must not be taken yet
            String modelName = args[0];
            String name = args[1];
            // The duplicate check runs before create, so an existing instance under this name is
            // never replaced in the map.
            if (DataPackAnimator.getInstance().schedulerHashMap.containsKey(name)) {
                player.sendMessage("Animation with name \"" + name + "\" already created!");
                return true;
            }

            // Create animation object
            ModelScheduler scheduler = ModelScheduler.create(modelName, name);
            // create returns null when the model name is unknown, and in that case nothing is put
            // in the map.
            if (scheduler == null) {
                player.sendMessage("Model with name \"" + modelName + "\" not found!");
                return true;
            }

            // Add to hash map, spawn and notify
            DataPackAnimator.getInstance().schedulerHashMap.put(name, scheduler);
            scheduler.spawn(player.getLocation());
            player.sendMessage("Model \"" + modelName + "\" with scheduler \"" + name + "\" successful created!");

            return true;
        }
        sender.sendMessage("this command can use only player!");
        return true;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        // Only the first argument, the model name, gets suggestions; the instance name is free
        // text.
        if (args.length <= 1)  return DataPackManager.getNames();
        return List.of();
    }
}
