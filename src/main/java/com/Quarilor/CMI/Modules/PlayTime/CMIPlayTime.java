/*
 * Keeps one user's play time as CMIPlayDay entries in a TreeMap sorted by day key. updatePlayTime
 * adds the time since the last call and needs a first call to start counting; stop ends counting
 * until the next start. getPlayTime sums days for a PlaytimeRange. toString and fromString save
 * and restore the map. Every method that touches the map is synchronized, so updates and reads
 * from different threads don't overlap.
 */
package com.Quarilor.CMI.Modules.PlayTime;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Modules.PlayTime.PlayTimeManager.PlaytimeRange;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Map;
import java.util.TreeMap;

/**
 * A user's play time by day and hour (of the last year), counted while he is online.
 */
public class CMIPlayTime {

    private final CMIUser user;
    private final TreeMap<Integer, CMIPlayDay> days = new TreeMap<Integer, CMIPlayDay>();
    /**
     * Epoch milliseconds of the last counted moment; null while the user isn't being counted, so
     * time spent offline is never added.
     */
    private Long lastUpdate;

    public CMIPlayTime(CMIUser user) {
	this.user = user;
    }

    /**
     * Adds the time since the last update, hour by hour, while the user is online; starts
     * counting when he was not counted yet and stops when he is gone.
     */
    public synchronized void updatePlayTime() {
	long now = System.currentTimeMillis();
	if (!user.isOnline()) {
	    lastUpdate = null;
	    return;
	}
	if (lastUpdate != null && now > lastUpdate) {
	    // Hours and days follow the server's default time zone.
	    LocalDateTime from = LocalDateTime.ofInstant(Instant.ofEpochMilli(lastUpdate), ZoneId.systemDefault());
	    LocalDateTime to = LocalDateTime.ofInstant(Instant.ofEpochMilli(now), ZoneId.systemDefault());
	    // The span is cut at each hour boundary: from 13:50 to 14:10 adds 600000 ms to hour 13 and
	    // 600000 ms to hour 14, and a span across midnight goes into the next day's key.
	    while (from.isBefore(to)) {
		LocalDateTime hourEnd = from.truncatedTo(ChronoUnit.HOURS).plusHours(1);
		LocalDateTime end = hourEnd.isBefore(to) ? hourEnd : to;
		getOrMake(PlayTimeManager.dateKey(from.toLocalDate())).addHourPlaytime(from.getHour(), ChronoUnit.MILLIS.between(from, end));
		from = end;
	    }
	    // headMap excludes its key, so only days before the one 366 days back are dropped; this
	    // happens only when time was added.
	    int oldest = PlayTimeManager.dateKey(LocalDate.now().minusDays(366));
	    days.headMap(oldest).clear();
	}
	// This also runs when the clock went backwards, so such a span adds nothing and counting
	// resumes from now.
	lastUpdate = now;
    }

    /**
     * Counts up to now and stops until the user is counted again.
     */
    public synchronized void stop() {
	updatePlayTime();
	lastUpdate = null;
    }

    private CMIPlayDay getOrMake(int date) {
	return days.computeIfAbsent(date, CMIPlayDay::new);
    }

    /**
     * The day's play time; an empty day when none was played then.
     */
    public synchronized CMIPlayDay getPlayDay(int date) {
	CMIPlayDay day = days.get(date);
	// The empty day isn't stored, so changes made to it are lost.
	return day == null ? new CMIPlayDay(date) : day;
    }

    public CMIPlayDay getPlayDayOfToday() {
	return getPlayDay(PlayTimeManager.dateKey(LocalDate.now()));
    }

    /**
     * Milliseconds played in the range (the total of every day kept for total).
     */
    public synchronized long getPlayTime(PlaytimeRange range) {
	LocalDateTime now = LocalDateTime.now();
	switch (range) {
	case thishour:
	    return getPlayDay(PlayTimeManager.dateKey(now.toLocalDate())).getHourPlaytime(now.getHour());
	case hourback:
	    LocalDateTime back = now.minusHours(1);
	    // One hour back from 00:30 reads hour 23 of the day before.
	    return getPlayDay(PlayTimeManager.dateKey(back.toLocalDate())).getHourPlaytime(back.getHour());
	default:
	    long total = 0;
	    Integer start = range.getStartTime();
	    // Yesterday is the only range with an upper bound, and that bound is its start day.
	    Integer end = range == PlaytimeRange.yesterday ? start : null;
	    for (Map.Entry<Integer, CMIPlayDay> one : days.entrySet()) {
		// Keys are compared as numbers, which follows calendar order. Included ranges drop keys
		// below the start; week, month and year also drop the start itself, so week counts today
		// and the six days before it.
		if (start != null && (range.isStartIncluded() ? one.getKey() < start : one.getKey() <= start))
		    continue;
		if (end != null && one.getKey() > end)
		    continue;
		total += one.getValue().getTotalTime();
	    }
	    return total;
	}
    }

    /**
     * Days as "yyyyMMdd=hours" split by ';' (see CMIPlayDay); null when nothing was played.
     */
    @Override
    public synchronized String toString() {
	StringBuilder sb = new StringBuilder();
	for (CMIPlayDay one : days.values())
	    if (one.getTotalTime() > 0)
		sb.append(sb.length() == 0 ? "" : ";").append(one.getDate()).append('=').append(one);
	// Days with no time are left out, and the result is null rather than empty when nothing
	// remains.
	return sb.length() == 0 ? null : sb.toString();
    }

    public synchronized void fromString(String text) {
	// Existing days are cleared first, so the text replaces the data rather than adding to it.
	days.clear();
	for (String one : text.split(";")) {
	    String[] split = one.split("=");
	    if (split.length != 2)
		continue;
	    try {
		int date = Integer.parseInt(split[0]);
		days.put(date, CMIPlayDay.fromString(date, split[1]));
	    } catch (NumberFormatException e) {
		// A bad day is logged with the user's name and skipped; the other days are still read.
		CMI.getInstance().consoleMessage("&cCan't read a play time day of " + user.getName() + ": " + one);
	    }
	}
    }
}
