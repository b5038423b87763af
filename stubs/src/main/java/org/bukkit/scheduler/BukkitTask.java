// Stand-in for the Paper API, in stubs/: only the members that the plugin calls.
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
