/*
 * Per-chunk record holding a hit counter that starts at zero and the time of its latest hit.
 */
package com.Quarilor.CMI.Modules.RedStone;

import org.bukkit.Location;

public class RedStone {
    private long counter = 0;
    private long last = System.currentTimeMillis();
    private Location loc;

    public RedStone(Location loc) {
	this.loc = loc;
    }

    public long getLast() {
	return last;
    }

    public void setLast(long last) {
	this.last = last;
    }

    public long getCounter() {
	return counter;
    }

    public void setCounter(long counter) {
	this.counter = counter;
    }

    /**
     * Increments the count and refreshes last, whereas setCounter and setLast each change only
     * their own field.
     */
    public void addCounter() {
	this.counter++;
	this.last = System.currentTimeMillis();
    }

    public Location getLoc() {
	return loc;
    }

    public void setLoc(Location loc) {
	this.loc = loc;
    }
}
