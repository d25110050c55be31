/*
 * Immutable record of one client-side entity sent for a hologram; CMIHologram keeps these per
 * player and uses the id to remove the entity again, while the stand is null for the click box.
 */
package com.Quarilor.CMI.Modules.Holograms;

/**
 * A client-side hologram line sent by the version adapter: its entity id, the server's object
 * behind it (the armor stand, or the data watcher of a floating item) for later updates, and the
 * kind of line.
 */
public class CMIDataWatcher {

    private final int id;
    private final Object stand;
    private final CMIHoloLineType type;

    public CMIDataWatcher(int id, Object stand, CMIHoloLineType type) {
	this.id = id;
	this.stand = stand;
	this.type = type;
    }

    public int getId() {
	return id;
    }

    public Object getStand() {
	return stand;
    }

    public CMIHoloLineType getType() {
	return type;
    }
}
