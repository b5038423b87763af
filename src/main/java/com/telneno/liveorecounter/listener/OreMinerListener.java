/*
 * Counts the ore items players get from mining by pairing each block break with the drops it
 * produces. The break handler records the ore type and whether the main-hand tool has Silk Touch,
 * keyed by player, world and block position. The drop handler takes that entry out and sums the
 * dropped stacks of the ore's drop material. It then passes the total to the goal service and,
 * when that ore is the player's selected one, to the stored count, then refreshes the HUD. A task
 * on the next server tick clears any entry whose drop event never came.
 */
package com.telneno.liveorecounter.listener;

import com.telneno.liveorecounter.LiveOreCounterPlugin;
import com.telneno.liveorecounter.data.PlayerDataRepository;
import com.telneno.liveorecounter.model.OreType;
import com.telneno.liveorecounter.service.GoalService;
import com.telneno.liveorecounter.service.HudService;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDropItemEvent;

public final class OreMinerListener implements Listener {
    private final LiveOreCounterPlugin plugin;
    private final PlayerDataRepository repository;
    private final GoalService goals;
    private final HudService hud;
    /**
     * Used only from event handlers and synchronous scheduler tasks, which all run on the server
     * thread.
     */
    private final Map<BreakKey, PendingBreak> pending = new HashMap<>();

    public OreMinerListener(LiveOreCounterPlugin plugin, PlayerDataRepository repository, GoalService goals, HudService hud) {
        this.plugin = plugin;
        this.repository = repository;
        this.goals = goals;
        this.hud = hud;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        // A break that won't drop items gets no drop event, so nothing is recorded for it.
        if (!event.isDropItems()) return;
        OreType ore = OreType.fromBlock(event.getBlock().getType()).orElse(null);
        if (ore == null) return;
        Player player = event.getPlayer();
        // A Silk Touch break is still recorded, so the drop handler can consume the entry and then
        // skip counting it.
        boolean silk = player.getInventory().getItemInMainHand().containsEnchantment(Enchantment.SILK_TOUCH);
        BreakKey key = new BreakKey(player.getUniqueId(), event.getBlock().getWorld().getUID(), event.getBlock().getX(), event.getBlock().getY(), event.getBlock().getZ());
        pending.put(key, new PendingBreak(ore, silk));
        // Runs on the next tick to drop a leftover entry. Without it, entries for breaks whose
        // drop event never fires would pile up.
        plugin.getServer().getScheduler().runTask(plugin, () -> pending.remove(key));
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDrops(BlockDropItemEvent event) {
        Player player = event.getPlayer();
        BreakKey key = new BreakKey(player.getUniqueId(), event.getBlockState().getWorld().getUID(), event.getBlockState().getX(), event.getBlockState().getY(), event.getBlockState().getZ());
        PendingBreak pendingBreak = pending.remove(key);
        // No entry means the block wasn't a tracked ore, or its break was cancelled or dropped
        // nothing.
        if (pendingBreak == null || pendingBreak.silkTouch()) return;
        // Only stacks of the ore's drop material count. For example, drops of 3 diamonds and 1
        // cobblestone give 3.
        long dropped = event.getItems().stream()
                .map(item -> item.getItemStack())
                .filter(stack -> stack.getType() == pendingBreak.ore().dropMaterial())
                .mapToLong(stack -> stack.getAmount())
                .sum();
        if (dropped <= 0L) return;
        UUID uuid = player.getUniqueId();
        // Challenge progress gets every mined drop. The stored count grows only for the currently
        // selected ore.
        GoalService.GoalUpdate update = goals.onOreMined(uuid, pendingBreak.ore(), dropped);
        if (repository.selectedOre(uuid) == pendingBreak.ore()) {
            repository.increment(uuid, pendingBreak.ore(), dropped);
        }
        if (update.changed()) {
            // Shows one HUD milestone message for each milestone crossed by this batch of drops.
            for (int milestone : update.crossedMilestones()) {
                hud.milestone(player, goals.challenge(uuid), milestone);
            }
        }
        hud.refresh(player);
    }

    private record PendingBreak(OreType ore, boolean silkTouch) {}

    private record BreakKey(UUID player, UUID world, int x, int y, int z) {}
}
