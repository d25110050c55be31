// Compile-only stand-in for Minecraft 1.7's internals (net.minecraft.server.v1_7_R4), as the v1_7_R4 adapter calls them; the stand-in server runs v1_15_R1.
package net.minecraft.server.v1_7_R4;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NBTCompressedStreamTools {
    public static NBTTagCompound a(InputStream in) throws IOException {
	return null;
    }

    public static void a(NBTTagCompound nbt, OutputStream out) throws IOException {
    }
}
