/*
 * Keeps the block location, text lines, interval, range and scroll state of a dynamic sign.
 * SignManager asks isTimeToUpdate and then nextView to decide when to write and what to write. The
 * setters clamp interval and range to at least 1, and setLines restarts the scroll.
 */
package com.Quarilor.CMI.Modules.DynamicSigns;

import com.Quarilor.CMI.Modules.Portals.CuboidArea;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.Sign;

/**
 * A dynamic sign: its place and any number of text lines with placeholders, shown four at a time
 * (scrolling by one each update when there are more) while a player is within range.
 */
public class CMISign {

    /**
     * Always a block corner, because the constructor snaps it to the block. getLoc hands out a
     * clone, so callers cannot move it.
     */
    private Location loc;
    private List<String> lines = new ArrayList<>();
    private int interval = 1;
    private int range = 16;
    private boolean individual = false;
    /**
     * Index of the first line shown next. It is reset whenever the lines are replaced, which keeps
     * it within the list.
     */
    private int scroll = 0;
    /**
     * Milliseconds of the last write. At 0 the first check is always due.
     */
    private long lastUpdate = 0L;

    public CMISign(Location loc) {
	this.loc = loc.getBlock().getLocation();
    }

    public CMISign(Sign sign) {
	this(sign.getLocation());
	lines.addAll(Arrays.asList(sign.getLines()));
	// Only trailing blanks are trimmed: ["a","","b",""] becomes ["a","","b"], so a sign with blank
	// lines in the middle keeps its layout.
	while (!lines.isEmpty() && lines.get(lines.size() - 1).isEmpty())
	    lines.remove(lines.size() - 1);
    }

    public Location getLoc() {
	return loc.clone();
    }

    public String getLine(int index) {
	return index >= 0 && index < lines.size() ? lines.get(index) : "";
    }

    public String[] getLines() {
	return lines.toArray(new String[0]);
    }

    /**
     * A copy of the lines that may be changed and handed back to setLines.
     */
    public List<String> getLinesAsList() {
	return new ArrayList<>(lines);
    }

    public void setLines(List<String> lines) {
	// Copies the list, so later changes to the caller's list do not reach the sign.
	this.lines = new ArrayList<>(lines);
	scroll = 0;
    }

    public int getInterval() {
	return interval;
    }

    public void setInterval(int interval) {
	// 0 or a negative value becomes 1, so the interval never drops below one second.
	this.interval = Math.max(1, interval);
    }

    public int getRange() {
	return range;
    }

    public void setRange(int range) {
	this.range = Math.max(1, range);
    }

    public boolean isIndividual() {
	return individual;
    }

    public void setIndividual(boolean individual) {
	this.individual = individual;
    }

    /**
     * The blocks within range around the sign, where a player makes it update.
     */
    public CuboidArea getArea() {
	// With range 16 the box reaches from 16 blocks below the sign's corner to 16 above, on each
	// axis.
	return new CuboidArea(loc.clone().add(-range, -range, -range), loc.clone().add(range, range, range));
    }

    /**
     * True, and the time noted, when the interval passed since the last update.
     */
    boolean isTimeToUpdate(long now) {
	// The interval is in seconds. With interval 3 and a last update at 10000 ms, a check at 12500
	// ms is not due; one at 13000 ms is due and records 13000 ms.
	if (now - lastUpdate < interval * 1000L)
	    return false;
	lastUpdate = now;
	return true;
    }

    /**
     * The four lines to show now; with more than four they move up by one each call.
     */
    List<String> nextView() {
	List<String> view = new ArrayList<>();
	if (lines.size() <= 4) {
	    view.addAll(lines);
	} else {
	    for (int i = 0; i < 4; i++)
		view.add(lines.get((scroll + i) % lines.size()));
	    // With 6 lines, successive calls show 0-3, 1-4, 2-5, then 3,4,5,0 with wraparound, and so
	    // on, back to 0-3 after six calls.
	    scroll = (scroll + 1) % lines.size();
	}
	// Padded so the caller can always read indexes 0 to 3.
	while (view.size() < 4)
	    view.add("");
	return view;
    }
}
