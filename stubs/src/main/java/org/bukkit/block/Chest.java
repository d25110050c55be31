// Stand-in for the Bukkit API (org.bukkit.block.Chest): a placed chest with its 27 slots.
package org.bukkit.block;

public interface Chest extends Container {
}
