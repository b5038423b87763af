package com.telneno.liveorecounter;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** YouTuber and custom challenges: previews, rerolls and the run itself. */
class ChallengeTest extends ServerTest {
    /**
     * JUnit runs the inherited start before this method, so each test begins on a fresh server
     * with Steve already online.
     */
    @BeforeEach
    void join() {
        run("join Steve");
    }

    @Test
    void difficultyChooser() {
        String chooser = "Choose YouTuber Challenge Difficulty";
        // Both the mode word and a bare difficulty-less youtuber command lead to the same chooser,
        // which offers one command per difficulty.
        assertShows(run("Steve /or goal mode youtuber"), chooser, "/or goal youtuber hard", "/or goal youtuber extreme", "/or goal youtuber insane");
        assertShows(run("Steve /or goal youtuber"), chooser);
        // Any mode word other than youtuber gets only the usage line.
        assertShows(run("Steve /or goal mode other"), "Usage: /or goal mode youtuber");
    }

    @Test
    void youtuberPreviewDrawsFromTheDifficultysTable() {
        assertShows(run("Steve /or goal youtuber hard"), "NEW CHALLENGE", "Difficulty: HARD", "3 rerolls remaining");
        // The target comes from the difficulty's table, so the pattern accepts either of the two
        // Extreme gold values rather than one fixed number.
        assertTrue(Pattern.compile("Mine (50,000|100,000) Gold").matcher(run("Steve /or goal youtuber extreme gold")).find());
        // Ancient debris is accepted on Insane, while the same ore on Hard is refused below.
        assertShows(run("Steve /or goal youtuber insane ancient_debris"), "Difficulty: INSANE");
    }

    @Test
    void youtuberPreviewRefusals() {
        String rare = "Rare ores are only available in Extreme or Insane YouTuber mode.";
        // Rare ores are refused on Hard; both emerald and ancient debris give the same message.
        assertShows(run("Steve /or goal youtuber hard emerald"), rare);
        assertShows(run("Steve /or goal youtuber hard ancient_debris"), rare);
        assertShows(run("Steve /or goal youtuber bogus"), "Difficulty must be hard, extreme, or insane.");
        // The YouTuber path names the bad ore in its message, unlike the custom path, which prints
        // only "Unknown ore.".
        assertShows(run("Steve /or goal youtuber extreme stone"), "Unknown ore: stone");
        // None of the refused previews above leaves a challenge behind.
        assertShows(run("Steve /or goal status"), "No challenge is currently set.");
    }

    @Test
    void customPreviewTakesExactlyThatOreAndTarget() {
        // The target may carry comma grouping: "1,000" is read as 1000 and printed back grouped.
        assertShows(run("Steve /or goal custom diamond 1,000"), "Mine 1,000 Diamond", "Difficulty: CUSTOM");
    }

    @Test
    void customTargetBounds() {
        // Both bounds are inclusive: 0 and 1,000,000,001 are refused, while 1 and 1,000,000,000
        // make previews.
        String range = "Target must be between 1 and 1,000,000,000.";
        assertShows(run("Steve /or goal custom diamond 0"), range);
        assertShows(run("Steve /or goal custom diamond 1,000,000,001"), range);
        // A fractional target gets its own message, not the range message.
        assertShows(run("Steve /or goal custom diamond 1.5"), "Target must be a whole number.");
        assertShows(run("Steve /or goal custom stone 5"), "Unknown ore.");
        assertShows(run("Steve /or goal custom diamond"), "Usage: /or goal custom <ore> <number>");
        assertShows(run("Steve /or goal custom diamond 1"), "Mine 1 Diamond");
        assertShows(run("Steve /or goal custom diamond 1,000,000,000"), "Mine 1,000,000,000 Diamond");
    }

    @Test
    void rerollsRunOutAndKeepAFixedOre() {
        run("Steve /or goal youtuber extreme iron");
        assertShows(run("Steve /or goal reroll"), "Mine ", " Iron", "2 rerolls remaining");
        assertShows(run("Steve /or goal reroll"), " Iron", "1 rerolls remaining");
        assertShows(run("Steve /or goal reroll"), " Iron", "0 rerolls remaining");
        assertShows(run("Steve /or goal status"), "Rerolls: 0");
        // After three rerolls the count reads 0 and a fourth reroll is refused.
        assertShows(run("Steve /or goal reroll"), "No reroll available.");
    }

    @Test
    void customPreviewCannotBeRerolled() {
        run("Steve /or goal custom coal 5");
        // Custom previews have no rerolls at all.
        assertShows(run("Steve /or goal reroll"), "No reroll available.");
    }

    @Test
    void acceptStartsFromZeroOnTheChallengeOre() {
        // Accept needs a preview; after a successful accept the preview is used up, so a second
        // accept is refused.
        assertShows(run("Steve /or goal accept"), "There is no challenge preview to accept.");
        run("Steve /or goal custom emerald 8");
        // The run starts at 0 whatever was mined before, and both the action bar and the boss bar
        // show the target.
        assertShows(run("Steve /or goal accept"), "Challenge started! Mine 8 Emerald.", "Steve action bar: Emerald 0 / 8",
            "Steve boss bar: Emerald 0 / 8 (0%)");
        assertShows(run("Steve /or goal accept"), "There is no challenge preview to accept.");
    }

    @Test
    void milestonesAndCompletion() {
        run("Steve /or goal custom diamond 4", "Steve /or goal accept");
        // With a target of 4, one diamond is 25%: the milestone message, the chime sound and a 25%
        // boss bar all follow.
        assertShows(run("mine Steve diamond_ore diamond 1"), "25% COMPLETE — 1 / 4 Diamond", "Steve sound: BLOCK_AMETHYST_BLOCK_CHIME",
            "Steve boss bar: Diamond 1 / 4 (25%)");
        // One drop of 3 takes progress from 1 to 4, crossing 50%, 75% and 100% at once; each
        // crossed milestone is printed, but 25% is not repeated, and the timer reads zero because
        // no time has passed.
        String rest = run("mine Steve deepslate_diamond_ore diamond 3");
        assertShows(rest, "50% COMPLETE", "75% COMPLETE", "CHALLENGE COMPLETE! 4 Diamond • 00m 00s",
            "Steve sound: UI_TOAST_CHALLENGE_COMPLETE", "Steve boss bar: Diamond 4 / 4 (100%)");
        assertHides(rest, "25% COMPLETE");
        assertShows(run("Steve /or goal status"), "Progress: 4 / 4", "Status: COMPLETED");
        // Mining after completion prints no further milestone or completion message.
        assertHides(run("mine Steve diamond_ore diamond 1"), "COMPLETE");
    }

    @Test
    void onlyAnActiveRunCountsProgress() {
        // Gold mined during the preview, iron mined during the run and gold mined after the pause
        // are all left out, so progress stays at 0.
        run("Steve /or goal custom gold 10", "mine Steve gold_ore raw_gold 1", "Steve /or goal accept",
            "mine Steve iron_ore raw_iron 1", "Steve /or pause", "mine Steve gold_ore raw_gold 1");
        assertShows(run("Steve /or goal status"), "Progress: 0 / 10");
    }

    @Test
    void statusShowsTheChallenge() {
        run("Steve /or goal youtuber insane quartz");
        // Status in preview shows the Insane quartz target and the 3 rerolls; once accepted, the
        // rerolls line is no longer shown.
        assertShows(run("Steve /or goal status"), "GOAL STATUS", "Mode: YOUTUBER INSANE", "Ore: Quartz", "Progress: 0 / 1,000,000",
            "Status: PREVIEW", "Timer: 00m 00s", "Rerolls: 3");
        run("Steve /or goal accept");
        assertHides(run("Steve /or goal status"), "Rerolls");
    }

    @Test
    void pauseAndResumeStopTheTimerAndRestoreTheOre() throws Exception {
        // Pause needs a running challenge.
        assertShows(run("Steve /or pause"), "No running challenge to pause.");
        run("Steve /or goal custom redstone 9", "Steve /or goal accept");
        // A little over a second passes while running, then another second while paused; the timer
        // reads one second, so paused time is not counted.
        Thread.sleep(1100);
        assertShows(run("Steve /or goal pause"), "Challenge paused.", "Steve action bar: Redstone 0 / 9  PAUSED");
        Thread.sleep(1100);
        assertShows(run("Steve /or goal status"), "Status: PAUSED", "Timer: 00m 01s");
        assertShows(run("Steve /or pause"), "No running challenge to pause.");
        // /or set is refused while paused, so only the saved file can track another ore here.
        server.stop();
        // The edit happens after stop, when the file has been written, and switches the tracked
        // ore to coal; resume then shows Redstone again and the redstone mined afterwards is
        // counted.
        Files.writeString(dataFile("player-data.properties").toPath(), saved().replace(".selected=redstone", ".selected=coal"));
        restart();
        run("join Steve");
        assertShows(run("Steve /or resume"), "Challenge resumed.", "Steve action bar: Redstone 0 / 9");
        // Resume on a challenge that is already running is refused.
        assertShows(run("Steve /or goal resume"), "No paused challenge to resume.");
        assertShows(run("mine Steve redstone_ore redstone 2", "Steve /or stats"), "• Redstone: 2");
    }

    @Test
    void offHidesTheGoalAndPausesTheRun() {
        assertShows(run("Steve /or goal off"), "No challenge is active.");
        run("Steve /or goal custom copper 20", "Steve /or goal accept");
        // Off pauses the run, drops the target from the action bar and removes the boss bar;
        // resume brings the target back.
        assertShows(run("Steve /or goal off"), "Goal display disabled and challenge paused.", "Steve action bar: Copper 0",
            "Steve boss bar removed");
        assertShows(run("Steve /or goal status"), "Status: PAUSED");
        assertShows(run("Steve /or resume"), "Steve action bar: Copper 0 / 20");
    }

    @Test
    void abandonNeedsAConfirmation() {
        // Abandon needs a challenge, whether running or in preview.
        assertShows(run("Steve /or goal abandon"), "No challenge to abandon.");
        run("Steve /or goal custom lapis 10", "Steve /or goal accept", "mine Steve lapis_ore lapis_lazuli 3");
        String prompt = "Abandon the current challenge? /or goal abandon confirm (30 seconds)";
        // Confirm alone only prompts; a plain abandon prompts again, and only a confirm after that
        // abandons the challenge.
        assertShows(run("Steve /or goal abandon confirm"), prompt);
        assertShows(run("Steve /or goal abandon"), prompt);
        assertShows(run("Steve /or goal abandon confirm"), "Challenge abandoned.", "Steve boss bar removed");
        assertShows(run("Steve /or goal status"), "No challenge is currently set.");
        // Lapis mined during the abandoned run stays in the lifetime stats.
        assertShows(run("Steve /or stats"), "• Lapis: 3");
        run("Steve /or goal custom lapis 10");
        // A later preview needs a new prompt, since the earlier confirmation was used up.
        assertShows(run("Steve /or goal abandon confirm"), prompt);
    }
}
