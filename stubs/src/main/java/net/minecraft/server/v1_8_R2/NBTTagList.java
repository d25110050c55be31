// Compile-only stand-in for Minecraft 1.8's internals (net.minecraft.server.v1_8_R2), as the v1_8_R2 adapter calls them; the stand-in server runs v1_15_R1.
package net.minecraft.server.v1_8_R2;

/**
 * Stores nothing: add is ignored and size is always 0.
 */
public class NBTTagList extends NBTBase {
    public int size() {
	return 0;
    }

    public void add(NBTBase tag) {
    }

    public NBTBase a(int index) {
	return null;
    }

    public NBTTagCompound get(int index) {
	return null;
    }

    public double d(int index) {
	return 0;
    }

    public float e(int index) {
	return 0;
    }

    public String getString(int index) {
	return null;
    }
}
