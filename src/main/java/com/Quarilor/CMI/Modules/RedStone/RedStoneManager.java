/*
 * Keeps one counter record per chunk, nested by world, then by region key, then by chunk key. add
 * finds or creates the record and adds its own elapsed time to the plugin timer, and getChunkList
 * flattens the nesting.
 */
package com.Quarilor.CMI.Modules.RedStone;

import com.Quarilor.CMI.CMI;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.World;

public class RedStoneManager {

    private HashMap<World, HashMap<String, HashMap<String, RedStone>>> map = new HashMap<>();

    private CMI plugin;

    public RedStoneManager(CMI plugin) {
	this.plugin = plugin;
    }

    public RedStone add(Location loc) {
	Long start = System.currentTimeMillis();
	HashMap<String, HashMap<String, RedStone>> tempWorld = map.get(loc.getWorld());
	if (tempWorld == null)
	    tempWorld = new HashMap<>();

	String region = locToRegion(loc);
	HashMap<String, RedStone> tempRegion = tempWorld.get(region);
	if (tempRegion == null)
	    tempRegion = new HashMap<>();

	String chunk = locToChunk(loc);
	RedStone inf = tempRegion.get(chunk);
	// The first hit in a chunk creates a record with counter 0 and later hits increment it, so the
	// counter equals the number of hits minus one.
	if (inf == null) {
	    inf = new RedStone(loc);
	} else
	    inf.addCounter();

	// Putting the maps back attaches any newly created inner maps; existing ones are simply
	// replaced by themselves.
	tempRegion.put(chunk, inf);
	tempWorld.put(region, tempRegion);

	map.put(loc.getWorld(), tempWorld);
	plugin.setTimer(plugin.getTimer() + (System.currentTimeMillis() - start));
	return inf;
    }

    public HashMap<String, RedStone> getChunkList() {
	HashMap<String, RedStone> list = new HashMap<>();

	for (Map.Entry<World, HashMap<String, HashMap<String, RedStone>>> world : map.entrySet()) {

	    for (Map.Entry<String, HashMap<String, RedStone>> region : world.getValue().entrySet()) {

		for (Map.Entry<String, RedStone> chunk : region.getValue().entrySet()) {
		    // Chunk keys repeat across worlds, so the world name prefix keeps entries distinct,
		    // e.g. world:3:-2.
		    list.put(world.getKey().getName() + ":" + chunk.getKey(), chunk.getValue());
		}
	    }
	}

	return list;
    }

    private static String locToChunk(Location loc) {
	// Floor division keeps negative coordinates right: block -1 gives chunk -1, not 0.
	int x_chunk = (int) Math.floor(loc.getBlockX() / 16D);
	int z_chunk = (int) Math.floor(loc.getBlockZ() / 16D);
	return "" + x_chunk + ":" + z_chunk;
    }

    private static String locToRegion(Location loc) {
	int x_chunk = (int) Math.floor(loc.getBlockX() / 16D);
	int z_chunk = (int) Math.floor(loc.getBlockZ() / 16D);
	// Region is the chunk floor-divided by 32, e.g. block x 600 gives chunk 37, then region 1.
	return "" + (int) Math.floor(x_chunk / 32D) + ":" + (int) Math.floor(z_chunk / 32D);
    }

}
