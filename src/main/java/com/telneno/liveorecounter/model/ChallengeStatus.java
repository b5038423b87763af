/*
 * Lifecycle states of a player's challenge, from none or preview through active or paused to
 * completed.
 */
package com.telneno.liveorecounter.model;

public enum ChallengeStatus {
    NONE,
    PREVIEW,
    ACTIVE,
    PAUSED,
    COMPLETED
}
