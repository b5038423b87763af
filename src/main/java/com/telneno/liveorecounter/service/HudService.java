/*
 * Draws each online player's HUD on a repeating task. The action bar shows either challenge
 * progress or, failing that, the count of the player's selected ore, and a boss bar mirrors
 * challenge progress. Boss bars are created lazily and kept per player in a map until they are
 * hidden. start launches the task, while stop cancels it and removes every tracked bar. milestone
 * sends chat and sound announcements, then redraws at once.
 */
package com.telneno.liveorecounter.service;

import com.telneno.liveorecounter.LiveOreCounterPlugin;
import com.telneno.liveorecounter.data.ChallengeData;
import com.telneno.liveorecounter.data.PlayerDataRepository;
import com.telneno.liveorecounter.model.ChallengeStatus;
import com.telneno.liveorecounter.model.OreType;

import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public final class HudService {
    private static final String WHITE = "§f";
    private static final String YELLOW = "§e";

    private final LiveOreCounterPlugin plugin;
    private final PlayerDataRepository repository;
    private final GoalService goals;
    /**
     * One bar per player UUID; hideBossBar removes the entry, so the next update creates a new
     * bar.
     */
    private final Map<UUID, BossBar> bossBars = new HashMap<>();
    private BukkitTask ticker;

    public HudService(LiveOreCounterPlugin plugin, PlayerDataRepository repository, GoalService goals) {
        this.plugin = plugin;
        this.repository = repository;
        this.goals = goals;
    }

    public void start() {
        // Refresh period in ticks comes from config, with a default of 20 and a floor of 10; the
        // first run comes 10 ticks after start.
        long interval = Math.max(10L, plugin.getConfig().getLong("hud.refresh-ticks", 20L));
        ticker = plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
            for (Player player : plugin.getServer().getOnlinePlayers()) {
                // Exceptions are caught per player, so an error for one player does not skip the
                // rest of this pass.
                try {
                    refresh(player);
                } catch (Throwable ex) {
                    plugin.getLogger().warning("HUD refresh failed for " + player.getUniqueId() + ": " + ex);
                }
            }
        }, 10L, interval);
    }

    /**
     * If start never ran, the ticker is null and only the bars are removed. Clearing the map also
     * drops entries for players who went offline.
     */
    public void stop() {
        if (ticker != null) ticker.cancel();
        for (Player player : plugin.getServer().getOnlinePlayers()) hideBossBar(player);
        bossBars.clear();
    }

    public void refresh(Player player) {
        UUID uuid = player.getUniqueId();
        // With the HUD turned off, the action bar is blanked and the boss bar removed.
        if (!repository.hudVisible(uuid)) {
            player.sendActionBar("");
            hideBossBar(player);
            return;
        }

        ChallengeData goal = goals.challenge(uuid);
        // Previews and hidden goals fall back to the plain ore counter; active, paused and
        // completed goals show their progress.
        if (goal.hasChallenge() && !goal.hidden && (goal.status == ChallengeStatus.ACTIVE
                || goal.status == ChallengeStatus.PAUSED || goal.status == ChallengeStatus.COMPLETED)) {
            player.sendActionBar(goalText(player, goal));
            updateBossBar(player, goal);
        } else {
            hideBossBar(player);
            OreType ore = repository.selectedOre(uuid);
            player.sendActionBar(counterText(player, ore, repository.getCount(uuid, ore)));
        }
    }

    public String counterText(Player player, OreType ore, long count) {
        return WHITE + iconOrName(player, ore) + " " + format(count);
    }

    public String goalText(Player player, ChallengeData goal) {
        String value = " " + format(goal.progress) + " / " + format(goal.target);
        // Produces, for example, "§f<icon>§f 1,234 / 10,000", followed by a yellow PAUSED tag
        // while the goal is paused.
        if (goal.status == ChallengeStatus.PAUSED) value += "  " + YELLOW + "PAUSED";
        return WHITE + iconOrName(player, goal.ore) + WHITE + value;
    }

    private String iconOrName(Player player, OreType ore) {
        // Players with the icon resource pack see the one-character glyph; all others get the
        // display name.
        if (plugin.hasIconResourcePack(player)) return ore.glyph();
        return displayName(ore);
    }

    private void updateBossBar(Player player, ChallengeData goal) {
        // Controlled by the config switch hud.bossbar-enabled, on by default; when it is off, any
        // existing bar is removed.
        if (!plugin.getConfig().getBoolean("hud.bossbar-enabled", true)) {
            hideBossBar(player);
            return;
        }
        // The fraction is clamped to 0..1 because Bukkit's setProgress rejects values outside that
        // range; 2,500 of 10,000 → 0.25.
        double progress = goal.target <= 0L ? 0.0 : Math.max(0.0, Math.min(1.0,
            (double) goal.progress / goal.target));
        BossBar bar = bossBars.get(player.getUniqueId());
        String title = goalText(player, goal);
        // The first update creates the bar and attaches the player; later updates only change the
        // title and progress.
        if (bar == null) {
            bar = Bukkit.createBossBar(title, BarColor.BLUE, BarStyle.SOLID);
            bossBars.put(player.getUniqueId(), bar);
            bar.addPlayer(player);
        } else {
            bar.setTitle(title);
        }
        bar.setProgress(progress);
    }

    public void hideBossBar(Player player) {
        BossBar bar = bossBars.remove(player.getUniqueId());
        if (bar != null) bar.removePlayer(player);
    }

    public void milestone(Player player, ChallengeData goal, int percent) {
        // A value of 100 or more gives the completion announcement with elapsed time; lower values
        // announce the percent reached.
        if (percent >= 100) {
            player.sendMessage("§b§lCHALLENGE COMPLETE! §f" + format(goal.target) + " "
                + displayName(goal.ore) + " §7• "
                + GoalService.formatDuration(goals.elapsedMillis(player.getUniqueId())));
            player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1f);
        } else {
            player.sendMessage("§b§l" + percent + "% COMPLETE §7— §f"
                + format(goal.progress) + " / " + format(goal.target) + " " + displayName(goal.ore));
            player.playSound(player.getLocation(), Sound.BLOCK_AMETHYST_BLOCK_CHIME, 0.8f, 1.15f);
        }
        // Redraws immediately instead of waiting for the next run of the task.
        refresh(player);
    }

    /**
     * Uses US digit grouping, for example 1234567 → "1,234,567".
     */
    public static String format(long value) {
        return String.format(Locale.US, "%,d", value);
    }

    /**
     * Title-cases the id word by word: "ancient_debris" → "Ancient Debris".
     */
    public static String displayName(OreType ore) {
        String[] parts = ore.id().replace('_', ' ').split(" ");
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (builder.length() > 0) builder.append(' ');
            builder.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return builder.toString();
    }
}
