// Stand-in for Minecraft's internal 3D vector (net.minecraft.server.v1_15_R1), as the version adapter calls it.
package net.minecraft.server.v1_15_R1;

public class Vec3D {
    public final double x, y, z;

    public Vec3D(double x, double y, double z) {
	this.x = x;
	this.y = y;
	this.z = z;
    }

    @Override
    public String toString() {
	return "(" + x + ", " + y + ", " + z + ")";
    }
}
