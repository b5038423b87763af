/*
 * Runs each player's ore-mining challenge through its life: a preview is generated or set,
 * optionally rerolled, accepted into an active run, advanced by mined ore, paused, hidden,
 * resumed, and completed or abandoned. All state lives in the player's ChallengeData held by the
 * repository, and changes are flagged with markDirty. Play time is a committed total plus one open
 * segment, whose start time is zero when no segment is running. commitSegment folds the open
 * segment into the total, so pause, quit, off and completion stop the clock, while accept, resume
 * and onJoin start it.
 */
package com.telneno.liveorecounter.service;

import com.telneno.liveorecounter.data.ChallengeData;
import com.telneno.liveorecounter.data.PlayerDataRepository;
import com.telneno.liveorecounter.model.ChallengeMode;
import com.telneno.liveorecounter.model.ChallengeStatus;
import com.telneno.liveorecounter.model.Difficulty;
import com.telneno.liveorecounter.model.OreType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

public final class GoalService {
    /**
     * Percent thresholds, each announced once; onOreMined records the highest one crossed in
     * lastMilestone.
     */
    private static final int[] MILESTONES = {25, 50, 75, 100};
    private final PlayerDataRepository repository;

    public GoalService(PlayerDataRepository repository) {
        this.repository = repository;
    }

    /**
     * Replaces whatever challenge the player had with a fresh YOUTUBER preview. A non-null
     * requestedOre pins the ore, so only the target is randomised, both here and on each of the
     * three rerolls.
     */
    public ChallengeData previewYoutuber(UUID uuid, Difficulty difficulty, OreType requestedOre) {
        ChallengeData data = new ChallengeData();
        data.status = ChallengeStatus.PREVIEW;
        data.mode = ChallengeMode.YOUTUBER;
        data.difficulty = difficulty;
        data.fixedOre = requestedOre != null;
        data.rerollsRemaining = 3;
        fillGenerated(data, requestedOre);
        repository.get(uuid).challenge = data;
        repository.markDirty();
        return data;
    }

    /**
     * Sets a CUSTOM preview with the player's own ore and target. Targets below 1 become 1 (0 or
     * -5 → 1), so the completion check progress >= target cannot pass at zero progress. Difficulty
     * is fixed at HARD and no rerolls are granted.
     */
    public ChallengeData previewCustom(UUID uuid, OreType ore, long target) {
        ChallengeData data = new ChallengeData();
        data.status = ChallengeStatus.PREVIEW;
        data.mode = ChallengeMode.CUSTOM;
        data.difficulty = Difficulty.HARD;
        data.ore = ore;
        data.target = Math.max(1L, target);
        data.fixedOre = true;
        data.rerollsRemaining = 0;
        repository.get(uuid).challenge = data;
        repository.markDirty();
        return data;
    }

    /**
     * Returns null unless a YOUTUBER preview with rerolls left exists. The reroll is spent up
     * front, then up to six draws look for an ore or target that differs from the current pair.
     * With a pinned ore that has a single target (HARD EMERALD → 5,000), every draw repeats and
     * the preview stays as it was.
     */
    public ChallengeData reroll(UUID uuid) {
        ChallengeData data = repository.challenge(uuid);
        if (data.status != ChallengeStatus.PREVIEW || data.mode != ChallengeMode.YOUTUBER
                || data.rerollsRemaining <= 0) {
            return null;
        }
        OreType oldOre = data.ore;
        long oldTarget = data.target;
        data.rerollsRemaining--;
        for (int attempt = 0; attempt < 6; attempt++) {
            fillGenerated(data, data.fixedOre ? oldOre : null);
            if (data.ore != oldOre || data.target != oldTarget) {
                break;
            }
        }
        repository.markDirty();
        return data;
    }

    /**
     * Draws the ore (unless one is given) and the target, then clears progress, time, milestones
     * and the hidden flag, so a regenerated preview starts from zero.
     */
    private void fillGenerated(ChallengeData data, OreType requestedOre) {
        OreType ore = requestedOre != null ? requestedOre : chooseOre(data.difficulty);
        data.ore = ore;
        data.target = chooseTarget(data.difficulty, ore);
        data.progress = 0L;
        data.elapsedMillis = 0L;
        data.segmentStartedMillis = 0L;
        data.lastMilestone = 0;
        data.hidden = false;
    }

    /**
     * Only a preview can be accepted. Progress and time are reset again, and the first timing
     * segment opens now.
     */
    public boolean accept(UUID uuid) {
        ChallengeData data = repository.challenge(uuid);
        if (data.status != ChallengeStatus.PREVIEW) return false;
        data.status = ChallengeStatus.ACTIVE;
        data.progress = 0L;
        data.elapsedMillis = 0L;
        data.segmentStartedMillis = System.currentTimeMillis();
        data.lastMilestone = 0;
        data.hidden = false;
        repository.markDirty();
        return true;
    }

    /**
     * Counts ore only while the challenge is active, for the challenge's own ore and a positive
     * amount; anything else returns GoalUpdate.none() with changed false. A large amount can cross
     * several milestones in one call: with target 10,000, progress going from 2,400 to 8,000
     * reports 25, 50 and 75.
     */
    public GoalUpdate onOreMined(UUID uuid, OreType ore, long amount) {
        ChallengeData data = repository.challenge(uuid);
        if (data.status != ChallengeStatus.ACTIVE || data.ore != ore || amount <= 0L) {
            return GoalUpdate.none();
        }
        long before = data.progress;
        data.progress = Math.min(Long.MAX_VALUE - 1L, data.progress + amount);
        List<Integer> crossed = new ArrayList<>();
        for (int milestone : MILESTONES) {
            // A milestone counts when it is not yet recorded, the old percent was below it and the
            // new percent reaches it. Because percent caps at 100, the 100 milestone is reported
            // on the call that reaches the target.
            if (data.lastMilestone < milestone && percent(before, data.target) < milestone
                    && percent(data.progress, data.target) >= milestone) {
                crossed.add(milestone);
                data.lastMilestone = milestone;
            }
        }
        // On completion the clock is stopped before the status changes, so the final segment is
        // kept in elapsedMillis, and lastMilestone is pinned to 100.
        boolean completed = data.progress >= data.target;
        if (completed) {
            commitSegment(data);
            data.status = ChallengeStatus.COMPLETED;
            data.progress = Math.max(data.progress, data.target);
            data.lastMilestone = 100;
        }
        repository.markDirty();
        // Elapsed time includes the open segment while the challenge is still active; after
        // completion it is only the committed total.
        return new GoalUpdate(true, completed, crossed, data.progress, data.target, elapsedMillis(data));
    }

    /**
     * Only an active challenge can pause; closing the running segment keeps paused time out of the
     * total.
     */
    public boolean pause(UUID uuid) {
        ChallengeData data = repository.challenge(uuid);
        if (data.status != ChallengeStatus.ACTIVE) return false;
        commitSegment(data);
        data.status = ChallengeStatus.PAUSED;
        repository.markDirty();
        return true;
    }

    /**
     * Reopens a segment from now and clears hidden, so resuming after off shows the goal on the
     * HUD again.
     */
    public boolean resume(UUID uuid) {
        ChallengeData data = repository.challenge(uuid);
        if (data.status != ChallengeStatus.PAUSED) return false;
        data.status = ChallengeStatus.ACTIVE;
        data.segmentStartedMillis = System.currentTimeMillis();
        data.hidden = false;
        repository.markDirty();
        return true;
    }

    /**
     * Hides the goal from the HUD, pausing first if it is active so hidden time is not counted; in
     * any other state it is only hidden.
     */
    public boolean off(UUID uuid) {
        ChallengeData data = repository.challenge(uuid);
        if (!data.hasChallenge()) return false;
        if (data.status == ChallengeStatus.ACTIVE) {
            commitSegment(data);
            data.status = ChallengeStatus.PAUSED;
        }
        data.hidden = true;
        repository.markDirty();
        return true;
    }

    /**
     * Restarts the clock for a challenge left active by onQuit, which committed the segment and
     * zeroed its start. The zero check keeps an already running segment from being restarted,
     * which would drop its time.
     */
    public void onJoin(UUID uuid) {
        ChallengeData data = repository.challenge(uuid);
        if (data.status == ChallengeStatus.ACTIVE && data.segmentStartedMillis == 0L) {
            data.segmentStartedMillis = System.currentTimeMillis();
        }
    }

    /**
     * Stops the clock while the player is offline but leaves the status ACTIVE, so onJoin can
     * resume timing.
     */
    public void onQuit(UUID uuid) {
        ChallengeData data = repository.challenge(uuid);
        if (data.status == ChallengeStatus.ACTIVE) {
            commitSegment(data);
        }
        repository.markDirty();
    }

    /**
     * Discards the challenge and all its progress by replacing it with a new ChallengeData.
     */
    public void abandon(UUID uuid) {
        repository.get(uuid).challenge = new ChallengeData();
        repository.markDirty();
    }

    public ChallengeData challenge(UUID uuid) {
        return repository.challenge(uuid);
    }

    public long elapsedMillis(UUID uuid) {
        return elapsedMillis(repository.challenge(uuid));
    }

    /**
     * Adds the open segment to the committed time only while the challenge is active. A span that
     * comes out negative, when the clock moved backwards, counts as zero.
     */
    private long elapsedMillis(ChallengeData data) {
        long total = data.elapsedMillis;
        if (data.status == ChallengeStatus.ACTIVE && data.segmentStartedMillis > 0L) {
            total += Math.max(0L, System.currentTimeMillis() - data.segmentStartedMillis);
        }
        return total;
    }

    /**
     * Zeroing the start makes a second call a no-op, so the same span is never added twice, for
     * example by a quit followed by a pause.
     */
    private void commitSegment(ChallengeData data) {
        if (data.segmentStartedMillis > 0L) {
            data.elapsedMillis += Math.max(0L, System.currentTimeMillis() - data.segmentStartedMillis);
            data.segmentStartedMillis = 0L;
        }
    }

    /**
     * Returns 0 for a non-positive target and caps the result at 100; for example, 2,500 of 10,000
     * → 25.0.
     */
    private static double percent(long progress, long target) {
        if (target <= 0L) return 0.0;
        return Math.min(100.0, progress * 100.0 / target);
    }

    /**
     * Counts whole seconds only and shows negative input as zero: 3,725,000 ms → "1h 02m 05s", and
     * 65,000 ms → "01m 05s".
     */
    public static String formatDuration(long millis) {
        long seconds = Math.max(0L, millis / 1000L);
        long hours = seconds / 3600L;
        long minutes = (seconds % 3600L) / 60L;
        long rest = seconds % 60L;
        if (hours > 0L) return String.format(Locale.US, "%dh %02dm %02ds", hours, minutes, rest);
        return String.format(Locale.US, "%02dm %02ds", minutes, rest);
    }

    /**
     * Draws uniformly from a list in which repeated entries act as weights. By default the pool is
     * the nine common ores. INSANE adds emerald and ancient debris, giving 11 equal entries.
     * EXTREME triples the common ores and adds the two rare ones, so each common ore is 3 of 29
     * entries and each rare ore 1 of 29.
     */
    private static OreType chooseOre(Difficulty difficulty) {
        List<OreType> pool = new ArrayList<>();
        List<OreType> common = List.of(OreType.COAL, OreType.COPPER, OreType.IRON, OreType.GOLD,
            OreType.REDSTONE, OreType.LAPIS, OreType.QUARTZ, OreType.NETHER_GOLD,
            OreType.DIAMOND);
        pool.addAll(common);
        if (difficulty == Difficulty.EXTREME) {
            pool.addAll(common);
            pool.addAll(common);
            pool.add(OreType.EMERALD);
            pool.add(OreType.ANCIENT_DEBRIS);
        } else if (difficulty == Difficulty.INSANE) {
            pool.add(OreType.EMERALD);
            pool.add(OreType.ANCIENT_DEBRIS);
        }
        return pool.get(ThreadLocalRandom.current().nextInt(pool.size()));
    }

    /**
     * Picks one value at random from the list for this difficulty and ore; for example, HARD IRON
     * chooses 25,000 or 50,000 with equal odds. The HARD emerald and ancient debris entries are
     * only reached when an ore is pinned, because chooseOre never draws those ores at HARD.
     */
    private static long chooseTarget(Difficulty difficulty, OreType ore) {
        long[] pick = switch (difficulty) {
            case HARD -> switch (ore) {
                case COAL, COPPER, REDSTONE, QUARTZ, NETHER_GOLD -> targets(50_000, 100_000);
                case IRON -> targets(25_000, 50_000);
                case GOLD -> targets(10_000, 25_000);
                case LAPIS -> targets(25_000, 50_000);
                case DIAMOND -> targets(5_000, 10_000);
                case EMERALD -> targets(5_000);
                case ANCIENT_DEBRIS -> targets(500);
            };
            case EXTREME -> switch (ore) {
                case COAL, COPPER, REDSTONE, QUARTZ, NETHER_GOLD -> targets(250_000, 500_000);
                case IRON -> targets(100_000, 250_000);
                case GOLD -> targets(50_000, 100_000);
                case LAPIS -> targets(100_000, 250_000);
                case DIAMOND -> targets(50_000, 100_000);
                case EMERALD -> targets(5_000, 10_000);
                case ANCIENT_DEBRIS -> targets(500, 1_000);
            };
            case INSANE -> switch (ore) {
                case COAL, COPPER, REDSTONE, QUARTZ, NETHER_GOLD -> targets(1_000_000);
                case IRON -> targets(500_000, 1_000_000);
                case GOLD -> targets(250_000, 500_000);
                case LAPIS -> targets(500_000);
                case DIAMOND -> targets(500_000, 1_000_000);
                case EMERALD -> targets(20_000, 50_000);
                case ANCIENT_DEBRIS -> targets(1_500, 2_000);
            };
        };
        return pick[ThreadLocalRandom.current().nextInt(pick.length)];
    }

    /**
     * Varargs turns the listed values into the long[] that each switch arm yields.
     */
    private static long[] targets(long... values) {
        return values;
    }

    /**
     * Result of onOreMined for the caller: whether progress changed, whether the challenge
     * completed, which milestones to announce, and the current figures.
     */
    public record GoalUpdate(boolean changed, boolean completed, List<Integer> crossedMilestones,
                             long progress, long target, long elapsedMillis) {
        /**
         * Here changed is false, which tells the caller the mined ore was ignored.
         */
        public static GoalUpdate none() {
            return new GoalUpdate(false, false, List.of(), 0L, 0L, 0L);
        }
    }
}
