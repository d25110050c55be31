// Stand-in for Minecraft's internal NBT list tag (net.minecraft.server.v1_15_R1): a list whose elements all have one type.
package net.minecraft.server.v1_15_R1;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * In the real class, the tag is itself a java.util.List of its elements, but this stub only
 * extends NBTBase, so List methods such as iterator are missing here.
 */
public class NBTTagList extends NBTBase {
    private final List<NBTBase> list = new ArrayList<>();
    private byte type = 0;

    private boolean accepts(NBTBase tag) {
	if (tag.getTypeId() == 0)
	    return false;
	if (type == 0) {
	    type = tag.getTypeId();
	    return true;
	}
	return type == tag.getTypeId();
    }

    public boolean add(NBTBase tag) {
	if (!accepts(tag))
	    throw new UnsupportedOperationException(String.format("Trying to add tag of type %d to list of %d", tag.getTypeId(), type));
	return list.add(tag);
    }

    /** Replaces the element at i; false when its type does not match the list's. */
    public boolean a(int i, NBTBase tag) {
	if (!accepts(tag))
	    return false;
	list.set(i, tag);
	return true;
    }

    public NBTBase remove(int i) {
	NBTBase old = list.remove(i);
	if (list.isEmpty())
	    type = 0;
	return old;
    }

    public NBTBase get(int i) {
	return list.get(i);
    }

    public int size() {
	return list.size();
    }

    public boolean isEmpty() {
	return list.isEmpty();
    }

    int elementType() {
	return type;
    }

    public NBTTagCompound getCompound(int i) {
	if (i >= 0 && i < list.size() && list.get(i) instanceof NBTTagCompound)
	    return (NBTTagCompound) list.get(i);
	return new NBTTagCompound();
    }

    public String getString(int i) {
	if (i < 0 || i >= list.size())
	    return "";
	return list.get(i).asString();
    }

    @Override
    public byte getTypeId() {
	return 9;
    }

    @Override
    public NBTTagList clone() {
	NBTTagList copy = new NBTTagList();
	copy.type = type;
	for (NBTBase t : list)
	    copy.list.add(t.clone());
	return copy;
    }

    @Override
    void write(DataOutput out) throws IOException {
	out.writeByte(list.isEmpty() ? 0 : type);
	out.writeInt(list.size());
	for (NBTBase t : list)
	    t.write(out);
    }

    @Override
    public boolean equals(Object o) {
	return o instanceof NBTTagList && list.equals(((NBTTagList) o).list);
    }

    @Override
    public int hashCode() {
	return list.hashCode();
    }

    @Override
    public String toString() {
	StringBuilder sb = new StringBuilder("[");
	for (int i = 0; i < list.size(); i++)
	    sb.append(i == 0 ? "" : ",").append(list.get(i));
	return sb.append(']').toString();
    }
}
