// Stand-in for the Bukkit API (org.bukkit.block.data.BlockData): a block's type and properties.
package org.bukkit.block.data;

public interface BlockData extends Cloneable {
    String getAsString();

    boolean matches(BlockData data);

    BlockData clone();
}
