/*
 * Sorting modes for the tab list; getByName matches ignoring case and gives Default for an unknown
 * or null name.
 */
package com.Quarilor.CMI.Modules.TabList;

/**
 * How the tab list orders players.
 */
public enum CMITabSortingType {
    Default, Name, NickName;

    public static CMITabSortingType getByName(String name) {
	for (CMITabSortingType one : values())
	    if (one.name().equalsIgnoreCase(name))
		return one;
	return Default;
    }
}
