/*
 * Holds a jail's name, its bounding box and its cells by id; JailManager fills the cells and asks
 * for the emptiest one when placing a prisoner.
 */
package com.Quarilor.CMI.Modules.Jail;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * A jail: an area its prisoners may not leave, and its numbered cells.
 */
public class CMIJail {

    /**
     * The box between two corners, both included.
     */
    public static class JailArea {
	private final Location low;
	private final Location high;

	public JailArea(World world, double x1, double y1, double z1, double x2, double y2, double z2) {
	    // Corners are sorted per axis, so the config may give them in any order: (120,80,100) and
	    // (100,60,120) make low (100,60,100) and high (120,80,120).
	    low = new Location(world, Math.min(x1, x2), Math.min(y1, y2), Math.min(z1, z2));
	    high = new Location(world, Math.max(x1, x2), Math.max(y1, y2), Math.max(z1, z2));
	}

	public Location getLowLoc() {
	    return low;
	}

	public Location getHighLoc() {
	    return high;
	}

	public boolean contains(Location loc) {
	    // The +1 lets the whole block at the high corner count: with high x 120, x 121.0 is inside
	    // and 121.01 is outside. Worlds are compared by identity, and a null location is outside.
	    return loc != null && loc.getWorld() == low.getWorld() && loc.getX() >= low.getX() && loc.getX() <= high.getX() + 1 && loc.getY() >= low.getY()
		&& loc.getY() <= high.getY() + 1 && loc.getZ() >= low.getZ() && loc.getZ() <= high.getZ() + 1;
	}
    }

    private final String name;
    private final JailArea area;
    private final Map<Integer, CMIJailCell> cells = new LinkedHashMap<>();

    public CMIJail(String name, JailArea area) {
	this.name = name;
	this.area = area;
    }

    public String getName() {
	return name;
    }

    public JailArea getArea() {
	return area;
    }

    public Map<Integer, CMIJailCell> getCells() {
	return cells;
    }

    /**
     * How many are held in all cells together.
     */
    public int getCountInCells() {
	int count = 0;
	for (CMIJailCell one : cells.values())
	    count += one.getJailed().size();
	return count;
    }

    /**
     * The cell holding the fewest prisoners, the first such; null for a jail without cells.
     */
    public CMIJailCell getFreeCell() {
	CMIJailCell best = null;
	for (CMIJailCell one : cells.values())
	    if (best == null || one.getJailed().size() < best.getJailed().size())
		best = one;
	return best;
    }
}
