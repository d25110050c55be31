/*
 * Stores one day's play time in a fixed array of 24 hour slots, indexed 0 to 23, and totals them.
 * toString and fromString turn the slots into "hour:millis" pairs and back, and CMIPlayTime uses
 * them to save each day.
 */
package com.Quarilor.CMI.Modules.PlayTime;

/**
 * One day's play time, in milliseconds for each of its 24 hours. The day is keyed yyyyMMdd as a
 * number, so keys grow in calendar order.
 */
public class CMIPlayDay {

    private final int date;
    private final long[] hours = new long[24];

    public CMIPlayDay(int date) {
	this.date = date;
    }

    public int getDate() {
	return date;
    }

    public Long getHourPlaytime(int hour) {
	// An hour outside 0 to 23 throws ArrayIndexOutOfBoundsException, both here and in
	// addHourPlaytime.
	return hours[hour];
    }

    public void addHourPlaytime(int hour, long millis) {
	hours[hour] += millis;
    }

    public Long getTotalTime() {
	long total = 0;
	for (long one : hours)
	    total += one;
	return total;
    }

    /**
     * The hours played in as "hour:millis" pairs split by ','.
     */
    @Override
    public String toString() {
	StringBuilder sb = new StringBuilder();
	for (int i = 0; i < 24; i++)
	    if (hours[i] > 0)
		sb.append(sb.length() == 0 ? "" : ",").append(i).append(':').append(hours[i]);
	return sb.toString();
    }

    public static CMIPlayDay fromString(int date, String text) {
	CMIPlayDay day = new CMIPlayDay(date);
	// Empty text gives an empty day; pieces without exactly one ':' are skipped, and bad numbers
	// throw to the caller.
	for (String one : text.split(",")) {
	    String[] split = one.split(":");
	    if (split.length == 2)
		day.hours[Integer.parseInt(split[0])] = Long.parseLong(split[1]);
	}
	return day;
    }
}
