// Stand-in for Minecraft's internal NBT number base (net.minecraft.server.v1_15_R1): the numeric tags read as any number type.
package net.minecraft.server.v1_15_R1;

public abstract class NBTNumber extends NBTBase {
    public abstract Number j();

    public long asLong() {
	return j().longValue();
    }

    public int asInt() {
	return j().intValue();
    }

    public short asShort() {
	return j().shortValue();
    }

    public byte asByte() {
	return j().byteValue();
    }

    public double asDouble() {
	return j().doubleValue();
    }

    public float asFloat() {
	return j().floatValue();
    }

    @Override
    public NBTBase clone() {
	return this;
    }

    @Override
    public boolean equals(Object o) {
	// Unlike the server's ==, NaN equals NaN and 0.0 differs from -0.0.
	return o != null && o.getClass() == getClass() && ((NBTNumber) o).j().equals(j());
    }

    @Override
    public int hashCode() {
	return j().hashCode();
    }
}
