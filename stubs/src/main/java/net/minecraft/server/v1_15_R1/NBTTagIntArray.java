// Stand-in for Minecraft's internal NBT int array tag (net.minecraft.server.v1_15_R1), as the version adapter calls it.
package net.minecraft.server.v1_15_R1;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * The real class is also a list of NBTTagInt elements, but this stub only extends NBTBase and has
 * no list methods.
 */
public class NBTTagIntArray extends NBTBase {
    private final int[] data;

    public NBTTagIntArray(int[] data) {
	this.data = data;
    }

    public int[] getInts() {
	return data;
    }

    @Override
    public byte getTypeId() {
	return 11;
    }

    @Override
    public NBTBase clone() {
	return new NBTTagIntArray(data.clone());
    }

    @Override
    void write(DataOutput out) throws IOException {
	out.writeInt(data.length);
	for (int v : data)
	    out.writeInt(v);
    }

    @Override
    public boolean equals(Object o) {
	return o instanceof NBTTagIntArray && Arrays.equals(data, ((NBTTagIntArray) o).data);
    }

    @Override
    public int hashCode() {
	return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
	StringBuilder sb = new StringBuilder("[I;");
	for (int i = 0; i < data.length; i++)
	    sb.append(i == 0 ? "" : ",").append(data[i]);
	return sb.append(']').toString();
    }
}
