/*
 * Carries the state of one biome search between scheduled runs: the player, the target biome and
 * the WorldInfo to walk, plus a speed, a schedule id, a running flag and timing values. Callers
 * read and flip these fields; the class itself does no searching.
 */
package com.Quarilor.CMI.Modules.FindBiome;

import com.Quarilor.CMI.Modules.Region.WorldInfo;

import org.bukkit.block.Biome;
import org.bukkit.entity.Player;

/**
 * One player's running search for a biome: the chunks to look through, how many a batch checks,
 * and when progress was last shown.
 */
public class FindBiomeInfo {

    private final Player player;
    private final Biome biome;
    private final WorldInfo ri;
    /**
     * Starts at 100; the setter never lets it fall below 1.
     */
    private int speed = 100;
    /**
     * Stays -1 until a task id is stored with setscheduleId.
     */
    private int scheduleId = -1;
    private boolean running = true;
    /**
     * Fixed when the object is made, so elapsed time is measured from creation.
     */
    private final long startTime = System.currentTimeMillis();
    private long showInfo = 0L;
    private boolean messages = true;
    private boolean showRegionInfo = true;

    public FindBiomeInfo(Player player, Biome biome, WorldInfo ri) {
	this.player = player;
	this.biome = biome;
	this.ri = ri;
    }

    public Player getPlayer() {
	return player;
    }

    public Biome getBiome() {
	return biome;
    }

    public WorldInfo getRI() {
	return ri;
    }

    public int getSpeed() {
	return speed;
    }

    public void setSpeed(int speed) {
	// A zero or negative speed becomes 1, so setSpeed(0) stores 1.
	this.speed = Math.max(1, speed);
    }

    public int getScheduleId() {
	return scheduleId;
    }

    public void setscheduleId(int scheduleId) {
	this.scheduleId = scheduleId;
    }

    public boolean isRunning() {
	return running;
    }

    public void setRunning(boolean running) {
	this.running = running;
    }

    public long getStartTime() {
	return startTime;
    }

    public long getShowInfo() {
	return showInfo;
    }

    public void setShowInfo(long showInfo) {
	this.showInfo = showInfo;
    }

    /**
     * When true, progress is shown in the action bar every two seconds.
     */
    public boolean isMessages() {
	return messages;
    }

    public void setMessages(boolean messages) {
	this.messages = messages;
    }

    public void setShowRegionInfo(boolean showRegionInfo) {
	this.showRegionInfo = showRegionInfo;
    }
}
