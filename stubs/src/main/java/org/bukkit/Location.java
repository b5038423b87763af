// Stand-in for the Paper API, in stubs/: only the members that the plugin calls.
package org.bukkit;

/** A place in a world; the plugin only hands it on to playSound. */
public class Location {
}
