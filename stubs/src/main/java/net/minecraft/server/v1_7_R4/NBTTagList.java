// Compile-only stand-in for Minecraft 1.7's internals (net.minecraft.server.v1_7_R4), as the v1_7_R4 adapter calls them; the stand-in server runs v1_15_R1.
package net.minecraft.server.v1_7_R4;

public class NBTTagList extends NBTBase {
    /**
     * Always 0, and add keeps nothing here, unlike Minecraft's list.
     */
    public int size() {
	return 0;
    }

    public void add(NBTBase tag) {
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
