// Stand-in for Minecraft's internal NBT float tag (net.minecraft.server.v1_15_R1), as the version adapter calls it.
package net.minecraft.server.v1_15_R1;

import java.io.DataOutput;
import java.io.IOException;

public class NBTTagFloat extends NBTNumber {
    private final float data;

    private NBTTagFloat(float data) {
	this.data = data;
    }

    public static NBTTagFloat a(float data) {
	// Always new; the server reuses one shared tag for 0.
	return new NBTTagFloat(data);
    }

    @Override
    public byte getTypeId() {
	return 5;
    }

    @Override
    public Number j() {
	return data;
    }

    @Override
    void write(DataOutput out) throws IOException {
	out.writeFloat(data);
    }

    @Override
    public String toString() {
	return data + "f";
    }
}
