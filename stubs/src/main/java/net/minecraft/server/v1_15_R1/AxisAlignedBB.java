// Stand-in for Minecraft's internal bounding box (net.minecraft.server.v1_15_R1), as the version adapter calls it.
package net.minecraft.server.v1_15_R1;

import net.minecraft.server.v1_15_R1.EnumDirection.EnumAxis;

public class AxisAlignedBB {
    public final double minX, minY, minZ, maxX, maxY, maxZ;

    public AxisAlignedBB(double x1, double y1, double z1, double x2, double y2, double z2) {
	this.minX = Math.min(x1, x2);
	this.minY = Math.min(y1, y2);
	this.minZ = Math.min(z1, z2);
	this.maxX = Math.max(x1, x2);
	this.maxY = Math.max(y1, y2);
	this.maxZ = Math.max(z1, z2);
    }

    /** The low end along the axis. */
    public double a(EnumAxis axis) {
	return axis.a(minX, minY, minZ);
    }

    /** The high end along the axis. */
    public double b(EnumAxis axis) {
	return axis.a(maxX, maxY, maxZ);
    }
}
