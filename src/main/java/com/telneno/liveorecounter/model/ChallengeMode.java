/*
 * Two ways a challenge is set up: a generated goal (YOUTUBER) or one the player chooses (CUSTOM).
 */
package com.telneno.liveorecounter.model;

public enum ChallengeMode {
    YOUTUBER,
    CUSTOM
}
