/*
 * Holds the settings, progress and findings of one chunk scan as plain mutable fields that the
 * scanning code reads and updates as it runs. A scan is described either by world, sender, center
 * and range or by the list of region files. Progress lives in the checked counters, regionChunk
 * and the last and total figures. Damaged chunks are appended to the result list, whose size
 * getFound reports. Nothing here runs the scan or checks that the fields agree, so the caller
 * keeps them in step.
 */
package com.Quarilor.CMI.Containers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.util.Vector;

/**
 * One sender's chunk scan: what is scanned (a square of chunks around a center, or every region
 * file of the world), how far it got and the damaged chunks found.
 */
public class FixChunkInfo {

    private World world;
    private CommandSender sender;
    private Vector center;
    /**
     * Starts at -1, so a scan whose range is never set covers the whole world.
     */
    private int range = -1;
    private boolean onlyChunks = false;
    /**
     * setRegionFiles replaces this list outright rather than copying it, so the caller's list is
     * the one that is read and changed.
     */
    private List<File> regionFiles = new ArrayList<File>();
    /**
     * Final and reachable only through getChunksResult, so results are added to this same list and
     * getFound always equals its size.
     */
    private final List<ChunkInfo> chunksResult = new ArrayList<ChunkInfo>();
    private double total = 0;
    private int chunkChecked = 0;
    private int regionChecked = 0;
    private int regionChunk = 0;
    private double chunksCkeckedLast = 0;
    private long startTime = 0;
    private long showInfo = 0;
    /**
     * Defaults to 16 chunks per tick, with autoSpeed on.
     */
    private int speed = 16;
    private boolean autoSpeed = true;
    private boolean messages = true;
    private boolean running = false;
    /**
     * Stays -1 until setScheduleId stores a task id.
     */
    private int scheduleId = -1;

    public World getWorld() {
	return world;
    }

    public void setWorld(World world) {
	this.world = world;
    }

    public CommandSender getSender() {
	return sender;
    }

    public void setSender(CommandSender sender) {
	this.sender = sender;
    }

    /**
     * The chunk coordinates (x and z) the square is around.
     */
    public Vector getCenter() {
	return center;
    }

    public void setCenter(Vector center) {
	this.center = center;
    }

    /**
     * The half side of the square in chunks; -1 scans the whole world.
     */
    public int getRange() {
	return range;
    }

    public void setRange(int range) {
	this.range = range;
    }

    public boolean isOnlyChunks() {
	return onlyChunks;
    }

    public void setOnlyChunks(boolean onlyChunks) {
	this.onlyChunks = onlyChunks;
    }

    public List<File> getRegionFiles() {
	return regionFiles;
    }

    public void setRegionFiles(List<File> regionFiles) {
	this.regionFiles = regionFiles;
    }

    public List<ChunkInfo> getChunksResult() {
	return chunksResult;
    }

    public int getFound() {
	return chunksResult.size();
    }

    public double getTotal() {
	return total;
    }

    public void setTotal(double total) {
	this.total = total;
    }

    public int getChunkChecked() {
	return chunkChecked;
    }

    public void setChunkChecked(int chunkChecked) {
	this.chunkChecked = chunkChecked;
    }

    public int getRegionChecked() {
	return regionChecked;
    }

    public void setRegionChecked(int regionChecked) {
	this.regionChecked = regionChecked;
    }

    /**
     * The next chunk (0-1023) to check in the current region file.
     */
    public int getRegionChunk() {
	return regionChunk;
    }

    public void setRegionChunk(int regionChunk) {
	this.regionChunk = regionChunk;
    }

    public double getChunksCkeckedLast() {
	return chunksCkeckedLast;
    }

    public void setChunksCkeckedLast(double chunksCkeckedLast) {
	this.chunksCkeckedLast = chunksCkeckedLast;
    }

    public long getStartTime() {
	return startTime;
    }

    /**
     * Takes no argument and stamps the current time in milliseconds, so call it when the scan
     * begins; the elapsed time is now minus getStartTime.
     */
    public void setStartTime() {
	startTime = System.currentTimeMillis();
    }

    public long getShowInfo() {
	return showInfo;
    }

    public void setShowInfo(long showInfo) {
	this.showInfo = showInfo;
    }

    /**
     * Chunks checked each tick.
     */
    public int getSpeed() {
	return speed;
    }

    public void setSpeed(int speed) {
	this.speed = speed;
    }

    public boolean isAutoSpeed() {
	return autoSpeed;
    }

    public void setAutoSpeed(boolean autoSpeed) {
	this.autoSpeed = autoSpeed;
    }

    public boolean isMessages() {
	return messages;
    }

    public void setMessages(boolean messages) {
	this.messages = messages;
    }

    public boolean isRunning() {
	return running;
    }

    public void setRunning(boolean running) {
	this.running = running;
    }

    public int getScheduleId() {
	return scheduleId;
    }

    public void setScheduleId(int scheduleId) {
	this.scheduleId = scheduleId;
    }
}
