// Stand-in for the Paper API, in stubs/: only the members that the plugin calls.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface Item {
    ItemStack getItemStack();
}
