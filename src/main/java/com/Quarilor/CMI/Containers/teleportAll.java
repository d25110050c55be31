/*
 * Carries the state of one run that moves every player out of a world: the target world's name,
 * the destination, a running count of players moved and the scheduler task doing the work. Whoever
 * drives the run sets each of these.
 */
package com.Quarilor.CMI.Containers;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.scheduler.BukkitTask;

/**
 * One run of tpallworld: the world emptied, where everyone goes, how many were moved and the
 * background task rewriting saved players.
 */
public class teleportAll {

    private String targetWorld;
    private Location destination;
    /**
     * The count starts at 0 and only grows, one addTeleported call per moved player.
     */
    private int teleported = 0;
    private BukkitTask task;

    public String getTargetWorld() {
	return targetWorld;
    }

    public void setTargetWorld(String targetWorld) {
	this.targetWorld = targetWorld;
    }

    public Location getDestination() {
	return destination;
    }

    public void setDestination(Location destination) {
	this.destination = destination;
    }

    public void addTeleported() {
	teleported++;
    }

    public int getTeleportedCount() {
	return teleported;
    }

    public BukkitTask getTask() {
	return task;
    }

    public void setTask(BukkitTask task) {
	this.task = task;
    }

    /**
     * The folder holding the saved players: the main world's, whichever world is emptied.
     */
    public File getTargetFolder() {
	// This takes index 0 of the server's world list, so with no world loaded the get throws.
	return Bukkit.getWorlds().get(0).getWorldFolder();
    }
}
