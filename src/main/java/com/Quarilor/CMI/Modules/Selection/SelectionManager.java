/*
 * Keeps each player's corner points and the cuboid they form. placePoint stores a corner, and once
 * both corners are set in the same world it builds a CuboidArea and draws it. The selection can
 * also be set or read directly.
 */
package com.Quarilor.CMI.Modules.Selection;

import com.Quarilor.CMI.Modules.Portals.CuboidArea;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.Player;

/**
 * Each player's selected area, shown to him as particles on its eight corners.
 */
public class SelectionManager {

    private final HashMap<UUID, CuboidArea> selections = new HashMap<>();

    public void setSelectionCuboid(Player player, CuboidArea area) {
	selections.put(player.getUniqueId(), area);
    }

    public CuboidArea getSelectionCuboid(Player player) {
	return selections.get(player.getUniqueId());
    }

    public void showSelection(Player player) {
	CuboidArea area = selections.get(player.getUniqueId());
	if (area == null)
	    return;
	// The high corner is moved one block up on each axis so the particles sit on the outer faces
	// of the blocks: a low of 0,64,0 and a high of 2,65,3 draw at x 0 and 3, y 64 and 66, z 0 and
	// 4.
	Location l = area.getLowLoc(), h = area.getHighLoc().add(1, 1, 1);
	for (double x : new double[] { l.getX(), h.getX() })
	    for (double y : new double[] { l.getY(), h.getY() })
		for (double z : new double[] { l.getZ(), h.getZ() })
		    player.spawnParticle(Particle.VILLAGER_HAPPY, new Location(l.getWorld(), x, y, z), 1);
    }

    /**
     * Corners stay stored after a box is made, so moving one corner rebuilds the box with the
     * other.
     */
    private final HashMap<UUID, Location[]> points = new HashMap<>();

    /**
     * Places the player's first (0) or second (1) corner; once both are in one world, the box
     * between them becomes his selection and is shown.
     */
    public void placePoint(Player player, int which, Location loc) {
	Location[] two = points.computeIfAbsent(player.getUniqueId(), k -> new Location[2]);
	// Snapped to the block's location, giving whole-number coordinates.
	two[which] = loc.getBlock().getLocation();
	// Corners in different worlds leave the earlier selection as it was.
	if (two[0] != null && two[1] != null && two[0].getWorld() == two[1].getWorld()) {
	    setSelectionCuboid(player, new CuboidArea(two[0], two[1]));
	    showSelection(player);
	}
    }
}
