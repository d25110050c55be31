// Stand-in for Minecraft's internal NBT compound (net.minecraft.server.v1_15_R1): a map of named tags with typed getters and setters.
package net.minecraft.server.v1_15_R1;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class NBTTagCompound extends NBTBase {
    private static final Pattern PLAIN_KEY = Pattern.compile("[A-Za-z0-9._+-]+");
    /**
     * Keys keep insertion order here, in iteration, binary output and text; the server's compound
     * stores its tags in a HashMap, whose order is not insertion order.
     */
    private final Map<String, NBTBase> map = new LinkedHashMap<>();

    public Set<String> getKeys() {
	return map.keySet();
    }

    public NBTBase set(String key, NBTBase value) {
	return map.put(key, value);
    }

    public void setByte(String key, byte value) {
	map.put(key, NBTTagByte.a(value));
    }

    public void setShort(String key, short value) {
	map.put(key, NBTTagShort.a(value));
    }

    public void setInt(String key, int value) {
	map.put(key, NBTTagInt.a(value));
    }

    public void setLong(String key, long value) {
	map.put(key, NBTTagLong.a(value));
    }

    public void setString(String key, String value) {
	map.put(key, NBTTagString.a(value));
    }

    public NBTBase get(String key) {
	return map.get(key);
    }

    public boolean hasKey(String key) {
	return map.containsKey(key);
    }

    /** Type 99 stands for any number. */
    public boolean hasKeyOfType(String key, int type) {
	NBTBase t = map.get(key);
	return t != null && (t.getTypeId() == type || type == 99 && t instanceof NBTNumber);
    }

    public void remove(String key) {
	map.remove(key);
    }

    private NBTNumber number(String key) {
	return hasKeyOfType(key, 99) ? (NBTNumber) map.get(key) : NBTTagByte.a((byte) 0);
    }

    public byte getByte(String key) {
	return number(key).asByte();
    }

    public short getShort(String key) {
	return number(key).asShort();
    }

    public int getInt(String key) {
	return number(key).asInt();
    }

    public long getLong(String key) {
	return number(key).asLong();
    }

    public float getFloat(String key) {
	return number(key).asFloat();
    }

    public double getDouble(String key) {
	return number(key).asDouble();
    }

    public String getString(String key) {
	return hasKeyOfType(key, 8) ? map.get(key).asString() : "";
    }

    public byte[] getByteArray(String key) {
	return hasKeyOfType(key, 7) ? ((NBTTagByteArray) map.get(key)).getBytes() : new byte[0];
    }

    public int[] getIntArray(String key) {
	return hasKeyOfType(key, 11) ? ((NBTTagIntArray) map.get(key)).getInts() : new int[0];
    }

    /** The stored compound itself, or a new empty one (not stored) when key holds no compound. */
    public NBTTagCompound getCompound(String key) {
	return hasKeyOfType(key, 10) ? (NBTTagCompound) map.get(key) : new NBTTagCompound();
    }

    /** The stored list when it is empty or holds elements of the given type, otherwise a new empty one. */
    public NBTTagList getList(String key, int type) {
	if (hasKeyOfType(key, 9)) {
	    NBTTagList list = (NBTTagList) map.get(key);
	    if (list.isEmpty() || list.elementType() == type)
		return list;
	}
	return new NBTTagList();
    }

    @Override
    public byte getTypeId() {
	return 10;
    }

    @Override
    public NBTTagCompound clone() {
	NBTTagCompound copy = new NBTTagCompound();
	for (Map.Entry<String, NBTBase> e : map.entrySet())
	    copy.map.put(e.getKey(), e.getValue().clone());
	return copy;
    }

    @Override
    void write(DataOutput out) throws IOException {
	for (Map.Entry<String, NBTBase> e : map.entrySet()) {
	    out.writeByte(e.getValue().getTypeId());
	    out.writeUTF(e.getKey());
	    e.getValue().write(out);
	}
	out.writeByte(0);
    }

    @Override
    public boolean equals(Object o) {
	return o instanceof NBTTagCompound && map.equals(((NBTTagCompound) o).map);
    }

    @Override
    public int hashCode() {
	return map.hashCode();
    }

    @Override
    public String toString() {
	StringBuilder sb = new StringBuilder("{");
	for (Map.Entry<String, NBTBase> e : map.entrySet()) {
	    if (sb.length() > 1)
		sb.append(',');
	    String k = e.getKey();
	    sb.append(PLAIN_KEY.matcher(k).matches() ? k : NBTTagString.quote(k)).append(':').append(e.getValue());
	}
	return sb.append('}').toString();
    }
}
