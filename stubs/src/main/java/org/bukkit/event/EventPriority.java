// Stand-in for the Paper API, in stubs/: only the members that the plugin calls.
package org.bukkit.event;

public enum EventPriority {
    NORMAL,
    MONITOR
}
