/*
 * Holds which import kinds are picked, and a kind never set reads as false. getMap returns the
 * live map, so changes made through it show in is.
 */
package com.Quarilor.CMI.utils;

import com.Quarilor.CMI.utils.EssentialsConverter.importType;

import java.util.HashMap;

/**
 * What an import takes over: the kinds of data picked for it.
 */
public class importSettings {

    private final HashMap<importType, Boolean> map = new HashMap<>();

    public void set(importType type, boolean value) {
	map.put(type, value);
    }

    public boolean is(importType type) {
	return map.getOrDefault(type, false);
    }

    public HashMap<importType, Boolean> getMap() {
	return map;
    }
}
