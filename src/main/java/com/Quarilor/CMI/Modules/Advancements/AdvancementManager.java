/*
 * Groups advancement enums; FrameType lists the three frames and resolves a name in any case.
 */
package com.Quarilor.CMI.Modules.Advancements;

/**
 * Advancement kinds the plugin builds.
 */
public class AdvancementManager {

    /**
     * The frame an advancement is drawn in, which also colours its toast.
     */
    public enum FrameType {
	TASK, GOAL, CHALLENGE;

	/**
	 * The frame by its name in any case; null for an unknown name.
	 */
	public static FrameType getFromString(String name) {
	    // This is a linear search; a null name matches nothing, because equalsIgnoreCase(null) is
	    // false.
	    for (FrameType one : values()) {
		if (one.name().equalsIgnoreCase(name))
		    return one;
	    }
	    return null;
	}
    }
}
