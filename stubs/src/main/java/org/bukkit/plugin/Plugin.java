// Stand-in for Paper's org.bukkit.plugin.Plugin.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.command.TabExecutor;

/**
 * Declares only two of Paper's Plugin methods.
 */
public interface Plugin extends TabExecutor {
    File getDataFolder();

    Logger getLogger();
}
