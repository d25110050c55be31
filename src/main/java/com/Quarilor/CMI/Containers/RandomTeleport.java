/*
 * Holds the random teleport area for one world: a center, a minimum and maximum distance, a
 * circle-or-square flag and an on/off switch. The setters change the registered object in place,
 * so whatever reads it from the config manager sees the edits without registering it again.
 */
package com.Quarilor.CMI.Containers;

import com.Quarilor.CMI.CMI;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * Where rt may land in one world: between the min and max distance from the center, in a square
 * or a circle. A new one starts enabled at the world's spawn, 0 to 1000 blocks out, and is the
 * world's setting from then on.
 */
public class RandomTeleport {

    private Location center;
    private int minDistance = 0;
    private int maxDistance = 1000;
    private boolean circle = false;
    private boolean enabled = true;

    public RandomTeleport(World world) {
	Location spawn = world.getSpawnLocation();
	// Only the spawn's block X and Z are kept; Y is set to 0.
	center = new Location(world, spawn.getBlockX(), 0, spawn.getBlockZ());
	// Registering in the constructor puts the new object under the world's name, so the newest one
	// made for a world is the one stored.
	CMI.getInstance().getConfigManager().getRandomTeleports().put(world.getName(), this);
    }

    public Location getCenter() {
	return center;
    }

    public void setCenter(Location center) {
	this.center = center;
    }

    public int getMinDistance() {
	return minDistance;
    }

    public void setMinDistance(int minDistance) {
	this.minDistance = minDistance;
    }

    public int getMaxDistance() {
	return maxDistance;
    }

    public void setMaxDistance(int maxDistance) {
	this.maxDistance = maxDistance;
    }

    public boolean isCircle() {
	return circle;
    }

    public void setCircle(boolean circle) {
	this.circle = circle;
    }

    public boolean isEnabled() {
	return enabled;
    }

    public void setEnabled(boolean enabled) {
	this.enabled = enabled;
    }
}
