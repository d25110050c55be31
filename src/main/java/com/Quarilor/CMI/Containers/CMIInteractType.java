/*
 * Names the four click kinds and resolves a name to one of them regardless of case.
 */
package com.Quarilor.CMI.Containers;

/**
 * How a player clicked a block: with which button and whether sneaking.
 */
public enum CMIInteractType {
    LeftClick, LeftShiftClick, RightClick, RightShiftClick;

    /**
     * The type by its name in any case; null for an unknown name.
     */
    public static CMIInteractType getByName(String name) {
	// A null name matches nothing, because equalsIgnoreCase(null) is false, so it returns null.
	for (CMIInteractType one : values()) {
	    if (one.name().equalsIgnoreCase(name))
		return one;
	}
	return null;
    }
}
