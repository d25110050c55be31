// Stand-in for Minecraft's internal NBT byte tag (net.minecraft.server.v1_15_R1), as the version adapter calls it.
package net.minecraft.server.v1_15_R1;

import java.io.DataOutput;
import java.io.IOException;

public class NBTTagByte extends NBTNumber {
    private final byte data;

    private NBTTagByte(byte data) {
	this.data = data;
    }

    public static NBTTagByte a(byte data) {
	// Always a new tag; the server returns cached tags.
	return new NBTTagByte(data);
    }

    @Override
    public byte getTypeId() {
	return 1;
    }

    @Override
    public Number j() {
	return data;
    }

    @Override
    void write(DataOutput out) throws IOException {
	out.writeByte(data);
    }

    @Override
    public String toString() {
	return data + "b";
    }
}
