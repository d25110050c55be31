package com.Quarilor.CMI.Modules.SpawnerCharge;

/**
 * A player's spawner charges as kept in the Charges column ("charges:time of the last use").
 */
public class PlayerCharge {

    private int charges = 0;
    private long lastUse = 0L;

    public PlayerCharge(String value) {
	if (value == null || !value.contains(":"))
	    return;
	try {
	    charges = Integer.parseInt(value.split(":")[0]);
	    lastUse = Long.parseLong(value.split(":")[1]);
	} catch (NumberFormatException e) {
	}
    }

    /**
     * Back to no charges used; without keepCooldown the cooldown since the last use ends too.
     */
    public void reset(boolean keepCooldown) {
	charges = 0;
	if (!keepCooldown)
	    lastUse = 0L;
    }

    @Override
    public String toString() {
	return charges + ":" + lastUse;
    }
}
