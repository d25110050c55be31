// Stand-in for the Bukkit API (org.bukkit.block.CommandBlock).
package org.bukkit.block;

public interface CommandBlock extends TileState {
    String getCommand();

    void setCommand(String command);

    String getName();

    void setName(String name);
}
