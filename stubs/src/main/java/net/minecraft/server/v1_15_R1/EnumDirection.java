// Stand-in for Minecraft's internal direction and axis enums (net.minecraft.server.v1_15_R1), as the version adapter calls them.
package net.minecraft.server.v1_15_R1;

public enum EnumDirection {
    DOWN(EnumAxis.Y), UP(EnumAxis.Y), NORTH(EnumAxis.Z), SOUTH(EnumAxis.Z), WEST(EnumAxis.X), EAST(EnumAxis.X);

    private final EnumAxis axis;

    EnumDirection(EnumAxis axis) {
	this.axis = axis;
    }

    public EnumAxis m() {
	return axis;
    }

    /** The direction closest to the vector. */
    public static EnumDirection a(double x, double y, double z) {
	double ax = Math.abs(x), ay = Math.abs(y), az = Math.abs(z);
	if (ax >= ay && ax >= az)
	    return x >= 0 ? EAST : WEST;
	if (ay >= az)
	    return y >= 0 ? UP : DOWN;
	return z >= 0 ? SOUTH : NORTH;
    }

    public enum EnumAxis {
	X, Y, Z;

	public double a(double x, double y, double z) {
	    return this == X ? x : this == Y ? y : z;
	}
    }
}
