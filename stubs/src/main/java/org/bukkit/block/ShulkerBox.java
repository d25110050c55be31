// Stand-in for the Bukkit API (org.bukkit.block.ShulkerBox): a shulker box block state and its 27 slots.
package org.bukkit.block;

import org.bukkit.inventory.InventoryHolder;

public interface ShulkerBox extends BlockState, InventoryHolder {
}
