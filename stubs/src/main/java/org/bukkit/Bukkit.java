// Stand-in for the Paper API, in stubs/: only the members that the plugin calls.
package org.bukkit;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;

import standin.StandInBossBar;

public final class Bukkit {
    private Bukkit() {
    }

    public static BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        return new StandInBossBar(title);
    }
}
