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
	Location l = area.getLowLoc(), h = area.getHighLoc().add(1, 1, 1);
	for (double x : new double[] { l.getX(), h.getX() })
	    for (double y : new double[] { l.getY(), h.getY() })
		for (double z : new double[] { l.getZ(), h.getZ() })
		    player.spawnParticle(Particle.VILLAGER_HAPPY, new Location(l.getWorld(), x, y, z), 1);
    }
}
