// Stand-in for the Bukkit API (org.bukkit.Location): a world position with facing.
package org.bukkit;

public class Location implements Cloneable {
    private World world;
    private double x;
    private double y;
    private double z;
    private float pitch;
    private float yaw;

    public Location(World world, double x, double y, double z) {
	this(world, x, y, z, 0, 0);
    }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
	this.world = world;
	this.x = x;
	this.y = y;
	this.z = z;
	this.yaw = yaw;
	this.pitch = pitch;
    }

    public World getWorld() {
	return world;
    }

    public void setWorld(World world) {
	this.world = world;
    }

    public double getX() {
	return x;
    }

    public void setX(double x) {
	this.x = x;
    }

    public double getY() {
	return y;
    }

    public void setY(double y) {
	this.y = y;
    }

    public double getZ() {
	return z;
    }

    public void setZ(double z) {
	this.z = z;
    }

    public float getYaw() {
	return yaw;
    }

    public void setYaw(float yaw) {
	this.yaw = yaw;
    }

    public float getPitch() {
	return pitch;
    }

    public void setPitch(float pitch) {
	this.pitch = pitch;
    }

    public int getBlockX() {
	return locToBlock(x);
    }

    public int getBlockY() {
	return locToBlock(y);
    }

    public int getBlockZ() {
	return locToBlock(z);
    }

    public static int locToBlock(double loc) {
	return (int) Math.floor(loc);
    }

    public Location add(double x, double y, double z) {
	this.x += x;
	this.y += y;
	this.z += z;
	return this;
    }

    /**
     * No check that both locations share a world here, where Bukkit throws
     * IllegalArgumentException for differing worlds; subtract(Location) skips the check too.
     */
    public Location add(Location o) {
	return add(o.x, o.y, o.z);
    }

    public Location subtract(double x, double y, double z) {
	return add(-x, -y, -z);
    }

    public Location subtract(Location o) {
	return add(-o.x, -o.y, -o.z);
    }

    public double distanceSquared(Location o) {
	// Two locations whose worlds are both null pass and are measured here, where Bukkit throws for
	// a null world on either side; worlds here also match by name, not only by reference.
	if (o.world != world && (o.world == null || world == null || !o.world.getName().equals(world.getName())))
	    throw new IllegalArgumentException("Cannot measure distance between worlds");
	return (x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z);
    }

    public double distance(Location o) {
	return Math.sqrt(distanceSquared(o));
    }

    @Override
    public Location clone() {
	try {
	    return (Location) super.clone();
	} catch (CloneNotSupportedException e) {
	    throw new Error(e);
	}
    }

    @Override
    public boolean equals(Object obj) {
	if (!(obj instanceof Location))
	    return false;
	Location o = (Location) obj;
	// Worlds are compared by reference and coordinates with ==, so 0.0 and -0.0 match and NaN
	// never does; Bukkit compares worlds with equals and coordinates by their bit patterns.
	return world == o.world && x == o.x && y == o.y && z == o.z && yaw == o.yaw && pitch == o.pitch;
    }

    @Override
    public int hashCode() {
	return java.util.Objects.hash(world == null ? null : world.getName(), x, y, z, yaw, pitch);
    }

    @Override
    public String toString() {
	return "Location{world=" + (world == null ? null : world.getName()) + ",x=" + x + ",y=" + y + ",z=" + z + ",pitch=" + pitch + ",yaw=" + yaw + "}";
    }

    public org.bukkit.block.Block getBlock() {
	return world.getBlockAt(this);
    }

    public Chunk getChunk() {
	return world.getChunkAt(this);
    }

    public org.bukkit.util.Vector toVector() {
	return new org.bukkit.util.Vector(x, y, z);
    }

    /** The unit vector the yaw and pitch look along. */
    public org.bukkit.util.Vector getDirection() {
	double rotX = Math.toRadians(yaw), rotY = Math.toRadians(pitch);
	double xz = Math.cos(rotY);
	return new org.bukkit.util.Vector(-xz * Math.sin(rotX), -Math.sin(rotY), xz * Math.cos(rotX));
    }

    public Location setDirection(org.bukkit.util.Vector vector) {
	double x = vector.getX(), z = vector.getZ();
	if (x == 0 && z == 0) {
	    pitch = vector.getY() > 0 ? -90 : 90;
	    return this;
	}
	yaw = (float) Math.toDegrees((Math.atan2(-x, z) + 2 * Math.PI) % (2 * Math.PI));
	pitch = (float) Math.toDegrees(Math.atan(-vector.getY() / Math.sqrt(x * x + z * z)));
	return this;
    }

    public Location add(org.bukkit.util.Vector vec) {
	return add(vec.getX(), vec.getY(), vec.getZ());
    }

    public Location subtract(org.bukkit.util.Vector vec) {
	return add(-vec.getX(), -vec.getY(), -vec.getZ());
    }

    public Location multiply(double m) {
	x *= m;
	y *= m;
	z *= m;
	return this;
    }

    public Location zero() {
	x = y = z = 0;
	return this;
    }

    public double length() {
	return Math.sqrt(x * x + y * y + z * z);
    }
}
