/*
 * Keeps every player's ore counts, selected ore, HUD flag and challenge in memory, and saves them
 * to one properties file in the plugin folder under keys of the form uuid.field. Each method that
 * changes state sets a dirty flag. A daemon thread checks that flag every five seconds and writes
 * a snapshot, while flushNow and close write at once. Each write goes to a temporary file that is
 * then moved over the data file, so a write that fails partway leaves the old file in place.
 * Loading fills in defaults for any missing or malformed value.
 */
package com.telneno.liveorecounter.data;

import com.telneno.liveorecounter.model.ChallengeMode;
import com.telneno.liveorecounter.model.ChallengeStatus;
import com.telneno.liveorecounter.model.Difficulty;
import com.telneno.liveorecounter.model.OreType;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PlayerDataRepository implements AutoCloseable {
    private final Path file;
    private final Map<UUID, PlayerData> players = new HashMap<>();
    /**
     * A single daemon thread means periodic saves run one after another and never keep the JVM
     * alive on shutdown.
     */
    private final ScheduledExecutorService io = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "live-ore-counter-save");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Set by every change and cleared just before a snapshot is taken, so a change made during a
     * write is saved on the next pass.
     */
    private final AtomicBoolean dirty = new AtomicBoolean(false);
    /**
     * Held from snapshot to the end of the write, so the periodic save and flushNow never write the
     * file at once and the newer snapshot always lands last.
     */
    private final Object saveLock = new Object();

    public PlayerDataRepository(File pluginFolder) {
        this.file = pluginFolder.toPath().resolve("player-data.properties");
        // A data file that exists but can't be read fails the start, so no flush replaces it.
        load();
        // The first check runs five seconds after start and then every five seconds.
        io.scheduleAtFixedRate(this::flushIfDirtySafe, 5, 5, TimeUnit.SECONDS);
    }

    /**
     * The first access for a UUID creates default data without marking the repository dirty. That
     * entry is written out, defaults included, with the next save triggered by any change.
     */
    public synchronized PlayerData get(UUID uuid) {
        return players.computeIfAbsent(uuid, ignored -> new PlayerData());
    }

    public synchronized long getCount(UUID uuid, OreType ore) {
        return get(uuid).counts.getOrDefault(ore, 0L);
    }

    public synchronized long increment(UUID uuid, OreType ore, long amount) {
        PlayerData data = get(uuid);
        // The count is clamped at zero, so a count of 3 with an amount of -5 becomes 0, not -2.
        long next = Math.max(0L, data.counts.getOrDefault(ore, 0L) + amount);
        data.counts.put(ore, next);
        dirty.set(true);
        return next;
    }

    public synchronized void setCount(UUID uuid, OreType ore, long count) {
        get(uuid).counts.put(ore, Math.max(0L, count));
        dirty.set(true);
    }

    public synchronized Map<OreType, Long> counts(UUID uuid) {
        // Returns a copy, so callers can iterate it or change it without holding the lock or
        // altering stored counts.
        return new EnumMap<>(get(uuid).counts);
    }

    public synchronized OreType selectedOre(UUID uuid) {
        return get(uuid).selectedOre;
    }

    public synchronized void selectedOre(UUID uuid, OreType ore) {
        get(uuid).selectedOre = ore;
        dirty.set(true);
    }

    public synchronized boolean hudVisible(UUID uuid) {
        return get(uuid).hudVisible;
    }

    public synchronized void hudVisible(UUID uuid, boolean visible) {
        get(uuid).hudVisible = visible;
        dirty.set(true);
    }

    public synchronized ChallengeData challenge(UUID uuid) {
        // Returns the live object, not a copy. A caller that changes its fields must call
        // markDirty, or the change is not saved until something else sets the flag.
        return get(uuid).challenge;
    }

    /**
     * No lock is needed here, because the flag is atomic.
     */
    public void markDirty() {
        dirty.set(true);
    }

    private void load() {
        try {
            Files.createDirectories(file.getParent());
            // With no file present, the repository starts empty.
            if (!Files.exists(file)) return;
            Properties properties = new Properties();
            try (Reader reader = Files.newBufferedReader(file)) {
                properties.load(reader);
            } catch (IOException exception) {
                // A read failure escapes as an unchecked exception. It is not caught by the
                // IOException handler below, so it propagates out of the constructor.
                throw new UncheckedIOException("Could not read " + file, exception);
            }
            Set<UUID> uuids = new HashSet<>();
            // Collects the distinct player UUIDs from the key prefixes. For example,
            // "uuid.count.diamond" yields the part before the first dot.
            for (String key : properties.stringPropertyNames()) {
                int dot = key.indexOf('.');
                // Skips keys that have no dot or start with one.
                if (dot <= 0) continue;
                try {
                    // Prefixes that are not valid UUIDs are dropped silently.
                    uuids.add(UUID.fromString(key.substring(0, dot)));
                } catch (IllegalArgumentException ignored) {
                }
            }
            for (UUID uuid : uuids) {
                PlayerData data = new PlayerData();
                String prefix = uuid + ".";
                // An unknown ore id keeps the DIAMOND default from PlayerData.
                OreType.fromId(properties.getProperty(prefix + "selected", "diamond")).ifPresent(ore -> data.selectedOre = ore);
                // Boolean.parseBoolean gives false for anything but "true", ignoring case. A
                // garbled value therefore hides the HUD.
                data.hudVisible = Boolean.parseBoolean(properties.getProperty(prefix + "visible", "true"));
                for (OreType ore : OreType.values()) {
                    // Every ore gets an explicit count, and a missing or non-numeric value becomes
                    // 0.
                    data.counts.put(ore, parseLong(properties.getProperty(prefix + "count." + ore.id()), 0L));
                }
                ChallengeData challenge = new ChallengeData();
                challenge.status = parseEnum(ChallengeStatus.class, properties.getProperty(prefix + "challenge.status"), ChallengeStatus.NONE);
                challenge.mode = parseEnum(ChallengeMode.class, properties.getProperty(prefix + "challenge.mode"), ChallengeMode.YOUTUBER);
                challenge.difficulty = parseEnum(Difficulty.class, properties.getProperty(prefix + "challenge.difficulty"), Difficulty.HARD);
                OreType.fromId(properties.getProperty(prefix + "challenge.ore", "diamond")).ifPresent(ore -> challenge.ore = ore);
                challenge.target = parseLong(properties.getProperty(prefix + "challenge.target"), 0L);
                challenge.progress = parseLong(properties.getProperty(prefix + "challenge.progress"), 0L);
                challenge.rerollsRemaining = (int) parseLong(properties.getProperty(prefix + "challenge.rerolls"), 3L);
                challenge.fixedOre = Boolean.parseBoolean(properties.getProperty(prefix + "challenge.fixedOre", "false"));
                challenge.elapsedMillis = parseLong(properties.getProperty(prefix + "challenge.elapsedMillis"), 0L);
                challenge.lastMilestone = (int) parseLong(properties.getProperty(prefix + "challenge.lastMilestone"), 0L);
                challenge.hidden = Boolean.parseBoolean(properties.getProperty(prefix + "challenge.hidden", "false"));
                // The stretch start is not saved. Resetting it to 0 means the time the server was
                // down is never counted, and saving adds nothing for this challenge until a new
                // start is set.
                challenge.segmentStartedMillis = 0L;
                data.challenge = challenge;
                players.put(uuid, data);
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Synchronized on the repository, like the accessors, so no player changes while the
     * properties are built.
     */
    private synchronized Properties snapshot() {
        Properties properties = new Properties();
        long now = System.currentTimeMillis();
        for (Map.Entry<UUID, PlayerData> entry : players.entrySet()) {
            UUID uuid = entry.getKey();
            PlayerData data = entry.getValue();
            String prefix = uuid + ".";
            properties.setProperty(prefix + "selected", data.selectedOre.id());
            properties.setProperty(prefix + "visible", Boolean.toString(data.hudVisible));
            for (OreType ore : OreType.values()) {
                properties.setProperty(prefix + "count." + ore.id(), Long.toString(data.counts.getOrDefault(ore, 0L)));
            }
            ChallengeData challenge = data.challenge;
            properties.setProperty(prefix + "challenge.status", challenge.status.name());
            properties.setProperty(prefix + "challenge.mode", challenge.mode.name());
            properties.setProperty(prefix + "challenge.difficulty", challenge.difficulty.name());
            properties.setProperty(prefix + "challenge.ore", challenge.ore.id());
            properties.setProperty(prefix + "challenge.target", Long.toString(challenge.target));
            properties.setProperty(prefix + "challenge.progress", Long.toString(challenge.progress));
            properties.setProperty(prefix + "challenge.rerolls", Integer.toString(challenge.rerollsRemaining));
            properties.setProperty(prefix + "challenge.fixedOre", Boolean.toString(challenge.fixedOre));
            long elapsed = challenge.elapsedMillis;
            // Folds the running stretch into the saved total without touching elapsedMillis in
            // memory. For example, 60000 ms stored plus a stretch started 10 s ago saves 70000,
            // and repeated saves don't add the stretch twice.
            if (challenge.status == ChallengeStatus.ACTIVE && challenge.segmentStartedMillis > 0L) {
                // Math.max guards against the clock stepping backwards.
                elapsed += Math.max(0L, now - challenge.segmentStartedMillis);
            }
            properties.setProperty(prefix + "challenge.elapsedMillis", Long.toString(elapsed));
            properties.setProperty(prefix + "challenge.lastMilestone", Integer.toString(challenge.lastMilestone));
            properties.setProperty(prefix + "challenge.hidden", Boolean.toString(challenge.hidden));
        }
        return properties;
    }

    private void flushIfDirtySafe() {
        // The flag is cleared atomically before the snapshot. This pass returns at once when
        // nothing changed, and changes made during the write set the flag again.
        if (!dirty.compareAndSet(true, false)) return;
        try {
            synchronized (saveLock) {
                writeSnapshot(snapshot());
            }
        } catch (IOException ignored) {
            // A failed write marks the data dirty again, so the next pass retries it.
            dirty.set(true);
        }
    }

    public void flushNow() {
        // The flag is cleared before writing. If this write fails, the failure is swallowed, and
        // periodic passes skip until another change sets the flag.
        dirty.set(false);
        try {
            synchronized (saveLock) {
                writeSnapshot(snapshot());
            }
        } catch (IOException ignored) {
        }
    }

    private void writeSnapshot(Properties properties) throws IOException {
        Files.createDirectories(file.getParent());
        // The temp file sits next to the data file as player-data.properties.tmp. The move
        // therefore stays in one directory.
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        try (Writer writer = Files.newBufferedWriter(tmp)) {
            properties.store(writer, "Live Ore Counter Paper data");
        }
        try {
            // An atomic replace means readers see either the old file or the new one.
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException ignored) {
            // On file systems without atomic moves, the code falls back to a plain replacing move.
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Returns the default for null or non-numeric text.
     */
    private static long parseLong(String value, long defaultValue) {
        if (value == null) return defaultValue;
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException ignored) {
            return defaultValue;
        }
    }

    /**
     * Matches the exact constant name, case-sensitively, as written by name() in snapshot.
     * Anything else gives the default.
     */
    private static <E extends Enum<E>> E parseEnum(Class<E> type, String value, E defaultValue) {
        if (value == null) return defaultValue;
        try {
            return Enum.valueOf(type, value);
        } catch (IllegalArgumentException ignored) {
            return defaultValue;
        }
    }

    @Override
    public void close() {
        // flushNow waits on saveLock for any periodic write already in progress, so the final
        // snapshot lands last. Only after that does shutdownNow stop the save thread.
        flushNow();
        io.shutdownNow();
    }
}
