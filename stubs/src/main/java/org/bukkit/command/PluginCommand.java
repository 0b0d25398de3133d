// Stand-in for Paper's org.bukkit.command.PluginCommand: a command that plugin.yml declares.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private CommandExecutor executor;

    // Paper's constructor is protected; the stand-in's plugin loader lives in another package.
    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.executor = owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        return executor.onCommand(sender, this, commandLabel, args);
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        List<String> completions = executor instanceof TabCompleter completer ? completer.onTabComplete(sender, this, alias, args) : null;
        // Paper offers online players' names here; the stand-in offers nothing.
        return completions == null ? List.of() : completions;
    }
}
