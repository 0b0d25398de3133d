// The stand-in server, not Paper: loads each jar in plugins/ by its plugin.yml, enables it, ticks
// the scheduler 20 times a second and takes commands from standard input until "stop". A line that
// starts with "/" is the player's command, any other the console's; one that ends with a Tab asks
// for completions. Tests drive the same server in their own JVM.
package standin;

import com.destroystokyo.paper.profile.PlayerProfile;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.StandInPluginLoader;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StandInServer implements Server, BukkitScheduler {
    private final PrintStream out;
    public int tick;
    public final StandInWorld world;
    public final StandInEntity.Human player;
    public final Console console = new Console();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();

    private final Handler logHandler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            print(record.getLevel() + " " + record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    public StandInServer(PrintStream out) {
        this.out = out;
        world = new StandInWorld(this, "world");
        player = new StandInEntity.Human(this, new Location(world, 0.5, 64, 0.5, 45, 10));
        Bukkit.setServer(this);
    }

    public void print(String line) {
        out.println("[tick " + tick + "] " + line);
    }

    // Loads the plugin whose plugin.yml the loader holds, with its data folder in pluginsFolder,
    // then enables it.
    public JavaPlugin load(ClassLoader loader, File pluginsFolder) throws IOException, ReflectiveOperationException {
        // Each plugin is enabled as soon as it loads, in folder listing order, with no depend or
        // softdepend sorting. Paper loads every plugin first, orders them by dependency and then
        // enables them.
        JavaPlugin plugin = StandInPluginLoader.load(loader, pluginsFolder, logHandler);
        plugin.onEnable();
        plugins.add(plugin);
        return plugin;
    }

    public void disable() {
        // Plugins are disabled in load order, and their timer tasks stay queued. Paper disables in
        // reverse load order and cancels a disabled plugin's tasks.
        for (JavaPlugin plugin : plugins) plugin.onDisable();
        plugins.clear();
    }

    // Runs a command line without its "/", as Paper does: the first word names the command.
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        PluginCommand command = find(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    // The completions for the last word of a command line without its "/".
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        PluginCommand command = find(parts[0]);
        // A line with no space yet gets no command names, unlike Paper, which completes the
        // command label itself.
        if (command == null || parts.length == 1) return List.of();
        return command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    private PluginCommand find(String label) {
        for (JavaPlugin plugin : plugins) {
            PluginCommand command = plugin.getCommand(label.toLowerCase(Locale.ROOT));
            if (command != null) return command;
        }
        return null;
    }

    // One typed line.
    public void input(String line) {
        boolean complete = line.endsWith("\t");
        String text = complete ? line.substring(0, line.length() - 1) : line;
        CommandSender sender = console;
        if (text.startsWith("/")) {
            sender = player;
            text = text.substring(1);
        }
        try {
            if (complete) print("completions: " + String.join(" ", tabComplete(sender, text)));
            else if (!text.isBlank()) dispatch(sender, text);
        } catch (RuntimeException e) {
            print("command \"" + text + "\" threw " + e);
            e.printStackTrace(out);
        }
    }

    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            tick++;
            for (Task task : List.copyOf(tasks)) {
                if (task.cancelled || task.nextRun > tick) continue;
                // A period of 0 or less repeats every tick here. On Paper, 0 becomes 1, but a
                // period below -1 becomes a single run that does not repeat.
                task.nextRun = tick + Math.max(1, task.period);
                try {
                    task.runnable.run();
                } catch (RuntimeException e) {
                    print("a task threw " + e);
                    e.printStackTrace(out);
                }
            }
            tasks.removeIf(task -> task.cancelled);
        }
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) {
        // As on Paper, a delay of 0 runs the task at the next tick.
        Task task = new Task(runnable, tick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    @Override
    public World getWorld(String name) {
        // The name must match exactly here, while Paper looks worlds up by their lower-cased name.
        return world.getName().equals(name) ? world : null;
    }

    @Override
    public PlayerProfile createProfile(UUID uuid, String name) {
        return new StandInItems.Profile(uuid, name);
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    private static final class Task implements BukkitTask {
        final Runnable runnable;
        final long period;
        long nextRun;
        boolean cancelled;

        Task(Runnable runnable, long nextRun, long period) {
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    // The server's console, which holds every permission.
    public final class Console implements CommandSender {
        public final List<String> messages = new ArrayList<>();

        @Override
        public void sendMessage(String message) {
            messages.add(message);
            print("to console: " + message);
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer server = new StandInServer(System.out);
        File pluginsFolder = new File("plugins");
        pluginsFolder.mkdirs();
        File[] jars = pluginsFolder.listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            try {
                server.load(new URLClassLoader(new URL[]{jar.toURI().toURL()}, StandInServer.class.getClassLoader()), pluginsFolder);
            } catch (Exception | LinkageError e) {
                server.print("could not load " + jar.getName() + ": " + e);
                e.printStackTrace(System.out);
            }
        }

        // Lines are read on their own thread and run on the tick thread, as Paper runs commands.
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException ignored) {
                // the end of input stops the server below
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();

        long next = System.nanoTime();
        while (true) {
            for (String line; (line = lines.poll()) != null; ) {
                if (line.equals("stop")) {
                    server.disable();
                    System.exit(0);
                }
                server.input(line);
            }
            server.tick(1);
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
        }
    }
}
