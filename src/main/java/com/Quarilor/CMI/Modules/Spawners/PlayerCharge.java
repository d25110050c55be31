/*
 * Works out charges lazily: every read or change first calls recalc, which credits the charges
 * regained since the stored start time. The group is looked up anew each time, so a change of
 * group changes the limit at once. Changes mark the user for a delayed save, and toString and
 * fromString give the stored form.
 */
package com.Quarilor.CMI.Modules.Spawners;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;

/**
 * A player's spawner charges: full until one is used, then one comes back each cooldown of the
 * player's charge group. Kept in the user's Charges column as "charges:since".
 */
public class PlayerCharge {

    private final CMIUser user;
    /** Charges left; null while untouched, which counts as full. */
    private Integer charges;
    /** When the charge coming back started counting, epoch ms; 0 while full. */
    private long since = 0L;

    public PlayerCharge(CMIUser user) {
	this.user = user;
    }

    private ChargeGroup getGroup() {
	return CMI.getInstance().getSpawnerChargesManager().getGroup(user.getPlayer());
    }

    /**
     * True when the player belongs to a charge group.
     */
    public boolean have() {
	return getGroup() != null;
    }

    public int getMaxCharges() {
	ChargeGroup g = getGroup();
	return g == null ? 0 : g.getCharges();
    }

    /**
     * Seconds one charge takes to come back.
     */
    public double getCooldown() {
	ChargeGroup g = getGroup();
	return g == null ? 0D : g.getCooldown();
    }

    /**
     * Take max 3, a 60 s cooldown, 1 charge and a start time t. At t plus 90 s one charge comes
     * back and the start moves to t plus 60 s, keeping the 30 s already waited. At t plus 150 s
     * two come back, charges reach 3 and the start time is cleared.
     */
    private void recalc() {
	int max = getMaxCharges();
	if (charges == null)
	    charges = max;
	// A cooldown of 0 means no charges ever come back.
	long cd = (long) (getCooldown() * 1000);
	if (charges < max && since > 0 && cd > 0) {
	    long gained = (System.currentTimeMillis() - since) / cd;
	    if (gained > 0) {
		charges = (int) Math.min(max, charges + gained);
		since += gained * cd;
	    }
	}
	// Full or above clears the start time; below full with no start time set starts counting from
	// now.
	if (charges >= max)
	    since = 0L;
	else if (since == 0L)
	    since = System.currentTimeMillis();
    }

    public int getCharges() {
	recalc();
	return charges;
    }

    /**
     * Time until the next charge comes back, "0" when full.
     */
    public String getLeftTime() {
	recalc();
	if (since == 0L)
	    return "0";
	// Time left is the start time plus one cooldown minus now, never below zero.
	long left = since + (long) (getCooldown() * 1000) - System.currentTimeMillis();
	return CMI.getInstance().getTimeManager().to24hourShort(Math.max(0L, left));
    }

    public void setCharges(int amount) {
	charges = amount;
	since = 0L;
	recalc();
	user.addForDelayedSave();
    }

    /**
     * Adds charges up to the group's most; forced, past it.
     */
    public void addCharge(int amount, boolean force) {
	recalc();
	// Without force an amount never lowers the count: with 5 charges and max 3, adding 1 gives
	// max(5, 3) = 5.
	charges = force ? charges + amount : Math.max(charges, Math.min(getMaxCharges(), charges + amount));
	recalc();
	user.addForDelayedSave();
    }

    /**
     * Takes charges; without force, false and nothing taken when there are not that many.
     */
    public boolean takeCharge(int amount, boolean force) {
	recalc();
	if (!force && charges < amount)
	    return false;
	// A forced take can go below zero; the charges then come back one per cooldown as usual.
	charges -= amount;
	recalc();
	user.addForDelayedSave();
	return true;
    }

    /**
     * Back to untouched: full charges.
     */
    public void reset() {
	charges = null;
	since = 0L;
	user.addForDelayedSave();
    }

    /**
     * Back to full charges; with keepCooldown the time of the last use stays.
     */
    public void reset(boolean keepCooldown) {
	charges = null;
	if (!keepCooldown)
	    since = 0L;
	user.addForDelayedSave();
    }

    @Override
    public String toString() {
	// 2 charges with a start time of 5000 give "2:5000"; an untouched charge gives null.
	return charges == null ? null : charges + ":" + since;
    }

    public void fromString(String text) {
	charges = null;
	since = 0L;
	// No colon, or numbers that fail to parse, leave the charge untouched, which counts as full.
	if (text == null || !text.contains(":"))
	    return;
	try {
	    String[] split = text.split(":");
	    charges = Integer.parseInt(split[0]);
	    since = Long.parseLong(split[1]);
	} catch (NumberFormatException e) {
	    charges = null;
	}
    }
}
