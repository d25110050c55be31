/*
 * Keeps, per world name, a list of the chunks found by loadWorldChunksInfo. That method must run
 * before getWorldInfoFromWorld, or a whole-world getWorldInfoInRange, returns anything. Results
 * are handed out as WorldInfo objects that hold their own list, so a later load or remove does not
 * change a scan already in progress.
 */
package com.Quarilor.CMI.Modules.Region;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Chunk;
import org.bukkit.World;

/**
 * Which chunks of a world exist: read from the headers of its region files (and the loaded
 * chunks), kept per world until removed.
 */
public class RegionManager {

    /**
     * The file name carries the region's x and z, which may be negative, as in r.-1.2.mca.
     */
    private static final Pattern REGION_FILE = Pattern.compile("r\\.(-?\\d+)\\.(-?\\d+)\\.mca");

    /**
     * Keyed by world name; each value is a list copied out of a set, so it holds no duplicates.
     */
    private final Map<String, List<CMIRegion>> worlds = new ConcurrentHashMap<String, List<CMIRegion>>();

    /**
     * All known chunks of the world; null until loaded.
     */
    public WorldInfo getWorldInfoFromWorld(World world) {
	List<CMIRegion> chunks = worlds.get(world.getName());
	// The list is copied, so a later load does not change the returned WorldInfo.
	return chunks == null ? null : new WorldInfo(world, new ArrayList<CMIRegion>(chunks));
    }

    /**
     * Finds the world's chunks: each region file's header has a non-zero entry for each of its 32x32
     * chunks that was saved; chunks loaded now are added.
     */
    public void loadWorldChunksInfo(World world) {
	Set<CMIRegion> chunks = new LinkedHashSet<CMIRegion>();
	File[] files = new File(world.getWorldFolder(), "region").listFiles();
	if (files != null) {
	    for (File one : files) {
		Matcher m = REGION_FILE.matcher(one.getName());
		if (!m.matches())
		    continue;
		int rx = Integer.parseInt(m.group(1));
		int rz = Integer.parseInt(m.group(2));
		try (DataInputStream in = new DataInputStream(new FileInputStream(one))) {
		    // A region file starts with 1024 four-byte location entries, one per chunk of its
		    // 32x32 area, with x varying fastest. Example: in r.-1.2.mca, entry 33 is chunk x -32
		    // + 1 = -31, z 64 + 1 = 65.
		    for (int i = 0; i < 1024; i++) {
			if (in.readInt() != 0)
			    chunks.add(new CMIRegion(rx * 32 + i % 32, rz * 32 + i / 32));
		    }
		} catch (Exception e) {
		    // A short or unreadable file gives the chunks read so far.
		}
	    }
	}
	// Loaded chunks not yet written to a region file are added here; the set drops any already
	// found.
	for (Chunk one : world.getLoadedChunks())
	    chunks.add(new CMIRegion(one));
	worlds.put(world.getName(), new ArrayList<CMIRegion>(chunks));
    }

    /**
     * The chunks within range (in chunks) of the center, nearest first: every chunk of the square,
     * or, while the world's chunks are known, those of them in it; all known chunks for no range.
     * Null when the whole world is asked and its chunks are not known.
     */
    public WorldInfo getWorldInfoInRange(World world, CMIRegion center, Integer range) {
	List<CMIRegion> known = worlds.get(world.getName());
	List<CMIRegion> chunks = new ArrayList<CMIRegion>();
	if (range == null) {
	    if (known == null)
		return null;
	    chunks.addAll(known);
	} else if (known != null) {
	    for (CMIRegion one : known) {
		// The range is a square: a chunk counts when both its x and its z lie within range of the
		// center.
		if (Math.abs(one.getX() - center.getX()) <= range && Math.abs(one.getZ() - center.getZ()) <= range)
		    chunks.add(one);
	    }
	} else {
	    // With no known chunks, every position of the square is listed, (2 * range + 1)^2 of them,
	    // so range 2 gives 25.
	    for (int x = -range; x <= range; x++) {
		for (int z = -range; z <= range; z++)
		    chunks.add(new CMIRegion(center.getX() + x, center.getZ() + z));
	    }
	}
	// Chunks are ordered by squared distance, computed as a long. With center (0, 0), chunk (3, 4)
	// sorts at 25, after (0, 4) at 16. Ties keep their earlier order because List.sort is stable.
	chunks.sort(Comparator.comparingLong(one -> (long) (one.getX() - center.getX()) * (one.getX() - center.getX()) + (long) (one.getZ() - center.getZ())
	    * (one.getZ() - center.getZ())));
	return new WorldInfo(world, chunks);
    }

    public void removeWorldInfo(World world) {
	worlds.remove(world.getName());
    }
}
