// Stand-in for the Paper API, in stubs/: only the members that the plugin calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private Logger logger;
    private File dataFolder;
    private Map<String, PluginCommand> commands;
    private FileConfiguration config;

    /** Called by the server that loads the plugin, before onEnable. */
    public final void init(Server server, String name, File dataFolder, Map<String, PluginCommand> commands) {
        this.server = server;
        this.logger = Logger.getLogger(name);
        this.dataFolder = dataFolder;
        this.commands = commands;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /** Copies the jar's config.yml into the data folder unless one is there already. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            dataFolder.mkdirs();
            Files.copy(in, file.toPath());
        } catch (IOException exception) {
            logger.severe("Could not save config.yml: " + exception);
        }
    }

    /** Reads config.yml from the data folder once; a missing file gives an empty configuration. */
    public FileConfiguration getConfig() {
        if (config == null) {
            Map<?, ?> root = Map.of();
            File file = new File(dataFolder, "config.yml");
            if (file.exists()) {
                try (Reader reader = Files.newBufferedReader(file.toPath())) {
                    if (new Yaml().load(reader) instanceof Map<?, ?> loaded) root = loaded;
                } catch (IOException exception) {
                    logger.severe("Could not read config.yml: " + exception);
                }
            }
            config = new FileConfiguration(root);
        }
        return config;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    public Server getServer() {
        return server;
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }
}
