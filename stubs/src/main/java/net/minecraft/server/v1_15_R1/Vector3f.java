// Stand-in for Minecraft's internal float rotation triple (net.minecraft.server.v1_15_R1), an armour stand's pose.
package net.minecraft.server.v1_15_R1;

public class Vector3f {
    private final float x, y, z;

    public Vector3f(float x, float y, float z) {
	this.x = x;
	this.y = y;
	this.z = z;
    }

    public float getX() {
	return x;
    }

    public float getY() {
	return y;
    }

    public float getZ() {
	return z;
    }
}
