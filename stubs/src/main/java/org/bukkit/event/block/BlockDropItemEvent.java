// Stand-in for the Paper API, in stubs/: only the members that the plugin calls.
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.BlockState;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;

public class BlockDropItemEvent {
    private final BlockState blockState;
    private final Player player;
    private final List<Item> items;

    public BlockDropItemEvent(BlockState blockState, Player player, List<Item> items) {
        this.blockState = blockState;
        this.player = player;
        this.items = items;
    }

    public Player getPlayer() {
        return player;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public List<Item> getItems() {
        return items;
    }
}
