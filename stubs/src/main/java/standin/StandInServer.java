// Stand-in for a Paper server, in stubs/: no world, network or clients. It loads the plugin named
// by plugin.yml, ticks 20 times a second on one main thread, and takes players' actions as console
// lines between ticks (see the README).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDropItemEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerResourcePackStatusEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer implements Server, PluginManager, BukkitScheduler {
    private final File folder;
    private final PrintStream out;
    private final CommandSender console;
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<EventMethod> eventMethods = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final UUID worldId = UUID.randomUUID();
    private final World world = () -> worldId;
    private JavaPlugin plugin;
    private boolean enabled;
    private long currentTick;
    private int nextBlockX;

    /** folder is the server folder: the plugin's data folder is plugins/NAME/ under it. */
    public StandInServer(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        this.console = message -> out.println("console " + message.replaceAll("§.", ""));
    }

    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        StandInServer server = new StandInServer(new File(args.length > 0 ? args[0] : "."), out);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) lines.add(line);
            } catch (IOException ignored) {
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        server.start();
        reader.start();
        while (server.enabled) {
            long nextTick = System.currentTimeMillis() + 50L;
            server.tick();
            for (String line = lines.poll(); line != null && server.enabled; line = lines.poll()) {
                try {
                    server.handle(line);
                } catch (RuntimeException exception) {
                    out.println("Cannot do \"" + line + "\": " + exception);
                }
            }
            Thread.sleep(Math.max(0L, nextTick - System.currentTimeMillis()));
        }
    }

    /** Loads the plugin as the host does: plugin.yml from the classpath, then onEnable. */
    public void start() throws ReflectiveOperationException, IOException {
        Map<?, ?> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        Logger logger = Logger.getLogger(name);
        for (Handler handler : logger.getHandlers()) logger.removeHandler(handler);
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                out.println("[" + name + "] " + record.getLevel() + ": " + record.getMessage()
                    + (record.getThrown() == null ? "" : " " + record.getThrown()));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) description.get("commands")).entrySet()) {
            PluginCommand command = new PluginCommand();
            commands.put((String) entry.getKey(), command);
            Object aliases = entry.getValue() instanceof Map<?, ?> settings ? settings.get("aliases") : null;
            if (aliases instanceof List<?> list) list.forEach(alias -> commands.put((String) alias, command));
        }
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name), commands);
        enabled = true;
        try {
            plugin.onEnable();
        } catch (RuntimeException exception) {
            // As the host does: the error is logged and the plugin disabled.
            logger.log(Level.SEVERE, "Error occurred while enabling " + name, exception);
            disablePlugin(plugin);
        }
    }

    /** Disables the plugin; the main loop then ends. */
    public void stop() {
        disablePlugin(plugin);
    }

    /** Carries out one console line (see the README). */
    public void handle(String line) {
        String[] words = line.split(" ", -1);
        switch (words[0]) {
            case "" -> {
            }
            case "join" -> {
                StandInPlayer player = new StandInPlayer(words[1], out);
                if (players.putIfAbsent(player.getName(), player) != null) {
                    throw new IllegalArgumentException(player.getName() + " is online already");
                }
                fire(new PlayerJoinEvent(player));
            }
            case "quit" -> {
                StandInPlayer player = player(words[1]);
                fire(new PlayerQuitEvent(player));
                players.remove(player.getName());
                player.render();
            }
            case "tab" -> {
                PluginCommand command = command(words[2]);
                TabCompleter completer = command.getTabCompleter();
                List<String> completions = completer == null ? List.of()
                    : completer.onTabComplete(player(words[1]), command, words[2], Arrays.copyOfRange(words, 3, words.length));
                out.println(words[1] + " tab: " + String.join(" ", completions));
            }
            case "mine" -> mine(player(words[1]), material(words[2]), material(words[3]), Integer.parseInt(words[4]),
                words.length > 5 && words[5].equals("silk"));
            case "pack" -> fire(new PlayerResourcePackStatusEvent(player(words[1]),
                PlayerResourcePackStatusEvent.Status.valueOf(words[2].toUpperCase(Locale.ROOT))));
            case "stop" -> stop();
            default -> {
                if (words[0].startsWith("/")) {
                    dispatch(console, line.substring(1));
                } else if (words.length > 1 && words[1].startsWith("/")) {
                    dispatch(player(words[0]), line.substring(words[0].length() + 2));
                } else {
                    throw new IllegalArgumentException("unknown line; see the README for the console lines");
                }
            }
        }
        players.values().forEach(StandInPlayer::render);
    }

    /** One server tick: runs the tasks that are due. */
    public void tick() {
        currentTick++;
        tasks.removeIf(task -> task.cancelled);
        for (Task task : List.copyOf(tasks)) {
            if (task.cancelled || task.nextTick > currentTick) continue;
            if (task.period > 0L) {
                task.nextTick += task.period;
            } else {
                tasks.remove(task);
            }
            task.runnable.run();
        }
        players.values().forEach(StandInPlayer::render);
    }

    public StandInPlayer player(String name) {
        StandInPlayer player = players.get(name);
        if (player == null) throw new IllegalArgumentException("no player named " + name + " is online");
        return player;
    }

    private static Material material(String name) {
        return Material.valueOf(name.toUpperCase(Locale.ROOT));
    }

    private PluginCommand command(String label) {
        PluginCommand command = commands.get(label.toLowerCase(Locale.ROOT));
        if (command == null) throw new IllegalArgumentException("Unknown command /" + label);
        return command;
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" +");
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        // The boolean from onCommand is ignored, and no permission is checked. Paper sends the
        // command's usage text when onCommand returns false.
        command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** A break at a fresh place in the world, then its drops in the same tick. */
    private void mine(StandInPlayer player, Material block, Material drop, int amount, boolean silk) {
        player.mainHand = new ItemStack(Material.DIAMOND_PICKAXE, 1);
        if (silk) player.mainHand.addUnsafeEnchantment(Enchantment.SILK_TOUCH, 1);
        MinedBlock mined = new MinedBlock(block, world, nextBlockX++, 64, 0);
        fire(new BlockBreakEvent(mined, player));
        ItemStack dropped = new ItemStack(drop, amount);
        fire(new BlockDropItemEvent(mined, player, List.<Item>of(() -> dropped)));
    }

    /** Hands the event to every @EventHandler method that takes its type, in the order registered. */
    private void fire(Object event) {
        for (EventMethod handler : eventMethods) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException exception) {
                // Here an exception from a handler stops the event and reaches the console line.
                // Paper logs it as "Could not pass event" and goes on to the next handler.
                throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), exception.getCause());
            } catch (IllegalAccessException exception) {
                throw new IllegalStateException(exception);
            }
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                eventMethods.add(new EventMethod(listener, method));
            }
        }
    }

    @Override
    public void disablePlugin(Plugin target) {
        // The argument is ignored: whatever plugin is passed, the one loaded plugin is disabled,
        // and only once. Paper disables the plugin it is given.
        if (!enabled) return;
        enabled = false;
        plugin.onDisable();
    }

    @Override
    public BukkitTask runTask(Plugin owner, Runnable runnable) {
        return schedule(runnable, 1L, 0L);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin owner, Runnable runnable, long delay, long period) {
        return schedule(runnable, Math.max(1L, delay), period);
    }

    private BukkitTask schedule(Runnable runnable, long delay, long period) {
        Task task = new Task(runnable, currentTick + delay, period);
        tasks.add(task);
        return task;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    private record EventMethod(Listener listener, Method method) {
    }

    /** The accessors' names are those of Block and BlockState. */
    private record MinedBlock(Material getType, World getWorld, int getX, int getY, int getZ) implements Block, BlockState {
    }

    private static final class Task implements BukkitTask {
        private final Runnable runnable;
        private final long period;
        private long nextTick;
        private boolean cancelled;

        private Task(Runnable runnable, long nextTick, long period) {
            this.runnable = runnable;
            this.nextTick = nextTick;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }
}
