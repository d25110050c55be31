/*
 * Holds one entity reference, set once at construction and read back through its getter.
 */
package com.Quarilor.CMI.Modules.Disquise;

import org.bukkit.entity.Entity;

/**
 * The entity a disguised player shows as, which follows him around.
 */
public class DisquiseInfo {

    private final Entity ent;

    public DisquiseInfo(Entity ent) {
	this.ent = ent;
    }

    public Entity getEnt() {
	return ent;
    }
}
