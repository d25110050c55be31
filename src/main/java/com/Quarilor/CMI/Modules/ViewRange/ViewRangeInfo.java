/*
 * Per-player teleport flag with the time in milliseconds it was last set true; setting it false
 * keeps the old time.
 */
package com.Quarilor.CMI.Modules.ViewRange;

/**
 * What the dynamic view range keeps of one online player: whether a teleport just happened (the
 * chunks dropped right after one are no walk from chunk to chunk).
 */
public class ViewRangeInfo {

    private boolean teleporting = false;
    private long teleportingTime = 0L;

    public boolean isTeleporting() {
	return teleporting;
    }

    public long getTeleportingTime() {
	return teleportingTime;
    }

    /**
     * Setting it marks the time of the teleport.
     */
    public void setTeleporting(boolean teleporting) {
	this.teleporting = teleporting;
	if (teleporting)
	    teleportingTime = System.currentTimeMillis();
    }
}
