// Stand-in for CraftBukkit's command block state: its command and name.
package org.bukkit.craftbukkit.v1_15_R1.block;

import org.bukkit.block.CommandBlock;
import org.bukkit.craftbukkit.v1_15_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_15_R1.block.data.CraftBlockData;

public class CraftCommandBlock extends CraftBlockState implements CommandBlock {
    private String command = "";
    private String name = "@";

    CraftCommandBlock(CraftWorld world, int x, int y, int z, CraftBlockData data) {
	super(world, x, y, z, data);
    }

    @Override
    public String getCommand() {
	return command;
    }

    @Override
    public void setCommand(String command) {
	this.command = command == null ? "" : command;
    }

    @Override
    public String getName() {
	return name;
    }

    @Override
    public void setName(String name) {
	this.name = name == null ? "@" : name;
    }
}
