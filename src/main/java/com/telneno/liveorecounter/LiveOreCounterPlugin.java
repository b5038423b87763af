/*
 * Offers players a custom icon resource pack and wires the ore-counter plugin together when the
 * server enables it. onEnable builds one PlayerDataRepository, then the GoalService and HudService
 * that use it, and hands those same instances to both listeners and to the /or command handler
 * before starting the HUD. Icon-pack state is kept per player in an in-memory set. The pack is
 * offered on join and on /loadpack, the set is updated from client status events, and other code
 * reads it through hasIconResourcePack. On disable the HUD is stopped before the repository is
 * closed.
 */
package com.telneno.liveorecounter;

import com.telneno.liveorecounter.command.OreCommand;
import com.telneno.liveorecounter.data.PlayerDataRepository;
import com.telneno.liveorecounter.listener.OreMinerListener;
import com.telneno.liveorecounter.listener.SessionListener;
import com.telneno.liveorecounter.service.GoalService;
import com.telneno.liveorecounter.service.HudService;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerResourcePackStatusEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class LiveOreCounterPlugin extends JavaPlugin implements Listener {
    private static final String RESOURCE_PACK_URL = "https://download.mc-packs.net/pack/f9501336cef6a48f486252ca65fe7ab8135992b2.zip";
    private static final String RESOURCE_PACK_SHA1 = "f9501336cef6a48f486252ca65fe7ab8135992b2";
    private static final String RESOURCE_PACK_PROMPT = "This server uses custom Live Ore Counter icons! Click Yes to view them properly.";

    /**
     * UUIDs of players whose client reported a successful pack load since the pack was last
     * offered to them. It is held only in memory and is emptied on quit and on disable.
     */
    private final Set<UUID> iconPackLoaded = new HashSet<>();

    private PlayerDataRepository repository;
    private GoalService goals;
    private HudService hud;
    /**
     * Raw 20-byte SHA-1 derived from RESOURCE_PACK_SHA1 once at enable and reused for every offer.
     */
    private byte[] resourcePackHash;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // A failure to create the folder is only logged here and does not stop enabling.
        if (!getDataFolder().exists() && !getDataFolder().mkdirs()) {
            getLogger().warning("Could not create plugin data folder yet; the repository will retry on save.");
        }
        // If parsing fails the plugin disables itself and returns before any service, listener or
        // command exists. This leaves repository and hud null, which is why onDisable checks them.
        try {
            this.resourcePackHash = hexToBytes(RESOURCE_PACK_SHA1);
        } catch (IllegalArgumentException exception) {
            getLogger().severe("Invalid bundled resource-pack SHA-1: " + exception.getMessage());
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        repository = new PlayerDataRepository(getDataFolder());
        goals = new GoalService(repository);
        hud = new HudService(this, repository, goals);

        // Both listeners and the command handler share the same repository, goals and hud
        // instances, so state changed by one is seen by the others.
        getServer().getPluginManager().registerEvents(new OreMinerListener(this, repository, goals, hud), this);
        getServer().getPluginManager().registerEvents(new SessionListener(goals, hud), this);
        getServer().getPluginManager().registerEvents(this, this);

        OreCommand commands = new OreCommand(repository, goals, hud);
        PluginCommand oreCommand = getCommand("or");
        // Throwing here aborts enabling when the command is not declared.
        if (oreCommand == null) {
            throw new IllegalStateException("Command 'or' is missing from plugin.yml");
        }
        oreCommand.setExecutor(commands);
        oreCommand.setTabCompleter(commands);

        PluginCommand loadPackCommand = getCommand("loadpack");
        if (loadPackCommand == null) {
            throw new IllegalStateException("Command 'loadpack' is missing from plugin.yml");
        }
        // Always returns true, so the platform never prints a usage message for /loadpack.
        loadPackCommand.setExecutor((sender, command, label, args) -> {
            if (sender instanceof Player player) {
                sendIconResourcePack(player);
                player.sendMessage("§8[§bLive Ore Counter§8] §fResource-pack prompt sent again.");
            } else {
                sender.sendMessage("Live Ore Counter: /loadpack can only be used in-game.");
            }
            return true;
        });

        // Started last, after every listener and command is in place.
        hud.start();
        getLogger().info("Live Ore Counter Paper 1.0.0-beta.5 enabled. Custom icon resource pack will be offered automatically.");
    }

    @Override
    public void onDisable() {
        // The HUD is stopped first so it no longer reads the repository while it is being closed.
        if (hud != null) {
            hud.stop();
        }
        if (repository != null) {
            repository.close();
        }
        iconPackLoaded.clear();
        getLogger().info("Live Ore Counter disabled; player data saved.");
    }

    @EventHandler
    public void onResourcePackJoin(PlayerJoinEvent event) {
        sendIconResourcePack(event.getPlayer());
    }

    @EventHandler
    public void onResourcePackStatus(PlayerResourcePackStatusEvent event) {
        Player player = event.getPlayer();
        // The status is compared by its enum constant name. Any status other than the ones handled
        // below, such as an intermediate download step, leaves the set and the HUD unchanged.
        String status = event.getStatus().name();
        if ("SUCCESSFULLY_LOADED".equals(status)) {
            iconPackLoaded.add(player.getUniqueId());
            if (hud != null) hud.refresh(player);
            player.sendMessage("§8[§bLive Ore Counter§8] §aCustom ore icons loaded.");
        } else if ("DECLINED".equals(status)) {
            iconPackLoaded.remove(player.getUniqueId());
            if (hud != null) hud.refresh(player);
            player.sendMessage("§8[§bLive Ore Counter§8] §eResource pack declined. §fUse §b/loadpack §for §b/icons §fto show the prompt again.");
        } else if (status.startsWith("FAILED") || "DISCARDED".equals(status)) {
            iconPackLoaded.remove(player.getUniqueId());
            if (hud != null) hud.refresh(player);
            player.sendMessage("§8[§bLive Ore Counter§8] §cThe icon pack could not be loaded. §fUse §b/loadpack §fto retry.");
            getLogger().warning("Resource pack status for " + player.getName() + ": " + status);
        }
    }

    @EventHandler
    public void onResourcePackQuit(PlayerQuitEvent event) {
        iconPackLoaded.remove(event.getPlayer().getUniqueId());
    }

    public boolean hasIconResourcePack(Player player) {
        return iconPackLoaded.contains(player.getUniqueId());
    }

    public void sendIconResourcePack(Player player) {
        // Clearing first means hasIconResourcePack stays false after each new offer until the
        // client sends a fresh SUCCESSFULLY_LOADED status.
        iconPackLoaded.remove(player.getUniqueId());
        try {
            // The final false marks the pack as optional. Only IllegalArgumentException is caught
            // and reported to the player.
            player.setResourcePack(RESOURCE_PACK_URL, resourcePackHash, RESOURCE_PACK_PROMPT, false);
        } catch (IllegalArgumentException exception) {
            getLogger().warning("Could not send icon resource pack to " + player.getName() + ": " + exception.getMessage());
            player.sendMessage("§8[§bLive Ore Counter§8] §cUnable to send the icon resource pack.");
        }
    }

    private static byte[] hexToBytes(String hex) {
        // Exactly 40 hex characters are required, two per byte, giving the 20-byte result.
        if (hex == null || hex.length() != 40) {
            throw new IllegalArgumentException("SHA-1 must contain exactly 40 hexadecimal characters.");
        }
        byte[] result = new byte[20];
        for (int i = 0; i < hex.length(); i += 2) {
            int high = Character.digit(hex.charAt(i), 16);
            int low = Character.digit(hex.charAt(i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("SHA-1 contains a non-hexadecimal character.");
            }
            // The two digits form one byte, high nibble first. For example "ab" gives high 10 and
            // low 11, so (10 << 4) | 11 = 171, which the cast stores as -85.
            result[i / 2] = (byte) ((high << 4) | low);
        }
        return result;
    }
}
