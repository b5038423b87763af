/*
 * Mutable state for one player: ore counts, the selected ore, HUD visibility and the current
 * challenge.
 */
package com.telneno.liveorecounter.data;

import com.telneno.liveorecounter.model.OreType;

import java.util.EnumMap;

public final class PlayerData {
    /**
     * Ores missing from this map read as 0 everywhere they are looked up.
     */
    public final EnumMap<OreType, Long> counts = new EnumMap<>(OreType.class);
    public OreType selectedOre = OreType.DIAMOND;
    public boolean hudVisible = true;
    public ChallengeData challenge = new ChallengeData();
}
