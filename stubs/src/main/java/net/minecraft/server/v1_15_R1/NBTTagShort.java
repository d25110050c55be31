// Stand-in for Minecraft's internal NBT short tag (net.minecraft.server.v1_15_R1), as the version adapter calls it.
package net.minecraft.server.v1_15_R1;

import java.io.DataOutput;
import java.io.IOException;

public class NBTTagShort extends NBTNumber {
    private final short data;

    private NBTTagShort(short data) {
	this.data = data;
    }

    public static NBTTagShort a(short data) {
	// New tag each call; the server caches -128 to 1024.
	return new NBTTagShort(data);
    }

    @Override
    public byte getTypeId() {
	return 2;
    }

    @Override
    public Number j() {
	return data;
    }

    @Override
    void write(DataOutput out) throws IOException {
	out.writeShort(data);
    }

    @Override
    public String toString() {
	return data + "s";
    }
}
