// Stand-in for the Bukkit API (org.bukkit.util.Vector): a mutable 3D vector.
package org.bukkit.util;

import org.bukkit.Location;
import org.bukkit.World;

public class Vector implements Cloneable {
    protected double x;
    protected double y;
    protected double z;

    public Vector() {
    }

    public Vector(double x, double y, double z) {
	this.x = x;
	this.y = y;
	this.z = z;
    }

    public Vector(int x, int y, int z) {
	this((double) x, y, z);
    }

    public Vector(float x, float y, float z) {
	this((double) x, y, z);
    }

    public double getX() {
	return x;
    }

    public Vector setX(double x) {
	this.x = x;
	return this;
    }

    public double getY() {
	return y;
    }

    public Vector setY(double y) {
	this.y = y;
	return this;
    }

    public double getZ() {
	return z;
    }

    public Vector setZ(double z) {
	this.z = z;
	return this;
    }

    public int getBlockX() {
	return Location.locToBlock(x);
    }

    public int getBlockY() {
	return Location.locToBlock(y);
    }

    public int getBlockZ() {
	return Location.locToBlock(z);
    }

    public Vector add(Vector v) {
	x += v.x;
	y += v.y;
	z += v.z;
	return this;
    }

    public Vector subtract(Vector v) {
	x -= v.x;
	y -= v.y;
	z -= v.z;
	return this;
    }

    public Vector multiply(Vector v) {
	x *= v.x;
	y *= v.y;
	z *= v.z;
	return this;
    }

    public Vector multiply(double m) {
	x *= m;
	y *= m;
	z *= m;
	return this;
    }

    public Vector multiply(int m) {
	return multiply((double) m);
    }

    public Vector divide(Vector v) {
	x /= v.x;
	y /= v.y;
	z /= v.z;
	return this;
    }

    public double length() {
	return Math.sqrt(lengthSquared());
    }

    public double lengthSquared() {
	return x * x + y * y + z * z;
    }

    public double distance(Vector o) {
	return Math.sqrt(distanceSquared(o));
    }

    public double distanceSquared(Vector o) {
	return (x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z);
    }

    public double dot(Vector o) {
	return x * o.x + y * o.y + z * o.z;
    }

    public float angle(Vector o) {
	return (float) Math.acos(Math.min(Math.max(dot(o) / (length() * o.length()), -1), 1));
    }

    public Vector crossProduct(Vector o) {
	double nx = y * o.z - o.y * z, ny = z * o.x - o.z * x, nz = x * o.y - o.x * y;
	x = nx;
	y = ny;
	z = nz;
	return this;
    }

    public Vector normalize() {
	double len = length();
	// A zero-length vector stays (0,0,0) here, whereas Bukkit's normalize divides by the zero
	// length and gives NaN components.
	if (len != 0)
	    multiply(1 / len);
	return this;
    }

    public Vector zero() {
	x = y = z = 0;
	return this;
    }

    public Vector midpoint(Vector o) {
	x = (x + o.x) / 2;
	y = (y + o.y) / 2;
	z = (z + o.z) / 2;
	return this;
    }

    public Vector rotateAroundY(double angle) {
	double cos = Math.cos(angle), sin = Math.sin(angle);
	double nx = cos * x + sin * z, nz = -sin * x + cos * z;
	x = nx;
	z = nz;
	return this;
    }

    public Location toLocation(World world) {
	return new Location(world, x, y, z);
    }

    public Location toLocation(World world, float yaw, float pitch) {
	return new Location(world, x, y, z, yaw, pitch);
    }

    @Override
    public Vector clone() {
	try {
	    return (Vector) super.clone();
	} catch (CloneNotSupportedException e) {
	    throw new Error(e);
	}
    }

    @Override
    public boolean equals(Object obj) {
	if (!(obj instanceof Vector))
	    return false;
	Vector o = (Vector) obj;
	return Math.abs(x - o.x) < 1e-6 && Math.abs(y - o.y) < 1e-6 && Math.abs(z - o.z) < 1e-6;
    }

    @Override
    public int hashCode() {
	return java.util.Objects.hash(Math.round(x * 1e6), Math.round(y * 1e6), Math.round(z * 1e6));
    }

    @Override
    public String toString() {
	return x + "," + y + "," + z;
    }
}
