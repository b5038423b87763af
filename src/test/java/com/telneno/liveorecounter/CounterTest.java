/*
 * Checks the lifetime counter and the non-goal /or commands. Mining lines feed a broken block and
 * its drops into the plugin; a drop counts only when it matches the selected ore and was not mined
 * with silk touch.
 */
package com.telneno.liveorecounter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Counting mined ore and the /or commands around the counter. */
class CounterTest extends ServerTest {
    @Test
    void countsDroppedItemsOfTheSelectedOre() {
        run("join Steve", "Steve /or set lapis");
        // The deepslate ore counts like the plain one, and six drops add six.
        assertShows(run("mine Steve deepslate_lapis_ore lapis_lazuli 6"), "Steve action bar: Lapis 6");
    }

    @Test
    void silkTouchOtherOresAndOtherDropsAreNotCounted() {
        // Silk-touch lapis, diamonds mined while lapis is tracked, and coal dropped from lapis ore
        // all count nothing, so every stat stays 0.
        run("join Steve", "Steve /or set lapis",
            "mine Steve lapis_ore lapis_lazuli 2 silk",
            "mine Steve diamond_ore diamond 3",
            "mine Steve lapis_ore coal 4");
        assertShows(run("Steve /or stats"), "• Lapis: 0", "• Diamond: 0", "• Coal: 0");
    }

    @Test
    void setSwitchesTheTrackedOre() {
        run("join Steve");
        assertShows(run("Steve /or set iron"), "Now tracking Iron.", "Steve action bar: Iron 0");
        // Stone is not one of the ores, so set refuses it and suggests an example.
        assertShows(run("Steve /or set stone"), "Unknown ore. Try /or set diamond");
        assertShows(run("Steve /or set"), "Usage: /or set <ore>");
    }

    @Test
    void setIsRefusedOnlyWhileAChallengeRuns() {
        // Set is allowed while only a preview exists, and refused once the challenge is accepted,
        // including while it is paused.
        run("join Steve", "Steve /or goal custom gold 10");
        assertShows(run("Steve /or set iron"), "Now tracking Iron.");
        run("Steve /or goal accept");
        assertShows(run("Steve /or set iron"), "You have an active challenge.");
        run("Steve /or pause");
        assertShows(run("Steve /or set iron"), "You have an active challenge.");
    }

    @Test
    void resetClearsTheLifetimeCountButNotTheChallenge() {
        run("join Steve", "Steve /or goal custom gold 10", "Steve /or goal accept", "mine Steve gold_ore raw_gold 3");
        // Reset clears only the lifetime count; the challenge keeps its own progress of 3 / 10.
        assertShows(run("Steve /or reset"), "Reset lifetime counter for Gold.");
        assertShows(run("Steve /or stats"), "• Gold: 0");
        assertShows(run("Steve /or goal status"), "Progress: 3 / 10");
    }

    @Test
    void statsListsEveryOre() {
        run("join Steve", "Steve /or set quartz", "mine Steve nether_quartz_ore quartz 4");
        String stats = run("Steve /or stats");
        assertShows(stats, "ORE STATISTICS", "• Quartz: 4", "• Nether Gold: 0", "• Ancient Debris: 0");
        // The count fixes the listing at twelve lines, so adding or dropping an ore line breaks
        // this test.
        assertEquals(12, stats.lines().count());
    }

    @Test
    void helpForNoUnknownOrHelpWord() {
        run("join Steve");
        // No subcommand, the help word and an unknown word all print the same help.
        for (String line : new String[] {"Steve /or", "Steve /or help", "Steve /or nonsense"}) {
            assertShows(run(line), "Live Ore Counter", "/or set <ore> - choose tracked ore", "/or pause | /or resume");
        }
    }

    @Test
    void tabCompletesSubcommandsDifficultiesAndOres() {
        run("join Steve");
        // An empty last argument lists every subcommand in this order; later positions complete
        // difficulties and then ore names.
        assertShows(run("tab Steve or "), "Steve tab: set reset show hide stats goal pause resume help\n");
        assertShows(run("tab Steve or goal y"), "Steve tab: youtuber\n");
        assertShows(run("tab Steve or set d"), "Steve tab: diamond\n");
        assertShows(run("tab Steve or goal youtuber hard a"), "Steve tab: ancient_debris\n");
        assertShows(run("tab Steve or goal youtuber "), "Steve tab: hard extreme insane\n");
    }
}
