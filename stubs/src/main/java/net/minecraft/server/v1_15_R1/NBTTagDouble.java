// Stand-in for Minecraft's internal NBT double tag (net.minecraft.server.v1_15_R1), as the version adapter calls it.
package net.minecraft.server.v1_15_R1;

import java.io.DataOutput;
import java.io.IOException;

public class NBTTagDouble extends NBTNumber {
    private final double data;

    private NBTTagDouble(double data) {
	this.data = data;
    }

    public static NBTTagDouble a(double data) {
	// Always new; the server reuses one shared tag for 0.
	return new NBTTagDouble(data);
    }

    @Override
    public byte getTypeId() {
	return 6;
    }

    @Override
    public Number j() {
	return data;
    }

    @Override
    void write(DataOutput out) throws IOException {
	out.writeDouble(data);
    }

    @Override
    public String toString() {
	return data + "d";
    }
}
