// Stand-in for a boss bar on the Minecraft client, in stubs/: it holds a title and progress that
// each player it is shown to prints when they change.
package standin;

import java.util.Locale;

import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

public final class StandInBossBar implements BossBar {
    private String title;
    private double progress = 1.0;

    public StandInBossBar(String title) {
        this.title = title;
    }

    @Override
    public void addPlayer(Player player) {
        ((StandInPlayer) player).bossBar = this;
    }

    @Override
    public void removePlayer(Player player) {
        StandInPlayer shownTo = (StandInPlayer) player;
        if (shownTo.bossBar == this) shownTo.bossBar = null;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setProgress(double progress) {
        if (progress < 0.0 || progress > 1.0) {
            throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
        }
        this.progress = progress;
    }

    String describe() {
        return title + String.format(Locale.US, " (%.0f%%)", progress * 100.0);
    }
}
