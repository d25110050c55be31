/*
 * Holds one warning as fixed values set in the constructor; isExpired compares its time against
 * its category's life time.
 */
package com.Quarilor.CMI.Modules.Warnings;

/**
 * One warning a player got: when, by whom, of which category and why (null for the category's
 * default reason).
 */
public class CMIPlayerWarning {

    private final long givenAt;
    private final String givenBy;
    private final String reason;
    private final CMIWarningCategory category;

    public CMIPlayerWarning(long givenAt, String givenBy, String reason, CMIWarningCategory category) {
	this.givenAt = givenAt;
	this.givenBy = givenBy;
	this.reason = reason;
	this.category = category;
    }

    public long getGivenAt() {
	return givenAt;
    }

    public String getGivenBy() {
	return givenBy;
    }

    public String getReason() {
	return reason;
    }

    public CMIWarningCategory getCategory() {
	return category;
    }

    public boolean isExpired() {
	// Both sides are milliseconds: a warning given at 1000 with a life time of 500 expires after
	// 1500, and a life time of 0 expires it right after it was given.
	return givenAt + category.getLifeTime() < System.currentTimeMillis();
    }
}
