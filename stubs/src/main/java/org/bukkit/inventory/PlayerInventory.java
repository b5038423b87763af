// Stand-in for the Paper API, in stubs/: only the members that the plugin calls.
package org.bukkit.inventory;

public interface PlayerInventory {
    ItemStack getItemInMainHand();
}
