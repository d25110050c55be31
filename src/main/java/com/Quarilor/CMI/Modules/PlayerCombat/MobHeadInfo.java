/*
 * Describes one head variant of a mob: its name, item material and the conditions the killed mob
 * must meet. PlayerCombatManager drops the first head whose conditions all hold.
 */
package com.Quarilor.CMI.Modules.PlayerCombat;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;

/**
 * One head a mob can drop: the item it is and what the mob must be for it to drop.
 */
public class MobHeadInfo {

    private final String name;
    private final Material material;
    private final List<CMIEntitySubType> criterias = new ArrayList<CMIEntitySubType>();

    public MobHeadInfo(String name, Material material, CMIEntitySubType... criterias) {
	this.name = name;
	this.material = material;
	// Conditions are copied in the given order; none means the head fits any mob.
	for (CMIEntitySubType one : criterias)
	    this.criterias.add(one);
    }

    public String getName() {
	return name;
    }

    public Material getMaterial() {
	return material;
    }

    public List<CMIEntitySubType> getCriterias() {
	return criterias;
    }
}
