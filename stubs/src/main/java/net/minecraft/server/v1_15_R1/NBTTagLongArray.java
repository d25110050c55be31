// Stand-in for Minecraft's internal NBT long array tag (net.minecraft.server.v1_15_R1), read and written in saved NBT.
package net.minecraft.server.v1_15_R1;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * The real class is also a list of NBTTagLong elements, but this stub only extends NBTBase and has
 * no list methods.
 */
public class NBTTagLongArray extends NBTBase {
    private final long[] data;

    public NBTTagLongArray(long[] data) {
	this.data = data;
    }

    public long[] getLongs() {
	return data;
    }

    @Override
    public byte getTypeId() {
	return 12;
    }

    @Override
    public NBTBase clone() {
	return new NBTTagLongArray(data.clone());
    }

    @Override
    void write(DataOutput out) throws IOException {
	out.writeInt(data.length);
	for (long v : data)
	    out.writeLong(v);
    }

    @Override
    public boolean equals(Object o) {
	return o instanceof NBTTagLongArray && Arrays.equals(data, ((NBTTagLongArray) o).data);
    }

    @Override
    public int hashCode() {
	return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
	StringBuilder sb = new StringBuilder("[L;");
	for (int i = 0; i < data.length; i++)
	    sb.append(i == 0 ? "" : ",").append(data[i]).append('L');
	return sb.append(']').toString();
    }
}
