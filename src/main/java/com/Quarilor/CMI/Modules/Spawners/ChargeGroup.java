/*
 * Immutable values read from the config; PlayerCharge asks its group for the most charges and the
 * cooldown.
 */
package com.Quarilor.CMI.Modules.Spawners;

/**
 * A spawner charge group from the config: how many spawners its players may break in a row and
 * the seconds it takes to get one charge back.
 */
public class ChargeGroup {

    private final String name;
    private final int charges;
    /**
     * In seconds and may be fractional; PlayerCharge turns it into milliseconds.
     */
    private final double cooldown;

    public ChargeGroup(String name, int charges, double cooldown) {
	this.name = name;
	this.charges = charges;
	this.cooldown = cooldown;
    }

    public String getName() {
	return name;
    }

    public int getCharges() {
	return charges;
    }

    public double getCooldown() {
	return cooldown;
    }
}
