/*
 * Pairs a mob type with its heads' names and drop shares; PlayerCombatManager fills the heads map
 * in insertion order.
 */
package com.Quarilor.CMI.Modules.PlayerCombat;

import com.Quarilor.CMI.Modules.CmiItems.CMIEntityType;

import java.util.LinkedHashMap;

/**
 * A mob's heads with the chance (percent) each gets when its head drops.
 */
public class EntityHeadDrop {

    private final CMIEntityType type;
    private final LinkedHashMap<String, Double> heads = new LinkedHashMap<String, Double>();

    public EntityHeadDrop(CMIEntityType type) {
	this.type = type;
    }

    public CMIEntityType getType() {
	return type;
    }

    /**
     * The live map is returned, so the caller fills it directly.
     */
    public LinkedHashMap<String, Double> getHeads() {
	return heads;
    }
}
