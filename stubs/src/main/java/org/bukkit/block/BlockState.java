// Stand-in for the Paper API, in stubs/: only the members that the plugin calls.
package org.bukkit.block;

import org.bukkit.World;

public interface BlockState {
    World getWorld();

    int getX();

    int getY();

    int getZ();
}
