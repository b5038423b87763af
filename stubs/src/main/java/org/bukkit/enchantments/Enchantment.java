// Stand-in for the Paper API, in stubs/: only the members that the plugin calls.
package org.bukkit.enchantments;

public abstract class Enchantment {
    public static final Enchantment SILK_TOUCH = new Enchantment() {
    };
}
