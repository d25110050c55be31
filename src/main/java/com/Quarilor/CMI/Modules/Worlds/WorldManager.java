/*
 * Records chunks by world name in one static map shared by every caller. Each chunk is stored once
 * as "x:z", so chunk 3, -7 becomes "3:-7", and adds are synchronized.
 */
package com.Quarilor.CMI.Modules.Worlds;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.Chunk;

/**
 * The chunks seen loaded or walked into since the start, as "x:z" by world name.
 */
public class WorldManager {

    private static final Map<String, Set<String>> chunks = new HashMap<String, Set<String>>();

    public static synchronized void addChunk(Chunk chunk) {
	chunks.computeIfAbsent(chunk.getWorld().getName(), k -> new HashSet<String>()).add(chunk.getX() + ":" + chunk.getZ());
    }
}
