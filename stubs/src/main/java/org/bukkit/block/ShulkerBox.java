// Stand-in for the Bukkit API (org.bukkit.block.ShulkerBox): a shulker box with its 27 slots.
package org.bukkit.block;

public interface ShulkerBox extends Container {
}
