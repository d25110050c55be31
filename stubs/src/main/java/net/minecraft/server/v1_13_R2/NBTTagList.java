// Compile-only stand-in for Minecraft 1.13's internals (net.minecraft.server.v1_13_R2), as the v1_13_R2 adapter calls them; the stand-in server runs v1_15_R1.
package net.minecraft.server.v1_13_R2;

public class NBTTagList extends NBTBase {
    @Override
    public byte getTypeId() {
	return 9;
    }

    /**
     * Neither add nor a stores anything, so size stays 0 and every getter gives null or 0, unlike
     * the server's list, which keeps and returns its tags.
     */
    public void add(NBTBase tag) {
    }

    public void a(int index, NBTBase tag) {
    }

    public NBTBase remove(int index) {
	return null;
    }

    public int size() {
	return 0;
    }

    public NBTBase get(int index) {
	return null;
    }

    public NBTTagCompound getCompound(int index) {
	return null;
    }

    public double k(int index) {
	return 0;
    }

    public float l(int index) {
	return 0;
    }

    public String getString(int index) {
	return null;
    }
}
