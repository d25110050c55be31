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

    @Override
    protected String blockEntityId() {
	return "sign";
    }

    /** Text1 to Text4 as JSON texts, as 1.15 keeps them. */
    @Override
    protected void save(net.minecraft.server.v1_15_R1.NBTTagCompound tag) {
	// Each line goes in as literal JSON text, so § colour codes stay inside the string, while
	// CraftBukkit parses them into styled chat components.
	for (int i = 0; i < 4; i++) {
	    com.google.gson.JsonObject json = new com.google.gson.JsonObject();
	    json.addProperty("text", lines[i]);
	    tag.setString("Text" + (i + 1), json.toString());
	}
	tag.setString("Color", "black");
    }
}
