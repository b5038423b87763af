// Stand-in for the Paper API, in stubs/: only the members that the plugin calls.
package org.bukkit;

/** The ores and drops that OreType names, and the pickaxe the stand-in server's players hold. */
public enum Material {
    DIAMOND, DIAMOND_ORE, DEEPSLATE_DIAMOND_ORE,
    RAW_GOLD, GOLD_ORE, DEEPSLATE_GOLD_ORE,
    RAW_IRON, IRON_ORE, DEEPSLATE_IRON_ORE,
    COAL, COAL_ORE, DEEPSLATE_COAL_ORE,
    RAW_COPPER, COPPER_ORE, DEEPSLATE_COPPER_ORE,
    EMERALD, EMERALD_ORE, DEEPSLATE_EMERALD_ORE,
    REDSTONE, REDSTONE_ORE, DEEPSLATE_REDSTONE_ORE,
    LAPIS_LAZULI, LAPIS_ORE, DEEPSLATE_LAPIS_ORE,
    QUARTZ, NETHER_QUARTZ_ORE,
    GOLD_NUGGET, NETHER_GOLD_ORE,
    ANCIENT_DEBRIS,
    DIAMOND_PICKAXE
}
