// Stand-in for Minecraft's internal NBT file reader/writer (net.minecraft.server.v1_15_R1): gzip NBT in the standard binary layout.
package net.minecraft.server.v1_15_R1;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class NBTCompressedStreamTools {
    public static NBTTagCompound a(InputStream in) throws IOException {
	try (DataInputStream data = new DataInputStream(new BufferedInputStream(new GZIPInputStream(in)))) {
	    return a((DataInput) data);
	}
    }

    public static void a(NBTTagCompound tag, OutputStream out) throws IOException {
	try (DataOutputStream data = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(out)))) {
	    a(tag, (DataOutput) data);
	}
    }

    public static NBTTagCompound a(DataInput in) throws IOException {
	if (in.readByte() != 10)
	    throw new IOException("Root tag must be a named compound tag");
	in.readUTF();
	return (NBTTagCompound) NBTBase.read((byte) 10, in, 0);
    }

    public static void a(NBTTagCompound tag, DataOutput out) throws IOException {
	out.writeByte(10);
	out.writeUTF("");
	tag.write(out);
    }
}
