// Stand-in for Minecraft's internal NBT int tag (net.minecraft.server.v1_15_R1), as the version adapter calls it.
package net.minecraft.server.v1_15_R1;

import java.io.DataOutput;
import java.io.IOException;

public class NBTTagInt extends NBTNumber {
    private final int data;

    private NBTTagInt(int data) {
	this.data = data;
    }

    public static NBTTagInt a(int data) {
	// New tag each call; the server caches -128 to 1024.
	return new NBTTagInt(data);
    }

    @Override
    public byte getTypeId() {
	return 3;
    }

    @Override
    public Number j() {
	return data;
    }

    @Override
    void write(DataOutput out) throws IOException {
	out.writeInt(data);
    }

    @Override
    public String toString() {
	return data + "";
    }
}
