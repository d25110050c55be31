// Stand-in for Minecraft's internal NBT long tag (net.minecraft.server.v1_15_R1), as the version adapter calls it.
package net.minecraft.server.v1_15_R1;

import java.io.DataOutput;
import java.io.IOException;

public class NBTTagLong extends NBTNumber {
    private final long data;

    private NBTTagLong(long data) {
	this.data = data;
    }

    public static NBTTagLong a(long data) {
	// New tag each call; the server caches -128 to 1024.
	return new NBTTagLong(data);
    }

    @Override
    public byte getTypeId() {
	return 4;
    }

    @Override
    public Number j() {
	return data;
    }

    @Override
    void write(DataOutput out) throws IOException {
	out.writeLong(data);
    }

    @Override
    public String toString() {
	return data + "L";
    }
}
