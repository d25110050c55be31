// Compile-only stand-in for Minecraft 1.14's internals (net.minecraft.server.v1_14_R1), as the v1_14_R1 adapter calls them; the stand-in server runs v1_15_R1.
package net.minecraft.server.v1_14_R1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NBTCompressedStreamTools {
    /**
     * Returns null and reads nothing here; Minecraft reads a gzip-compressed compound.
     */
    public static NBTTagCompound a(InputStream in) throws IOException {
	return null;
    }

    public static void a(NBTTagCompound compound, OutputStream out) throws IOException {
    }
}
