/*
 * Each box is built for either a block or an entity, and the other field stays null. The
 * constructor hands the box to the plugin's version adapter, which sets its bounds through setMin
 * and setMax.
 */
package com.Quarilor.CMI.Containers;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.util.Vector;

import com.Quarilor.CMI.CMI;

/**
 * The collision box of a block (in block-local coordinates, 0 to 1) or an entity (in world
 * coordinates), as the version adapter measures it. Min (1,1,1) above max (0,0,0) means there is
 * no box.
 */
public class CMIHitBox {

    private Block block;
    private Entity entity;
    /**
     * These defaults stay in place when there is no plugin instance or adapter, so such a box
     * reads as empty.
     */
    private Vector min = new Vector(1, 1, 1);
    private Vector max = new Vector(0, 0, 0);

    public CMIHitBox(Block block) {
	this.block = block;
	// Checked before the call, because the adapter lookup can yield null, for example before the
	// plugin is ready.
	if (CMI.getInstance() != null && CMI.getInstance().getNMS() != null)
	    CMI.getInstance().getNMS().getBlockHitBox(this);
    }

    public CMIHitBox(Entity entity) {
	this.entity = entity;
	if (CMI.getInstance() != null && CMI.getInstance().getNMS() != null)
	    CMI.getInstance().getNMS().getEntityHitBox(this);
    }

    public Block getBlock() {
	return block;
    }

    public Entity getEntity() {
	return entity;
    }

    /**
     * Returns the stored Vector itself, so changing it changes this box.
     */
    public Vector getMin() {
	return min;
    }

    public void setMin(Vector min) {
	this.min = min;
    }

    public Vector getMax() {
	return max;
    }

    public void setMax(Vector max) {
	this.max = max;
    }
}
