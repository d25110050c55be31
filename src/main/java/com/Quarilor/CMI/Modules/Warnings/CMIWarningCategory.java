/*
 * Describes a warning category by a fixed name, with life time, points and default reason set
 * afterwards through setters.
 */
package com.Quarilor.CMI.Modules.Warnings;

/**
 * A kind of warning: its points, how long a warning of it lasts and the reason shown without one.
 */
public class CMIWarningCategory {

    private final String name;
    /**
     * Milliseconds, as CMIPlayerWarning adds it to a currentTimeMillis time; stays 0 until set.
     */
    private long lifeTime;
    private int points;
    private String defaultReason;

    public CMIWarningCategory(String name) {
	this.name = name;
    }

    public String getName() {
	return name;
    }

    public long getLifeTime() {
	return lifeTime;
    }

    public void setLifeTime(long lifeTime) {
	this.lifeTime = lifeTime;
    }

    public int getPoints() {
	return points;
    }

    public void setPoints(int points) {
	this.points = points;
    }

    public String getDefaultReason() {
	return defaultReason;
    }

    public void setDefaultReason(String defaultReason) {
	this.defaultReason = defaultReason;
    }
}
