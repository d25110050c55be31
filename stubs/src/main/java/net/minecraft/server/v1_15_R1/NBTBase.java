// Stand-in for Minecraft's internal NBT tag base (net.minecraft.server.v1_15_R1): type ids, copies, SNBT text and the binary form.
package net.minecraft.server.v1_15_R1;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class NBTBase {
    public abstract byte getTypeId();

    public abstract NBTBase clone();

    abstract void write(DataOutput out) throws IOException;

    public String asString() {
	return toString();
    }

    static NBTBase read(byte type, DataInput in, int depth) throws IOException {
	// Fails with an IOException here; the server throws a RuntimeException with this message.
	if (depth > 512)
	    throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
	switch (type) {
	case 1:
	    return NBTTagByte.a(in.readByte());
	case 2:
	    return NBTTagShort.a(in.readShort());
	case 3:
	    return NBTTagInt.a(in.readInt());
	case 4:
	    return NBTTagLong.a(in.readLong());
	case 5:
	    return NBTTagFloat.a(in.readFloat());
	case 6:
	    return NBTTagDouble.a(in.readDouble());
	case 7: {
	    byte[] b = new byte[size(in)];
	    in.readFully(b);
	    return new NBTTagByteArray(b);
	}
	case 8:
	    return NBTTagString.a(in.readUTF());
	case 9: {
	    byte elementType = in.readByte();
	    int n = size(in);
	    NBTTagList list = new NBTTagList();
	    for (int i = 0; i < n; i++)
		list.add(read(elementType, in, depth + 1));
	    return list;
	}
	case 10: {
	    NBTTagCompound c = new NBTTagCompound();
	    byte t;
	    while ((t = in.readByte()) != 0) {
		String key = in.readUTF();
		c.set(key, read(t, in, depth + 1));
	    }
	    return c;
	}
	case 11: {
	    int[] a = new int[size(in)];
	    for (int i = 0; i < a.length; i++)
		a[i] = in.readInt();
	    return new NBTTagIntArray(a);
	}
	case 12: {
	    long[] a = new long[size(in)];
	    for (int i = 0; i < a.length; i++)
		a[i] = in.readLong();
	    return new NBTTagLongArray(a);
	}
	default:
	    throw new IOException("Unknown NBT tag type " + type);
	}
    }

    private static int size(DataInput in) throws IOException {
	int n = in.readInt();
	// Negative or over-64-Mi lengths throw an IOException here; the server only counts bytes
	// against its read limiter.
	if (n < 0 || n > 64 * 1024 * 1024)
	    throw new IOException("Bad NBT length " + n);
	return n;
    }
}
