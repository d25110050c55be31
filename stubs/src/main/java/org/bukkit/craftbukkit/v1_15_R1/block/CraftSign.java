// Stand-in for CraftBukkit's sign state: four lines of text.
package org.bukkit.craftbukkit.v1_15_R1.block;

import org.bukkit.block.Sign;
import org.bukkit.craftbukkit.v1_15_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_15_R1.block.data.CraftBlockData;

public class CraftSign extends CraftBlockState implements Sign {
    private String[] lines = { "", "", "", "" };
    private boolean editable = true;

    CraftSign(CraftWorld world, int x, int y, int z, CraftBlockData data) {
	super(world, x, y, z, data);
    }

    @Override
    public CraftSign copy() {
	CraftSign c = (CraftSign) super.copy();
	c.lines = lines.clone();
	return c;
    }

    @Override
    public String[] getLines() {
	return lines.clone();
    }

    @Override
    public String getLine(int index) {
	return lines[index];
    }

    @Override
    public void setLine(int index, String line) {
	if (line == null)
	    throw new IllegalArgumentException("Line cannot be null");
	lines[index] = line;
    }

    @Override
    public boolean isEditable() {
	return editable;
    }

    @Override
    public void setEditable(boolean editable) {
	this.editable = editable;
    }
}
