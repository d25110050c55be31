/*
 * Holds a time of day as three counts that the setters can move separately; toDaySeconds folds
 * them into one value within a single day.
 */
package com.Quarilor.CMI.Containers;

/**
 * A time of day as hours, minutes and seconds. Fields may run past their range or below zero
 * while a sum is worked out; the time manager carries them when the time is applied.
 */
public class TimeInfo {

    private int hours;
    private int minutes;
    private int seconds;

    public TimeInfo(int hours, int minutes, int seconds) {
	this.hours = hours;
	this.minutes = minutes;
	this.seconds = seconds;
    }

    public int getHours() {
	return hours;
    }

    public void setHours(int hours) {
	this.hours = hours;
    }

    public int getMinutes() {
	return minutes;
    }

    public void setMinutes(int minutes) {
	this.minutes = minutes;
    }

    public int getSeconds() {
	return seconds;
    }

    public void setSeconds(int seconds) {
	this.seconds = seconds;
    }

    /**
     * The seconds since midnight, carried into one day: 23:80:00 is 00:20:00 and -0:20:00 is
     * 23:40:00.
     */
    public int toDaySeconds() {
	// floorMod keeps a negative sum inside the day where % would not: -1200 gives 85200 (23:40:00)
	// instead of -1200, and 23:80:00 is 87600, which gives 1200.
	return Math.floorMod(hours * 3600 + minutes * 60 + seconds, 86400);
    }
}
