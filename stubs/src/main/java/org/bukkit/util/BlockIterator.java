// Stand-in for the Bukkit API (org.bukkit.util.BlockIterator): the blocks along a line of sight, one step at a time.
package org.bukkit.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.LivingEntity;

public class BlockIterator implements Iterator<Block> {
    /**
     * This stub samples the ray every 0.05 blocks, so a block that the line crosses for less than
     * one step can be skipped; Bukkit's iterator steps across block boundaries exactly.
     */
    private static final double STEP = 0.05;
    private final World world;
    private final Vector origin;
    private final Vector pos;
    private final Vector step;
    private final int maxDistance;
    private Block last;
    private Block next;

    public BlockIterator(World world, Vector start, Vector direction, double yOffset, int maxDistance) {
	this.world = world;
	this.pos = start.clone().add(new Vector(0, yOffset, 0));
	this.origin = pos.clone();
	this.step = direction.clone().normalize().multiply(STEP);
	this.maxDistance = maxDistance;
	this.next = world.getBlockAt(pos.getBlockX(), pos.getBlockY(), pos.getBlockZ());
    }

    public BlockIterator(Location loc, double yOffset, int maxDistance) {
	this(loc.getWorld(), loc.toVector(), loc.getDirection(), yOffset, maxDistance);
    }

    public BlockIterator(Location loc) {
	this(loc, 0, 0);
    }

    public BlockIterator(LivingEntity entity, int maxDistance) {
	this(entity.getLocation(), entity.getEyeHeight(), maxDistance);
    }

    @Override
    public boolean hasNext() {
	if (next == null) {
	    while (next == null) {
		pos.add(step);
		if (maxDistance > 0 && pos.distance(origin) > maxDistance || pos.getY() < 0 || pos.getY() >= world.getMaxHeight())
		    return false;
		if (pos.getBlockX() != last.getX() || pos.getBlockY() != last.getY() || pos.getBlockZ() != last.getZ())
		    next = world.getBlockAt(pos.getBlockX(), pos.getBlockY(), pos.getBlockZ());
	    }
	}
	return true;
    }

    @Override
    public Block next() {
	if (!hasNext())
	    throw new NoSuchElementException();
	last = next;
	next = null;
	return last;
    }
}
