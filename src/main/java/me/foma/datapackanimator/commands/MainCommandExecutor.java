package me.foma.datapackanimator.commands;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;

/**
 * /datapackmodels: hands each subcommand the args after its keyword.
 */
public class MainCommandExecutor implements TabExecutor {
    // Keyed by keyword, in the order the usage line lists them
    private final Map<String, SubCommand> subCommands = new LinkedHashMap<>();

    public MainCommandExecutor() {
        for (SubCommand sub : List.of(new SpawnCommand(), new StartAnimation(), new ResetCommand(), new KillCommand(), new ReloadCommand())) {
            subCommands.put(sub.name(), sub);
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length < 1) {
            sender.sendMessage("Not enough args! Use: /datapackmodels <" + String.join("|", subCommands.keySet()) + ">");
            return true;
        }

        SubCommand sub = subCommands.get(args[0]);
        if (sub == null) {
            sender.sendMessage("Subcommand with name \"" + args[0] + "\" not found!");
            return true;
        }
        if (!sender.hasPermission(sub.permission())) {
            sender.sendMessage("You don't have permission \"" + sub.permission() + "\"!");
            return true;
        }
        return sub.execute(sender, Arrays.copyOfRange(args, 1, args.length));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        if (args.length <= 1) return List.copyOf(subCommands.keySet());
        SubCommand sub = subCommands.get(args[0]);
        if (sub == null) return List.of();
        return sub.tabComplete(sender, Arrays.copyOfRange(args, 1, args.length));
    }
}
