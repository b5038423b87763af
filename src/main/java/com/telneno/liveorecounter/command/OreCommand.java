/*
 * Handles the /or command and its tab completion for in-game players. execute routes on the first
 * argument, and goal subcommands are routed again by goal() after the leading "goal" word is
 * dropped. Each action reads or changes state through GoalService or PlayerDataRepository, then
 * calls hud.refresh so the player's display matches. A challenge moves from a preview (custom, or
 * generated by difficulty and rerollable) to accept, then pause, resume or off, and finally
 * abandon. Abandon needs a second, confirming call within 30 seconds, tracked in
 * abandonConfirmUntil. Any Throwable raised while handling a command is caught in onCommand,
 * logged with a reference and reported to the sender.
 */
package com.telneno.liveorecounter.command;

import com.telneno.liveorecounter.data.ChallengeData;
import com.telneno.liveorecounter.data.PlayerDataRepository;
import com.telneno.liveorecounter.model.ChallengeMode;
import com.telneno.liveorecounter.model.ChallengeStatus;
import com.telneno.liveorecounter.model.Difficulty;
import com.telneno.liveorecounter.model.OreType;
import com.telneno.liveorecounter.service.GoalService;
import com.telneno.liveorecounter.service.HudService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public final class OreCommand implements CommandExecutor, TabCompleter {
    private static final String PREFIX = "§8[§bLive Ore Counter§8] §r";
    private static final Logger LOGGER = Logger.getLogger("LiveOreCounter");

    private final PlayerDataRepository repository;
    private final GoalService goals;
    private final HudService hud;
    /**
     * Maps each player to the epoch-millisecond deadline of a pending abandon confirmation. An
     * entry is written by the first abandon call and removed only after a confirmed abandon.
     */
    private final Map<UUID, Long> abandonConfirmUntil = new HashMap<>();

    public OreCommand(PlayerDataRepository repository, GoalService goals, HudService hud) {
        this.repository = repository;
        this.goals = goals;
        this.hud = hud;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        try {
            return execute(sender, args);
        } catch (Throwable throwable) {
            // The reference is the current time in milliseconds as upper-case hex. The same text
            // goes into the log and the chat message so the console entry can be matched.
            String reference = Long.toHexString(System.currentTimeMillis()).toUpperCase(Locale.ROOT);
            LOGGER.log(Level.SEVERE, "Command /" + label + " failed [ref " + reference + "]", throwable);
            sender.sendMessage(PREFIX + "§cCommand failed. Error ref: §f" + reference + "§c. Check the server console.");
            // Returning true tells the platform the command was handled, so no usage text is
            // printed on top of the error message.
            return true;
        }
    }

    private boolean execute(CommandSender sender, String[] args) {
        // Console and other non-player senders are turned away, because every action below needs a
        // player UUID.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Live Ore Counter player commands can only be used in-game.");
            return true;
        }
        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            help(player);
            return true;
        }
        // Lower-casing with Locale.ROOT makes matching case-insensitive regardless of the server's
        // default locale.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "set" -> setOre(player, args);
            case "reset" -> reset(player);
            case "show" -> setVisible(player, true);
            case "hide" -> setVisible(player, false);
            case "stats" -> stats(player);
            // Dropping the first word means goal() sees its own subcommand at index 0. For example
            // "/or goal custom diamond 64" gives it [custom, diamond, 64], and a bare "/or goal"
            // gives an empty array, which leads to goalHelp.
            case "goal" -> goal(player, Arrays.copyOfRange(args, 1, args.length));
            case "pause" -> pause(player);
            case "resume" -> resume(player);
            default -> help(player);
        }
        return true;
    }

    private void setOre(Player player, String[] args) {
        if (args.length < 2) {
            msg(player, "§cUsage: §7/or set <ore>");
            return;
        }
        ChallengeData data = goals.challenge(player.getUniqueId());
        // Switching ore is refused while a challenge is ACTIVE or PAUSED, because accept and
        // resume set the selected ore to the challenge ore. A preview does not block switching.
        if (data.status == ChallengeStatus.ACTIVE || data.status == ChallengeStatus.PAUSED) {
            msg(player, "§eYou have an active challenge. §7Finish or abandon it before switching ores.");
            return;
        }
        OreType ore = OreType.fromId(args[1]).orElse(null);
        if (ore == null) {
            msg(player, "§cUnknown ore. §7Try /or set diamond");
            return;
        }
        repository.selectedOre(player.getUniqueId(), ore);
        msg(player, "§fNow tracking " + HudService.displayName(ore) + ".");
        hud.refresh(player);
    }

    private void reset(Player player) {
        UUID id = player.getUniqueId();
        OreType ore = repository.selectedOre(id);
        // Only the lifetime count of the currently selected ore is zeroed. Challenge progress is
        // stored separately in ChallengeData and is untouched.
        repository.setCount(id, ore, 0L);
        msg(player, "§fReset lifetime counter for " + HudService.displayName(ore) + ". §7Challenge progress is unchanged.");
        hud.refresh(player);
    }

    private void setVisible(Player player, boolean visible) {
        repository.hudVisible(player.getUniqueId(), visible);
        msg(player, visible ? "§fOre HUD shown." : "§7Ore HUD hidden.");
        hud.refresh(player);
    }

    private void stats(Player player) {
        UUID id = player.getUniqueId();
        msg(player, "§b§lORE STATISTICS");
        // Lists every ore type in enum order, including ores with a count of zero.
        for (OreType ore : OreType.values()) {
            player.sendMessage("§7• " + HudService.displayName(ore) + ": §f" + HudService.format(repository.getCount(id, ore)));
        }
    }

    private void goal(Player player, String[] args) {
        if (args.length == 0) {
            goalHelp(player);
            return;
        }
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "mode" -> {
                // "mode" only accepts the single value youtuber, which shows the difficulty
                // chooser. Anything else shows the usage line.
                if (args.length >= 2 && args[1].equalsIgnoreCase("youtuber")) {
                    difficultyChooser(player);
                } else {
                    msg(player, "§cUsage: §7/or goal mode youtuber");
                }
            }
            case "youtuber" -> youtuber(player, args);
            case "custom" -> custom(player, args);
            case "accept" -> accept(player);
            case "reroll" -> reroll(player);
            case "status" -> status(player);
            case "pause" -> pause(player);
            case "resume" -> resume(player);
            case "off" -> off(player);
            case "abandon" -> abandon(player, args);
            default -> goalHelp(player);
        }
    }

    private void difficultyChooser(Player player) {
        msg(player, "§b§lChoose YouTuber Challenge Difficulty");
        player.sendMessage("§a/or goal youtuber hard");
        player.sendMessage("§6/or goal youtuber extreme");
        player.sendMessage("§c/or goal youtuber insane");
        player.sendMessage("§7Optional: add an ore after the difficulty.");
    }

    private void youtuber(Player player, String[] args) {
        if (args.length < 2) {
            difficultyChooser(player);
            return;
        }
        Difficulty difficulty = Difficulty.from(args[1]).orElse(null);
        if (difficulty == null) {
            msg(player, "§cDifficulty must be hard, extreme, or insane.");
            return;
        }
        // Stays null when no ore argument is given, and previewYoutuber then receives null.
        OreType chosenOre = null;
        if (args.length >= 3) {
            chosenOre = OreType.fromId(args[2]).orElse(null);
            if (chosenOre == null) {
                msg(player, "§cUnknown ore: §f" + args[2]);
                return;
            }
            // With HARD difficulty an explicit EMERALD or ANCIENT_DEBRIS is rejected before any
            // preview is created.
            if (difficulty == Difficulty.HARD && (chosenOre == OreType.EMERALD || chosenOre == OreType.ANCIENT_DEBRIS)) {
                msg(player, "§eRare ores are only available in Extreme or Insane YouTuber mode. §7Use custom mode for an exact target.");
                return;
            }
        }
        preview(player, goals.previewYoutuber(player.getUniqueId(), difficulty, chosenOre));
    }

    private void custom(Player player, String[] args) {
        if (args.length < 3) {
            msg(player, "§cUsage: §7/or goal custom <ore> <number>");
            return;
        }
        OreType ore = OreType.fromId(args[1]).orElse(null);
        if (ore == null) {
            msg(player, "§cUnknown ore.");
            return;
        }
        long target;
        try {
            // Commas are stripped first, so "1,000" parses as 1000. Decimals and other text fail
            // to parse, while negative numbers parse and are then rejected by the range check
            // below.
            target = Long.parseLong(args[2].replace(",", ""));
        } catch (NumberFormatException exception) {
            msg(player, "§cTarget must be a whole number.");
            return;
        }
        if (target < 1L || target > 1_000_000_000L) {
            msg(player, "§cTarget must be between 1 and 1,000,000,000.");
            return;
        }
        preview(player, goals.previewCustom(player.getUniqueId(), ore, target));
    }

    private void preview(Player player, ChallengeData data) {
        // Custom previews show just CUSTOM. Other previews show the difficulty name, and only they
        // get the reroll line.
        String mode = data.mode == ChallengeMode.CUSTOM ? "CUSTOM" : data.difficulty.name();
        msg(player, "§b§lNEW CHALLENGE");
        player.sendMessage("§fMine §b" + HudService.format(data.target) + " §f" + HudService.displayName(data.ore));
        player.sendMessage("§7Difficulty: §f" + mode);
        player.sendMessage("§a/or goal accept §7- start from 0");
        if (data.mode == ChallengeMode.YOUTUBER) {
            player.sendMessage("§e/or goal reroll §7- " + data.rerollsRemaining + " rerolls remaining");
        }
    }

    private void reroll(Player player) {
        // A null result means no reroll was possible, and the player is told so instead of seeing
        // a preview.
        ChallengeData data = goals.reroll(player.getUniqueId());
        if (data == null) {
            msg(player, "§cNo reroll available. §7You need a YouTuber challenge preview with rerolls remaining.");
            return;
        }
        preview(player, data);
    }

    private void accept(Player player) {
        UUID id = player.getUniqueId();
        // The challenge is read before accept is called, so the message and the selected ore use
        // the previewed ore and target.
        ChallengeData before = goals.challenge(id);
        if (goals.accept(id)) {
            // Pointing the selected ore at the challenge ore makes the lifetime counter track the
            // same ore as the challenge.
            repository.selectedOre(id, before.ore);
            msg(player, "§fChallenge started! Mine " + HudService.format(before.target) + " " + HudService.displayName(before.ore) + ".");
            hud.refresh(player);
        } else {
            msg(player, "§cThere is no challenge preview to accept.");
        }
    }

    private void pause(Player player) {
        if (goals.pause(player.getUniqueId())) {
            msg(player, "§eChallenge paused. §7The timer and challenge progress are paused.");
            hud.refresh(player);
        } else {
            msg(player, "§7No running challenge to pause.");
        }
    }

    private void resume(Player player) {
        UUID id = player.getUniqueId();
        if (goals.resume(id)) {
            ChallengeData data = goals.challenge(id);
            // Resuming sets the selected ore back to the challenge ore, in the same way accept
            // does.
            repository.selectedOre(id, data.ore);
            msg(player, "§fChallenge resumed.");
            hud.refresh(player);
        } else {
            msg(player, "§7No paused challenge to resume.");
        }
    }

    private void off(Player player) {
        if (goals.off(player.getUniqueId())) {
            msg(player, "§eGoal display disabled and challenge paused. §7Use /or resume to continue.");
            hud.refresh(player);
        } else {
            msg(player, "§7No challenge is active.");
        }
    }

    private void abandon(Player player, String[] args) {
        UUID id = player.getUniqueId();
        if (!goals.challenge(id).hasChallenge()) {
            msg(player, "§7No challenge to abandon.");
            return;
        }
        // The abandon only goes ahead when "confirm" is given and the stored deadline has not
        // passed. A missing entry defaults to 0, which always counts as expired. Any other case
        // arms a new 30-second window. For example, arming at t=1000 sets the deadline to 31000: a
        // confirm at 20000 abandons, while a confirm at 40000 just arms again.
        if (args.length < 2 || !args[1].equalsIgnoreCase("confirm") || abandonConfirmUntil.getOrDefault(id, 0L) < System.currentTimeMillis()) {
            abandonConfirmUntil.put(id, System.currentTimeMillis() + 30_000L);
            msg(player, "§eAbandon the current challenge? §c/or goal abandon confirm §7(30 seconds)");
            return;
        }
        goals.abandon(id);
        abandonConfirmUntil.remove(id);
        hud.refresh(player);
        msg(player, "§cChallenge abandoned. §7Lifetime ore statistics were not changed.");
    }

    private void status(Player player) {
        ChallengeData data = goals.challenge(player.getUniqueId());
        if (!data.hasChallenge()) {
            msg(player, "§7No challenge is currently set.");
            return;
        }
        String mode = data.mode == ChallengeMode.CUSTOM ? "CUSTOM" : "YOUTUBER " + data.difficulty.name();
        msg(player, "§b§lGOAL STATUS");
        player.sendMessage("§7Mode: §f" + mode);
        player.sendMessage("§7Ore: §f" + HudService.displayName(data.ore));
        player.sendMessage("§7Progress: §f" + HudService.format(data.progress) + " / " + HudService.format(data.target));
        player.sendMessage("§7Status: §f" + data.status.name());
        // Elapsed time comes from GoalService, which is where pauses are accounted for; it is only
        // formatted here.
        player.sendMessage("§7Timer: §f" + GoalService.formatDuration(goals.elapsedMillis(player.getUniqueId())));
        // The reroll count is shown only while a generated, non-custom challenge is still a
        // preview.
        if (data.status == ChallengeStatus.PREVIEW && data.mode == ChallengeMode.YOUTUBER) {
            player.sendMessage("§7Rerolls: §f" + data.rerollsRemaining);
        }
    }

    private void help(Player player) {
        msg(player, "§b§lLive Ore Counter");
        player.sendMessage("§7/or set <ore> §8- choose tracked ore");
        player.sendMessage("§7/or reset §8- reset selected lifetime counter");
        player.sendMessage("§7/or stats §8- show all lifetime counts");
        player.sendMessage("§7/or show | /or hide");
        player.sendMessage("§7/or goal mode youtuber §8- challenge generator");
        player.sendMessage("§7/or goal custom <ore> <number>");
        player.sendMessage("§7/or pause | /or resume");
    }

    private void goalHelp(Player player) {
        msg(player, "§b§lGoal Mode");
        player.sendMessage("§7/or goal mode youtuber");
        player.sendMessage("§7/or goal youtuber <hard|extreme|insane> [ore]");
        player.sendMessage("§7/or goal custom <ore> <number>");
        player.sendMessage("§7/or goal accept | reroll | status | pause | resume | off | abandon");
    }

    private void msg(Player player, String text) {
        player.sendMessage(PREFIX + text);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // args.length counts the word being typed, so length 1 completes the subcommand and length
        // 2 completes its first argument.
        if (args.length == 1) {
            return filter(List.of("set", "reset", "show", "hide", "stats", "goal", "pause", "resume", "help"), args[0]);
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("set")) {
            return filter(oreIds(), args[1]);
        }
        // Goal completions depend on the subcommand in position 1. The generated mode takes a
        // difficulty in position 2 and an optional ore in position 3.
        if (args.length > 0 && args[0].equalsIgnoreCase("goal")) {
            if (args.length == 2) {
                return filter(List.of("mode", "youtuber", "custom", "accept", "reroll", "status", "pause", "resume", "off", "abandon"), args[1]);
            }
            if (args.length == 3 && args[1].equalsIgnoreCase("mode")) {
                return filter(List.of("youtuber"), args[2]);
            }
            if (args.length == 3 && args[1].equalsIgnoreCase("youtuber")) {
                return filter(List.of("hard", "extreme", "insane"), args[2]);
            }
            if (args.length == 3 && args[1].equalsIgnoreCase("custom")) {
                return filter(oreIds(), args[2]);
            }
            if (args.length == 3 && args[1].equalsIgnoreCase("abandon")) {
                return filter(List.of("confirm"), args[2]);
            }
            if (args.length == 4 && args[1].equalsIgnoreCase("youtuber")) {
                return filter(oreIds(), args[3]);
            }
        }
        return List.of();
    }

    /**
     * The ore ids are the same ones OreType.fromId is given by /or set and the goal subcommands.
     */
    private static List<String> oreIds() {
        return Arrays.stream(OreType.values()).map(OreType::id).toList();
    }

    private static List<String> filter(List<String> values, String prefix) {
        String lower = prefix.toLowerCase(Locale.ROOT);
        // The typed prefix is lower-cased and matched with startsWith against the lower-case
        // candidates. An empty prefix returns every candidate.
        return values.stream().filter(value -> value.startsWith(lower)).toList();
    }
}
