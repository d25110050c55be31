// Stand-in for the Bukkit API (org.bukkit.block.BlockState): a snapshot of a block.
package org.bukkit.block;

import org.bukkit.Material;

public interface BlockState {
    Material getType();
}
