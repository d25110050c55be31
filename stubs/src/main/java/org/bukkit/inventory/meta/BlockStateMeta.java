// Stand-in for the Bukkit API (org.bukkit.inventory.meta.BlockStateMeta): the block state (a shulker box's contents) an item keeps.
package org.bukkit.inventory.meta;

import org.bukkit.block.BlockState;

public interface BlockStateMeta extends ItemMeta {
    boolean hasBlockState();

    BlockState getBlockState();

    void setBlockState(BlockState blockState);
}
