package me.foma.datapackanimator.commands;

import java.util.List;

import org.bukkit.command.CommandSender;

/**
 * One /datapackmodels subcommand; args start after the subcommand keyword.
 */
public interface SubCommand {
    // Command keyword
    String name();
    // Permission require to run this command
    String permission();
    // Execute function
    boolean execute(CommandSender sender, String[] args);
    // Tab completer function
    List<String> tabComplete(CommandSender sender, String[] args);
}
