// Stand-in for the Bukkit API (org.bukkit.util.EulerAngle): a pose's rotation about x, y and z in radians.
package org.bukkit.util;

public class EulerAngle {
    public static final EulerAngle ZERO = new EulerAngle(0, 0, 0);

    private final double x;
    private final double y;
    private final double z;

    public EulerAngle(double x, double y, double z) {
	this.x = x;
	this.y = y;
	this.z = z;
    }

    public double getX() {
	return x;
    }

    public double getY() {
	return y;
    }

    public double getZ() {
	return z;
    }

    public EulerAngle add(double x, double y, double z) {
	return new EulerAngle(this.x + x, this.y + y, this.z + z);
    }
}
