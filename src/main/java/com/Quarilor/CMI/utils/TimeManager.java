/*
 * Converts between text, seconds, day ticks and clock times, and applies the results to worlds and
 * players. A day is 24000 ticks or 86400 seconds, so one tick is 3.6 seconds, and the two private
 * converters shift by six hours. Text goes through stringToTimeInfo and then daySecondsToTicks
 * before reaching setTime or setPTime; with smooth, moveSmoothly steps the clock forward from a
 * repeating task. runTimer uses the same path once a second to keep the listed worlds on the
 * server's clock.
 */
package com.Quarilor.CMI.utils;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.TimeInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.LongConsumer;
import java.util.function.LongSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * The time manager: time spans written out and read back, and the time of day of worlds and
 * players (a day is 24000 ticks, tick 0 being 06:00).
 */
public class TimeManager {

    /**
     * Units a time span is written with, as in 1d2h30m or 90s.
     */
    public enum timeModifier {
	/**
	 * M counts as 30 days and y as 365 days.
	 */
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
	    // Bare digits are read as seconds.
	    if (time.matches("\\d+"))
		return Long.parseLong(time);
	    Matcher m = Pattern.compile("(\\d+)([smhdwMy])").matcher(time);
	    long total = 0;
	    int end = 0;
	    while (m.find()) {
		// Each unit must start where the last one ended, and together the units must cover the
		// whole text. So "1d2h30m" gives 86400 + 7200 + 1800 = 95400, while "1d 2h", "2x" or an
		// empty string throws.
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
	// 3605000 ms is 3605 s, which is 0 days, 1 hour, 0 minutes and 5 seconds, so the result is "1h
	// 5s"; zero or negative input gives "0s".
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
	// Under a minute the seconds are all there is, so they stay; 3605000 ms with withSeconds false
	// gives "1h".
	if (withSeconds || millis == null || millis < 60000)
	    return text;
	return text.replaceAll("\\s*\\d+s$", "");
    }

    private static final Pattern TICKS = Pattern.compile("(-?\\d+)\\s*(ticks|tick|t)");
    private static final Pattern CLOCK = Pattern.compile("(-?\\d{1,2})(?::(\\d{1,2}))?(?::(\\d{1,2}))?\\s*(am|pm)?");

    /**
     * The list is returned live, so changes made through getWorlds take effect on the timer task's
     * next run.
     */
    private final List<String> worlds = new ArrayList<String>();
    private BukkitTask autoTask;

    /**
     * The worlds whose time follows the real clock (Time.AutoTime.Worlds).
     */
    public List<String> getWorlds() {
	return worlds;
    }

    /**
     * Ticks of the day (0-23999) for the seconds since midnight.
     */
    private static long daySecondsToTicks(int secs) {
	// Subtracting six hours puts 06:00 at tick 0. For example, 13:00 is 46800 s; minus 21600 gives
	// 25200, and divided by 3.6 that is 7000 ticks. Midnight gives -6000, which wraps to 18000.
	return Math.floorMod(Math.round((secs - 6 * 3600) / 3.6D), 24000L);
    }

    private static int ticksToDaySeconds(long ticks) {
	// The inverse applies floorMod to the ticks first, so negative or multi-day counts still give
	// a time of day; 18000 gives 86400, which wraps to 0, that is 00:00:00.
	return (int) Math.floorMod(Math.round(Math.floorMod(ticks, 24000L) * 3.6D) + 6 * 3600, 86400L);
    }

    /**
     * Reads 13:00:00, 13:00, 13, 1pm, 1:30pm or 7000ticks; null when the text is none of them.
     */
    public TimeInfo stringToTimeInfo(String time) {
	if (time == null)
	    return null;
	String t = time.trim().toLowerCase();
	Matcher m = TICKS.matcher(t);
	// Tick text is checked first and turned into a clock time, so "7000ticks" gives 13:00:00.
	if (m.matches()) {
	    int secs = ticksToDaySeconds(Long.parseLong(m.group(1)));
	    return new TimeInfo(secs / 3600, secs % 3600 / 60, secs % 60);
	}
	m = CLOCK.matcher(t);
	if (!m.matches())
	    return null;
	int hours = Integer.parseInt(m.group(1));
	int mins = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
	int secs = m.group(3) == null ? 0 : Integer.parseInt(m.group(3));
	if (m.group(4) != null) {
	    if (hours < 1 || hours > 12)
		return null;
	    // 12am becomes 0, 12pm stays 12 and 1pm becomes 13; hours outside 1 to 12 are refused when
	    // am or pm is given.
	    hours = hours % 12 + (m.group(4).equals("pm") ? 12 : 0);
	}
	return new TimeInfo(hours, mins, secs);
    }

    /**
     * The ticks as a 24 hour clock, 18000 being 00:00:00.
     */
    public String to24hour(Long ticks) {
	int secs = ticksToDaySeconds(ticks);
	return String.format("%02d:%02d:%02d", secs / 3600, secs % 3600 / 60, secs % 60);
    }

    /**
     * The ticks as a 12 hour clock with the locale's AM or PM, 6000 being 12:00 PM.
     */
    public String to12hour(Long ticks) {
	int secs = ticksToDaySeconds(ticks);
	int hours = secs / 3600;
	// Hours 0 and 12 both show as 12; 6000 ticks is 43200 s, which is hour 12 and so 12:00 PM,
	// while 18000 ticks is 12:00 AM.
	int shown = hours % 12 == 0 ? 12 : hours % 12;
	return String.format("%d:%02d ", shown, secs % 3600 / 60) + CMI.getInstance().getIM("time", hours < 12 ? "am" : "pm");
    }

    public long setTime(World world, String time, boolean smooth) {
	return setTime(world, stringToTimeInfo(time), smooth);
    }

    /**
     * Moves the world's clock forward to the time of day and returns its ticks, or -1 when there
     * is no time. Smooth moves it a step each tick instead of at once.
     */
    public long setTime(World world, TimeInfo time, boolean smooth) {
	if (world == null || time == null)
	    return -1L;
	long ticks = daySecondsToTicks(time.toDaySeconds());
	if (!smooth) {
	    world.setTime(ticks);
	    return ticks;
	}
	// Aims at the next time the day reaches the wanted ticks, so the clock only goes forward. For
	// example, a full time of 30000 and a wanted 1000 give floorMod(-29000, 24000) = 19000 and a
	// target of 49000.
	long target = world.getFullTime() + Math.floorMod(ticks - world.getFullTime(), 24000L);
	moveSmoothly(() -> world.getFullTime(), v -> world.setFullTime(v), target);
	return ticks;
    }

    /**
     * Sets the time the player sees and returns its ticks, or -1 when the text is not a time. A
     * player whose time runs with the world's keeps running from the new time; a frozen one stays
     * frozen at it.
     */
    public long setPTime(Player player, String time, boolean smooth) {
	TimeInfo ti = stringToTimeInfo(time);
	if (player == null || ti == null)
	    return -1L;
	long ticks = daySecondsToTicks(ti.toDaySeconds());
	boolean relative = player.isPlayerTimeRelative();
	// The value passed to setPlayerTime has the world's full time taken off when the player's time
	// is relative, and nothing taken off when it is frozen.
	long base = relative ? player.getWorld().getFullTime() : 0L;
	long current = player.getPlayerTime();
	long target = current + Math.floorMod(ticks - current, 24000L);
	// In the smooth branch the world's time is read again on every step, because it keeps running
	// while the player's clock moves.
	if (!smooth)
	    player.setPlayerTime(target - base, relative);
	else
	    moveSmoothly(() -> player.getPlayerTime(), v -> player.setPlayerTime(v - (relative ? player.getWorld().getFullTime() : 0L), relative), target);
	return ticks;
    }

    /**
     * Brings the value up to the target in steps of 200 ticks, one step each server tick.
     */
    private void moveSmoothly(LongSupplier get, LongConsumer set, long target) {
	new BukkitRunnable() {
	    @Override
	    public void run() {
		long now = get.getAsLong();
		// Stops once within one step of the target and lands on it exactly. From 30000 to 49000
		// that takes 95 steps, about five seconds at 20 ticks a second.
		if (now >= target - 200) {
		    set.accept(target);
		    cancel();
		    return;
		}
		set.accept(now + 200);
	    }
	}.runTaskTimer(CMI.getInstance(), 1L, 1L);
    }

    /**
     * Puts the listed worlds on the real clock now and again every second; stops when none is
     * left.
     */
    public void runTimer() {
	// Cancelling first means repeated calls leave only one timer running.
	if (autoTask != null) {
	    autoTask.cancel();
	    autoTask = null;
	}
	if (worlds.isEmpty())
	    return;
	// Applied once right away, then every 20 ticks.
	toRealTime();
	autoTask = Bukkit.getScheduler().runTaskTimer(CMI.getInstance(), () -> {
	    if (worlds.isEmpty()) {
		autoTask.cancel();
		autoTask = null;
		return;
	    }
	    toRealTime();
	}, 20L, 20L);
    }

    private void toRealTime() {
	// Takes the server's local clock as HH:mm:ss and sends it through setTime without smoothing,
	// so each world jumps straight to it; worlds that aren't loaded are skipped.
	String now = new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime());
	for (String name : worlds) {
	    World world = Bukkit.getWorld(name);
	    if (world != null)
		setTime(world, now, false);
	}
    }
}
