// Stand-in for the Bukkit API (org.bukkit.block.TileState): a block state with block-entity data.
package org.bukkit.block;

public interface TileState extends BlockState {
}
