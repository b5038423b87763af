// Stand-in for the Paper API, in stubs/: only the members that the plugin calls.
package org.bukkit.boss;

public enum BarStyle {
    SOLID
}
