// Stand-in for Minecraft's internal NBT string tag (net.minecraft.server.v1_15_R1), as the version adapter calls it.
package net.minecraft.server.v1_15_R1;

import java.io.DataOutput;
import java.io.IOException;

public class NBTTagString extends NBTBase {
    private final String data;

    private NBTTagString(String data) {
	this.data = data;
    }

    public static NBTTagString a(String data) {
	if (data == null)
	    throw new NullPointerException("Null string not allowed");
	return new NBTTagString(data);
    }

    @Override
    public byte getTypeId() {
	return 8;
    }

    @Override
    public NBTBase clone() {
	return this;
    }

    @Override
    void write(DataOutput out) throws IOException {
	out.writeUTF(data);
    }

    @Override
    public String asString() {
	return data;
    }

    @Override
    public boolean equals(Object o) {
	return o instanceof NBTTagString && data.equals(((NBTTagString) o).data);
    }

    @Override
    public int hashCode() {
	return data.hashCode();
    }

    @Override
    public String toString() {
	return quote(data);
    }

    /** SNBT quoting: double quotes, or single ones when the text holds a double quote first; \ and the quote are escaped. */
    static String quote(String s) {
	StringBuilder sb = new StringBuilder(" ");
	char q = 0;
	for (char c : s.toCharArray()) {
	    if (c == '\\')
		sb.append('\\');
	    else if (c == '"' || c == '\'') {
		if (q == 0)
		    q = c == '"' ? '\'' : '"';
		if (q == c)
		    sb.append('\\');
	    }
	    sb.append(c);
	}
	if (q == 0)
	    q = '"';
	sb.setCharAt(0, q);
	return sb.append(q).toString();
    }
}
