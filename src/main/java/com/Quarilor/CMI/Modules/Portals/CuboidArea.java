package com.Quarilor.CMI.Modules.Portals;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * The box of blocks between two corners, both included.
 */
public class CuboidArea {

    private final Location low;
    private final Location high;

    public CuboidArea(Location a, Location b) {
	World w = a.getWorld();
	low = new Location(w, Math.min(a.getBlockX(), b.getBlockX()), Math.min(a.getBlockY(), b.getBlockY()), Math.min(a.getBlockZ(), b.getBlockZ()));
	high = new Location(w, Math.max(a.getBlockX(), b.getBlockX()), Math.max(a.getBlockY(), b.getBlockY()), Math.max(a.getBlockZ(), b.getBlockZ()));
    }

    public Location getLowLoc() {
	return low.clone();
    }

    public Location getHighLoc() {
	return high.clone();
    }

    public boolean contains(Location loc) {
	return loc != null && loc.getWorld() == low.getWorld() && loc.getBlockX() >= low.getBlockX() && loc.getBlockX() <= high.getBlockX()
	    && loc.getBlockY() >= low.getBlockY() && loc.getBlockY() <= high.getBlockY() && loc.getBlockZ() >= low.getBlockZ() && loc.getBlockZ() <= high.getBlockZ();
    }
}
