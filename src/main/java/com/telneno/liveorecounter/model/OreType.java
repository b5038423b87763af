/*
 * Maps each countable ore to a lowercase id, a one-character HUD glyph, a drop material, and the
 * block materials that count as mining it. Lookups go from a broken block's material to its ore
 * (fromBlock) or from a typed id to its ore (fromId). Both return empty when nothing matches, so
 * callers decide what to do with non-ore blocks and unknown ids.
 */
package com.telneno.liveorecounter.model;

import java.util.Arrays;
import java.util.Optional;
import java.util.Set;

import org.bukkit.Material;

public enum OreType {
    DIAMOND("diamond", "\ue001", Material.DIAMOND,
        Set.of(Material.DIAMOND_ORE, Material.DEEPSLATE_DIAMOND_ORE)),
    GOLD("gold", "\ue002", Material.RAW_GOLD,
        Set.of(Material.GOLD_ORE, Material.DEEPSLATE_GOLD_ORE)),
    IRON("iron", "\ue003", Material.RAW_IRON,
        Set.of(Material.IRON_ORE, Material.DEEPSLATE_IRON_ORE)),
    COAL("coal", "\ue004", Material.COAL,
        Set.of(Material.COAL_ORE, Material.DEEPSLATE_COAL_ORE)),
    COPPER("copper", "\ue005", Material.RAW_COPPER,
        Set.of(Material.COPPER_ORE, Material.DEEPSLATE_COPPER_ORE)),
    EMERALD("emerald", "\ue006", Material.EMERALD,
        Set.of(Material.EMERALD_ORE, Material.DEEPSLATE_EMERALD_ORE)),
    REDSTONE("redstone", "\ue007", Material.REDSTONE,
        Set.of(Material.REDSTONE_ORE, Material.DEEPSLATE_REDSTONE_ORE)),
    LAPIS("lapis", "\ue008", Material.LAPIS_LAZULI,
        Set.of(Material.LAPIS_ORE, Material.DEEPSLATE_LAPIS_ORE)),
    QUARTZ("quartz", "\ue009", Material.QUARTZ,
        Set.of(Material.NETHER_QUARTZ_ORE)),
    NETHER_GOLD("nether_gold", "\ue00a", Material.GOLD_NUGGET,
        Set.of(Material.NETHER_GOLD_ORE)),
    ANCIENT_DEBRIS("ancient_debris", "\ue00b", Material.ANCIENT_DEBRIS,
        Set.of(Material.ANCIENT_DEBRIS));

    private final String id;
    /**
     * Shown instead of the display name when the player has the icon resource pack; see
     * HudService.iconOrName.
     */
    private final String glyph;
    private final Material dropMaterial;
    /**
     * Block materials that count toward this ore. Overworld ores list both the stone and deepslate
     * variants, while the nether ores and ancient debris list one material each.
     */
    private final Set<Material> blocks;

    OreType(String id, String glyph, Material dropMaterial, Set<Material> blocks) {
        this.id = id;
        this.glyph = glyph;
        this.dropMaterial = dropMaterial;
        this.blocks = blocks;
    }

    public String id() { return id; }
    public String glyph() { return glyph; }
    public Material dropMaterial() { return dropMaterial; }

    public boolean matchesBlock(Material material) {
        return blocks.contains(material);
    }

    /**
     * Scans the constants in declaration order. No material appears in two sets, so the first
     * match is the only one; any non-ore block gives empty.
     */
    public static Optional<OreType> fromBlock(Material material) {
        return Arrays.stream(values()).filter(type -> type.matchesBlock(material)).findFirst();
    }

    /**
     * Case-insensitive, so "Nether_Gold" finds NETHER_GOLD; a null value matches no id and yields
     * empty.
     */
    public static Optional<OreType> fromId(String value) {
        return Arrays.stream(values()).filter(type -> type.id.equalsIgnoreCase(value)).findFirst();
    }
}
