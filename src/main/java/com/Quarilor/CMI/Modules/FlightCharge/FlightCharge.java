package com.Quarilor.CMI.Modules.FlightCharge;

/**
 * A player's flight charge: how much flight is left (null when never charged) and whether flying
 * uses it up.
 */
public class FlightCharge {

    private Double charge;
    private boolean enabled = false;

    public Double getCharge() {
	return charge;
    }

    public void setCharge(Double charge) {
	this.charge = charge;
    }

    public boolean isEnabled() {
	return enabled;
    }

    public void setEnabled(boolean enabled) {
	this.enabled = enabled;
    }
}
