/*
 * Mutable record of one player's ore challenge: what it targets, how far it has got, the rerolls
 * left and the time spent. The status drives the two queries. NONE means no challenge and ACTIVE
 * means one is running.
 */
package com.telneno.liveorecounter.data;

import com.telneno.liveorecounter.model.ChallengeMode;
import com.telneno.liveorecounter.model.ChallengeStatus;
import com.telneno.liveorecounter.model.Difficulty;
import com.telneno.liveorecounter.model.OreType;

public final class ChallengeData {
    public ChallengeStatus status = ChallengeStatus.NONE;
    public ChallengeMode mode = ChallengeMode.YOUTUBER;
    public Difficulty difficulty = Difficulty.HARD;
    public OreType ore = OreType.DIAMOND;
    public long target = 0L;
    public long progress = 0L;
    public int rerollsRemaining = 3;
    public boolean fixedOre = false;
    public long elapsedMillis = 0L;
    /**
     * This is the wall-clock start of the running stretch, with 0 meaning none. Saving adds the
     * time since this start to elapsedMillis only while the status is ACTIVE.
     */
    public long segmentStartedMillis = 0L;
    public int lastMilestone = 0;
    public boolean hidden = false;

    public boolean hasChallenge() {
        return status != ChallengeStatus.NONE;
    }

    public boolean isRunning() {
        return status == ChallengeStatus.ACTIVE;
    }
}
