/*
 * Wraps a block and reads single properties out of its block data text. That parsing drives
 * bed-half lookup, and the block's state snapshot supplies a container inventory.
 */
package com.Quarilor.CMI.Containers;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * A block with what its data says about it (such as which half of a bed it is).
 */
public class CMIBlock {

    private final Block block;

    public CMIBlock(Block block) {
	this.block = block;
    }

    public Block getBlock() {
	return block;
    }

    /**
     * Parses the text form of the block data, for example
     * "minecraft:red_bed[facing=north,occupied=false,part=foot]". The value runs up to the next
     * comma, or else the closing bracket, so property("part") gives "foot". Returns null when the
     * property isn't there.
     */
    private String property(String name) {
	String data = block.getBlockData().getAsString();
	int i = data.indexOf(name + "=");
	if (i < 0)
	    return null;
	int end = data.indexOf(',', i);
	if (end < 0)
	    end = data.indexOf(']', i);
	return data.substring(i + name.length() + 1, end < 0 ? data.length() : end);
    }

    /**
     * The bed's other half: the head in the direction the bed faces from its foot, the foot the
     * other way from its head; the block itself when it isn't a bed.
     */
    public Block getSecondaryBedBlock() {
	String facing = property("facing");
	String part = property("part");
	if (facing == null || part == null)
	    return block;
	BlockFace face;
	try {
	    face = BlockFace.valueOf(facing.toUpperCase());
	} catch (IllegalArgumentException e) {
	    return block;
	}
	// Example: facing=north with part=foot steps NORTH to reach the head. With part=head it steps
	// SOUTH, the opposite face, to reach the foot.
	return block.getRelative(part.equals("head") ? face.getOppositeFace() : face);
    }

    /**
     * The inventory of a container block (chest, barrel, shulker box ...); null for other blocks.
     */
    public Inventory getInventory() {
	// getState gives a snapshot of the block. Only snapshots that are InventoryHolder, such as
	// containers, yield an inventory.
	BlockState state = block.getState();
	return state instanceof InventoryHolder ? ((InventoryHolder) state).getInventory() : null;
    }
}
