/*
 * Keeps one user's charge at 0 or more through a single setter that every other change goes
 * through; the cap is read from the flight charge manager at each call.
 */
package com.Quarilor.CMI.Modules.FlightCharge;

import com.Quarilor.CMI.CMI;

/**
 * A user's flight charge: how much is left and whether flying uses it up.
 */
public class CMIFlightCharge {

    private double charge = 0;
    private boolean enabled = false;

    /**
     * The charge, never below 0.
     */
    public Double getSafeCharge() {
	return Math.max(0D, charge);
    }

    public void setCharge(double charge) {
	// Adds and takes both route here, so taking 5 from 3 stores 0, not -2; no upper cap is applied
	// here.
	this.charge = Math.max(0D, charge);
    }

    /**
     * The charge, or null when there is none.
     */
    public Double getCharge() {
	return charge > 0 ? charge : null;
    }

    /**
     * Null empties the charge.
     */
    public void setCharge(Double charge) {
	setCharge(charge == null ? 0D : charge.doubleValue());
    }

    public void addCharge(double amount) {
	setCharge(charge + amount);
    }

    public void takeCharge(double amount) {
	setCharge(charge - amount);
    }

    /**
     * The most charge a user may hold.
     */
    public Double getMax() {
	return (double) CMI.getInstance().getFlightChargeManager().getMaxChargeLevel();
    }

    public boolean isEnabled() {
	return enabled;
    }

    public void setEnabled(boolean enabled) {
	this.enabled = enabled;
    }
}
