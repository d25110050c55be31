// Stand-in for the Bukkit API (org.bukkit.block.ShulkerBox); its inventory comes with the item stand-ins.
package org.bukkit.block;

public interface ShulkerBox extends TileState {
}
