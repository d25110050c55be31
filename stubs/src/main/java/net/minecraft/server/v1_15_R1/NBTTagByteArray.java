// Stand-in for Minecraft's internal NBT byte array tag (net.minecraft.server.v1_15_R1), as the version adapter calls it.
package net.minecraft.server.v1_15_R1;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * The real class is also a list of NBTTagByte elements, but this stub only extends NBTBase and has
 * no list methods.
 */
public class NBTTagByteArray extends NBTBase {
    private final byte[] data;

    public NBTTagByteArray(byte[] data) {
	this.data = data;
    }

    public byte[] getBytes() {
	return data;
    }

    @Override
    public byte getTypeId() {
	return 7;
    }

    @Override
    public NBTBase clone() {
	return new NBTTagByteArray(data.clone());
    }

    @Override
    void write(DataOutput out) throws IOException {
	out.writeInt(data.length);
	out.write(data);
    }

    @Override
    public boolean equals(Object o) {
	return o instanceof NBTTagByteArray && Arrays.equals(data, ((NBTTagByteArray) o).data);
    }

    @Override
    public int hashCode() {
	return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
	StringBuilder sb = new StringBuilder("[B;");
	for (int i = 0; i < data.length; i++)
	    sb.append(i == 0 ? "" : ",").append(data[i]).append('B');
	return sb.append(']').toString();
    }
}
