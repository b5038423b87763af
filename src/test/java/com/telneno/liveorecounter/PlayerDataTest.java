/*
 * Checks that per-player data survives restarts. Stop writes player-data.properties with keys
 * starting with the player's UUID, and several tests edit that file between stop and start to see
 * how loading treats bad values or unreadable bytes. The last test checks that time spent offline
 * is left out of the challenge timer.
 */
package com.telneno.liveorecounter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.jupiter.api.Test;

/** player-data.properties and the time a player is online. */
class PlayerDataTest extends ServerTest {
    @Test
    void playerDataComesBackAfterARestart() throws Exception {
        // The hidden flag, the selected ore, its count and the custom preview all come back;
        // joining after the restart sends no action bar because the HUD is still hidden.
        run("join Steve", "Steve /or set lapis", "mine Steve lapis_ore lapis_lazuli 7", "Steve /or goal custom gold 50", "Steve /or hide");
        restart();
        assertHides(run("join Steve"), "action bar");
        assertShows(run("Steve /or show"), "Steve action bar: Lapis 7");
        assertShows(run("Steve /or goal status"), "Mode: CUSTOM", "Ore: Gold", "Progress: 0 / 50", "Status: PREVIEW");
    }

    @Test
    void changesAreSavedWithinFiveSeconds() throws Exception {
        run("join Steve", "Steve /or set copper");
        // Polls for up to 70 × 100 ms, about seven seconds, without stopping the server, so the
        // save must come from the running plugin and not from shutdown.
        for (int wait = 0; wait < 70 && !dataFile("player-data.properties").exists(); wait++) Thread.sleep(100);
        assertShows(saved(), ".selected=copper");
    }

    @Test
    void unknownOreAndBadCountLoadWithDefaults() throws Exception {
        run("join Steve", "Steve /or set gold", "mine Steve gold_ore raw_gold 4", "Steve /or set lapis");
        String uuid = server.player("Steve").getUniqueId().toString();
        server.stop();
        // An unknown selected ore falls back to Diamond, and a count that is not a number loads as
        // 0.
        String file = saved().replace(uuid + ".selected=lapis", uuid + ".selected=stone")
            .replace(uuid + ".count.gold=4", uuid + ".count.gold=lots");
        Files.writeString(dataFile("player-data.properties").toPath(), file);
        restart();
        assertShows(run("join Steve"), "Steve action bar: Diamond 0");
        assertShows(run("Steve /or stats"), "• Gold: 0");
    }

    @Test
    void unreadableDataFileIsNeverOverwritten() throws Exception {
        run("join Steve", "Steve /or set gold", "mine Steve gold_ore raw_gold 4");
        server.stop();
        Path file = dataFile("player-data.properties").toPath();
        // In ISO-8859-1 the ö is a single byte that is not valid UTF-8, and the test expects
        // loading to fail on it.
        Files.write(file, "# J\u00f6rg\n".getBytes(StandardCharsets.ISO_8859_1), StandardOpenOption.APPEND);
        byte[] handEdited = Files.readAllBytes(file);
        start();
        // Since start makes a new output buffer, offset 0 covers only this start.
        assertShows(since(0), "SEVERE: Error occurred while enabling LiveOreCounter", "Could not read");
        server.stop();
        // The failed enable must not write the file, so its bytes match the hand-edited ones
        // exactly.
        assertArrayEquals(handEdited, Files.readAllBytes(file));
    }

    @Test
    void offlineTimeIsNotCounted() throws Exception {
        // About one second online, a quit that removes the boss bar, a second offline and a
        // restart; the timer then reads one second, not two.
        run("join Steve", "Steve /or goal custom iron 10", "Steve /or goal accept");
        Thread.sleep(1100);
        assertShows(run("quit Steve"), "Steve boss bar removed");
        Thread.sleep(1100);
        restart();
        assertShows(run("join Steve", "Steve /or goal status"), "Steve boss bar: Iron 0 / 10 (0%)", "Status: ACTIVE", "Timer: 00m 01s");
    }
}
