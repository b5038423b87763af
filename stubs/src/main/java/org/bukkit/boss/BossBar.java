// Stand-in for the Paper API, in stubs/: only the members that the plugin calls.
package org.bukkit.boss;

import org.bukkit.entity.Player;

public interface BossBar {
    void addPlayer(Player player);

    void removePlayer(Player player);

    void setTitle(String title);

    void setProgress(double progress);
}
