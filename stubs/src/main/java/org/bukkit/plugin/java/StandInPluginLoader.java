// Part of the stand-in server, not of Paper's API: makes a plugin from the plugin.yml its class
// loader holds, as Paper does: its main class, its data folder plugins/<name>/, its commands.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.yaml.snakeyaml.Yaml;

public final class StandInPluginLoader {
    private StandInPluginLoader() {
    }

    public static JavaPlugin load(ClassLoader loader, File pluginsFolder, Handler logHandler) throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IOException("no plugin.yml");
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        Class<?> main = Class.forName((String) description.get("main"), true, loader);
        JavaPlugin plugin = (JavaPlugin) main.getDeclaredConstructor().newInstance();

        // Paper's plugin logger puts the plugin's name before each message.
        Logger logger = new Logger(name, null) {
            @Override
            public void log(LogRecord record) {
                record.setMessage("[" + name + "] " + record.getMessage());
                super.log(record);
            }
        };
        logger.setUseParentHandlers(false);
        logger.addHandler(logHandler);

        @SuppressWarnings("unchecked")
        Map<String, Object> commands = (Map<String, Object>) description.getOrDefault("commands", Map.of());
        plugin.init(new File(pluginsFolder, name), logger, commands.keySet());
        return plugin;
    }
}
