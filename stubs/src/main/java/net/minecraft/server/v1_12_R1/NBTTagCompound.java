// Compile-only stand-in for Minecraft 1.12's internals (net.minecraft.server.v1_12_R1), as the v1_12_R1 adapter calls them; the stand-in server runs v1_15_R1.
package net.minecraft.server.v1_12_R1;

import java.util.Set;

public class NBTTagCompound extends NBTBase {
    @Override
    public byte getTypeId() {
	return 10;
    }

    public Set<String> c() {
	return null;
    }

    public void set(String key, NBTBase value) {
    }

    public void setByte(String key, byte value) {
    }

    public void setInt(String key, int value) {
    }

    public void setLong(String key, long value) {
    }

    public void setString(String key, String value) {
    }

    public NBTBase get(String key) {
	return null;
    }

    /**
     * Always false, as the setters store nothing, unlike the real compound.
     */
    public boolean hasKey(String key) {
	return false;
    }

    public byte getByte(String key) {
	return 0;
    }

    public short getShort(String key) {
	return 0;
    }

    public int getInt(String key) {
	return 0;
    }

    public long getLong(String key) {
	return 0;
    }

    public float getFloat(String key) {
	return 0;
    }

    public double getDouble(String key) {
	return 0;
    }

    /**
     * Null; the real compound returns an empty string for a missing key.
     */
    public String getString(String key) {
	return null;
    }

    public byte[] getByteArray(String key) {
	return null;
    }

    public int[] getIntArray(String key) {
	return null;
    }

    public NBTTagCompound getCompound(String key) {
	return null;
    }

    public NBTTagList getList(String key, int type) {
	return null;
    }

    public void remove(String key) {
    }
}
