// Stand-in for the Bukkit API (org.bukkit.block.Container): a block state that holds an inventory.
package org.bukkit.block;

public interface Container extends TileState, org.bukkit.inventory.InventoryHolder {
}
