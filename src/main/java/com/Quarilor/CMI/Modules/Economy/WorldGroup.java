/*
 * Holds one group's settings; world names are lowercased when stored and when looked up, so
 * membership ignores case.
 */
package com.Quarilor.CMI.Modules.Economy;

import java.util.HashSet;
import java.util.Set;

/**
 * Worlds that share one balance, with the money a new account starts with and the least one
 * payment may move.
 */
public class WorldGroup {

    private final String name;
    private final Set<String> worlds = new HashSet<>();
    private final double startingAmount;
    private final double minimalPay;

    public WorldGroup(String name, Iterable<String> worlds, double startingAmount, double minimalPay) {
	this.name = name;
	for (String one : worlds)
	    this.worlds.add(one.toLowerCase());
	this.startingAmount = startingAmount;
	this.minimalPay = minimalPay;
    }

    public String getName() {
	return name;
    }

    public boolean containsWorld(String world) {
	// A null world is in no group, instead of throwing.
	return world != null && worlds.contains(world.toLowerCase());
    }

    public double getStartingAmount() {
	return startingAmount;
    }

    public double getMinimalPay() {
	return minimalPay;
    }
}
