package com.telneno.liveorecounter.model;

import java.util.Arrays;
import java.util.Optional;

/**
 * YouTuber challenge tiers. Each picks its ore pool and target table in GoalService.
 */
public enum Difficulty {
    HARD,
    EXTREME,
    INSANE;

    /**
     * Case-insensitive, so "Hard" finds HARD. Unknown or null input gives empty.
     */
    public static Optional<Difficulty> from(String value) {
        return Arrays.stream(values()).filter(difficulty -> difficulty.name().equalsIgnoreCase(value)).findFirst();
    }
}
