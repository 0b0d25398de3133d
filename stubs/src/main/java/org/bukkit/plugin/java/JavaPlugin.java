// Stand-in for Paper's org.bukkit.plugin.java.JavaPlugin. StandInPluginLoader sets it up, as Paper's
// plugin class loader does.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

/**
 * There is no constructor check: Paper's JavaPlugin throws unless its plugin class loader loaded
 * the class. Here any loader works, and init supplies the folder, logger and commands.
 */
public abstract class JavaPlugin implements Plugin {
    private File dataFolder;
    private Logger logger;
    private final Map<String, PluginCommand> commands = new HashMap<>();

    void init(File dataFolder, Logger logger, Iterable<String> commandNames) {
        this.dataFolder = dataFolder;
        this.logger = logger;
        for (String name : commandNames) commands.put(name, new PluginCommand(name, this));
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public File getDataFolder() {
        return dataFolder;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    // Null unless plugin.yml declares the command.
    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return null;
    }
}
