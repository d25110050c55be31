package com.Quarilor.CMI.utils;

/**
 * The time manager: time spans written out and read back.
 */
public class TimeManager {

    /**
     * Units a time span is written with, as in 1d2h30m or 90s.
     */
    public enum timeModifier {
	s(1), m(60), h(3600), d(86400), w(604800), M(2592000), y(31536000);

	private final long seconds;

	timeModifier(long seconds) {
	    this.seconds = seconds;
	}

	public long getSeconds() {
	    return seconds;
	}

	/**
	 * The seconds in a span like 1d2h30m; a bad span throws an exception.
	 */
	public static Long getTimeRangeFromString(String time) {
	    if (time.matches("\\d+"))
		return Long.parseLong(time);
	    java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)([smhdwMy])").matcher(time);
	    long total = 0;
	    int end = 0;
	    while (m.find()) {
		if (m.start() != end)
		    throw new IllegalArgumentException("Not a time span: " + time);
		total += Long.parseLong(m.group(1)) * valueOf(m.group(2)).getSeconds();
		end = m.end();
	    }
	    if (end == 0 || end != time.length())
		throw new IllegalArgumentException("Not a time span: " + time);
	    return total;
	}
    }

    /**
     * Milliseconds as days, hours, minutes and seconds, leaving out the units that are zero: 1h
     * 5s.
     */
    public String to24hourShort(Long millis) {
	if (millis == null)
	    return "";
	long secs = Math.max(0, millis / 1000);
	long days = secs / 86400;
	long hours = secs % 86400 / 3600;
	long mins = secs % 3600 / 60;
	long rest = secs % 60;
	StringBuilder sb = new StringBuilder();
	if (days > 0)
	    sb.append(days).append("d ");
	if (hours > 0)
	    sb.append(hours).append("h ");
	if (mins > 0)
	    sb.append(mins).append("m ");
	if (rest > 0 || sb.length() == 0)
	    sb.append(rest).append("s ");
	return sb.toString().trim();
    }

    /**
     * As to24hourShort, with the seconds left out when longer units are shown and withSeconds
     * is false.
     */
    public String to24hourShort(Long millis, boolean withSeconds) {
	String text = to24hourShort(millis);
	if (withSeconds || millis == null || millis < 60000)
	    return text;
	return text.replaceAll("\\s*\\d+s$", "");
    }
}
