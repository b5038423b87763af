package com.telneno.liveorecounter;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Enabling, the icon pack, the HUD and its settings. */
class PluginTest extends ServerTest {
    private static final String OFFER = "Steve pack offer: https://download.mc-packs.net/pack/f9501336cef6a48f486252ca65fe7ab8135992b2.zip"
        + " sha1=f9501336cef6a48f486252ca65fe7ab8135992b2 prompt=\"This server uses custom Live Ore Counter icons!"
        + " Click Yes to view them properly.\" forced=false";

    @Test
    void enablesWithDefaultConfigAndSavesOnDisable() throws Exception {
        // The file exists straight after start, so enabling writes the default config.
        assertTrue(dataFile("config.yml").isFile());
        assertShows(since(0), "INFO: Live Ore Counter Paper 1.0.0-beta.5 enabled.");
        run("join Steve", "Steve /or set gold");
        assertShows(run("stop"), "Live Ore Counter disabled; player data saved.");
        assertShows(saved(), ".selected=gold");
    }

    @Test
    void offersIconPackOnJoinAndShowsGlyphOnceLoaded() {
        assertShows(run("join Steve"), OFFER, "Steve action bar: Diamond 0");
        // Once the pack is loaded, the action bar shows a private-use character in place of the
        // ore name.
        assertShows(run("pack Steve SUCCESSFULLY_LOADED"), "Custom ore icons loaded.", "Steve action bar: \ue001 0");
    }

    @Test
    void eachPackStatusGetsItsAnswer() {
        run("join Steve", "pack Steve SUCCESSFULLY_LOADED");
        // Before each failing status the pack is loaded again, so every fallback to the plain-text
        // bar can be seen; FAILED_DOWNLOAD also logs a warning.
        assertShows(run("pack Steve DECLINED"), "Resource pack declined. Use /loadpack or /icons", "Steve action bar: Diamond 0");
        run("pack Steve SUCCESSFULLY_LOADED");
        assertShows(run("pack Steve FAILED_DOWNLOAD"), "icon pack could not be loaded", "Steve action bar: Diamond 0",
            "WARNING: Resource pack status for Steve: FAILED_DOWNLOAD");
        run("pack Steve SUCCESSFULLY_LOADED");
        assertShows(run("pack Steve DISCARDED"), "icon pack could not be loaded", "Steve action bar: Diamond 0");
        run("pack Steve SUCCESSFULLY_LOADED");
        // ACCEPTED is only an interim status and prints nothing.
        assertTrue(run("pack Steve ACCEPTED").isEmpty());
    }

    @Test
    void loadpackAndIconsSendTheOfferAgain() {
        run("join Steve");
        assertShows(run("Steve /loadpack"), OFFER, "Resource-pack prompt sent again.");
        assertShows(run("Steve /icons"), OFFER, "Resource-pack prompt sent again.");
        // From the console, loadpack is refused rather than offering a pack.
        assertShows(run("/loadpack"), "console Live Ore Counter: /loadpack can only be used in-game.");
    }

    @Test
    void hudRefreshesEveryRefreshTicks() {
        // A new offer forgets the loaded pack without a refresh of its own; the HUD timer shows it.
        run("join Steve", "pack Steve SUCCESSFULLY_LOADED", "Steve /loadpack");
        // Nothing is sent for nine ticks and the tenth sends the plain-text bar; after the second
        // reload the next send comes twenty ticks later.
        assertHides(ticks(9), "action bar");
        assertShows(ticks(1), "Steve action bar: Diamond 0");
        run("pack Steve SUCCESSFULLY_LOADED", "Steve /loadpack");
        assertHides(ticks(19), "action bar");
        assertShows(ticks(1), "Steve action bar: Diamond 0");
    }

    @Test
    void hudRefreshesAtMostEveryTenTicks() throws Exception {
        // A configured spacing of 1 still yields a ten-tick gap below, so values under ten are
        // raised to ten; the first ten ticks pass the refresh that is already due.
        restartWithConfig("hud:\n  refresh-ticks: 1\n");
        run("join Steve", "pack Steve SUCCESSFULLY_LOADED");
        ticks(10);
        run("Steve /loadpack");
        assertHides(ticks(9), "action bar");
        assertShows(ticks(1), "Steve action bar: Diamond 0");
    }

    @Test
    void hideAndShowClearAndRestoreTheHud() {
        run("join Steve", "Steve /or goal custom iron 10", "Steve /or goal accept");
        // Hide clears the action bar by sending an empty one and removes the boss bar; show
        // restores both.
        assertShows(run("Steve /or hide"), "Ore HUD hidden.", "Steve action bar: \n", "Steve boss bar removed");
        assertShows(run("Steve /or show"), "Ore HUD shown.", "Steve action bar: Iron 0 / 10", "Steve boss bar: Iron 0 / 10 (0%)");
    }

    @Test
    void disabledBossBarLeavesTheActionBarGoal() throws Exception {
        // With the boss bar switched off, the goal still appears on the action bar.
        restartWithConfig("hud:\n  bossbar-enabled: false\n");
        String shown = run("join Steve", "Steve /or goal custom iron 10", "Steve /or goal accept");
        assertShows(shown, "Steve action bar: Iron 0 / 10");
        assertHides(shown, "boss bar");
    }

    @Test
    void playerCommandsNeedAPlayer() {
        // Player commands from the console are refused.
        assertShows(run("/or stats"), "console Live Ore Counter player commands can only be used in-game.");
    }
}
