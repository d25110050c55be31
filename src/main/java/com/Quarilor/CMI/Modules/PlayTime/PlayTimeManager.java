/*
 * Counts play time while a player is online: counting starts on join and is closed on quit before
 * the user is queued for saving. PlaytimeRange names the ranges shown, each with its GUI slot and
 * wool colour, and gives the first day key each range covers, which CMIPlayTime.getPlayTime
 * filters against. dateKey and formatDate convert between a LocalDate, its yyyyMMdd number and
 * display text.
 */
package com.Quarilor.CMI.Modules.PlayTime;

import com.Quarilor.CMI.CMI;
import com.Quarilor.CMI.Containers.CMIUser;
import com.Quarilor.CMI.Modules.CmiItems.CMIMaterial;

import java.time.DayOfWeek;
import java.time.LocalDate;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Counts each player's play time by hour and day from when he joins to when he quits (module
 * cmiplaytime).
 */
public class PlayTimeManager implements Listener {

    /**
     * The ranges cplaytime shows: their GUI slot and colour, and for day ranges the day key they
     * start at.
     */
    public enum PlaytimeRange {
	thishour(10, CMIMaterial.LIGHT_BLUE_WOOL, false),
	hourback(11, CMIMaterial.CYAN_WOOL, false),
	today(13, CMIMaterial.LIME_WOOL, true),
	yesterday(14, CMIMaterial.GREEN_WOOL, true),
	thisweek(16, CMIMaterial.YELLOW_WOOL, true),
	week(25, CMIMaterial.ORANGE_WOOL, true),
	thismonth(28, CMIMaterial.PINK_WOOL, true),
	month(29, CMIMaterial.MAGENTA_WOOL, true),
	thisyear(31, CMIMaterial.PURPLE_WOOL, false),
	year(32, CMIMaterial.BLUE_WOOL, false),
	total(40, CMIMaterial.WHITE_WOOL, false);

	private final int slot;
	private final CMIMaterial color;
	/**
	 * Set for the hour-based and short day-based ranges that cplaytime breaks down further.
	 */
	private final boolean detailed;

	PlaytimeRange(int slot, CMIMaterial color, boolean detailed) {
	    this.slot = slot;
	    this.color = color;
	    this.detailed = detailed;
	}

	public int getSlot() {
	    return slot;
	}

	public CMIMaterial getColor() {
	    return color;
	}

	/**
	 * Whether cplaytime opens a breakdown by hour or day for it.
	 */
	public boolean isDetailed() {
	    return detailed;
	}

	/**
	 * The key of the day the range starts at: included for today, yesterday and the calendar
	 * ranges, excluded for the rolling ones (week, month, year reach back 7, 30 and 365 days
	 * from today); null for the total.
	 */
	public Integer getStartTime() {
	    LocalDate today = LocalDate.now();
	    switch (this) {
	    case thishour:
	    case hourback:
	    case today:
		// The hour ranges return today's key, but getPlayTime reads their hour slot directly and
		// doesn't use it.
		return dateKey(today);
	    case yesterday:
		return dateKey(today.minusDays(1));
	    case thisweek:
		return dateKey(today.with(DayOfWeek.MONDAY));
	    case week:
		return dateKey(today.minusDays(7));
	    case thismonth:
		return dateKey(today.withDayOfMonth(1));
	    case month:
		return dateKey(today.minusDays(30));
	    case thisyear:
		return dateKey(today.withDayOfYear(1));
	    case year:
		return dateKey(today.minusDays(365));
	    default:
		return null;
	    }
	}

	public boolean isStartIncluded() {
	    // Only the rolling ranges exclude their start day, which is what makes them cover exactly
	    // 7, 30 or 365 days.
	    return this != week && this != month && this != year;
	}

	/**
	 * Case is ignored, and an unknown name gives null.
	 */
	public static PlaytimeRange getByName(String name) {
	    for (PlaytimeRange one : values())
		if (one.name().equalsIgnoreCase(name))
		    return one;
	    return null;
	}
    }

    private final CMI plugin;

    public PlayTimeManager(CMI plugin) {
	this.plugin = plugin;
    }

    public static int dateKey(LocalDate date) {
	// Year times 10000 plus month times 100 plus day, so month 3 day 5 adds 305 and later days
	// always get larger keys.
	return date.getYear() * 10000 + date.getMonthValue() * 100 + date.getDayOfMonth();
    }

    /**
     * The key of the day that many days before today (after it when negative).
     */
    public Integer getDaysBackDate(int days) {
	return dateKey(LocalDate.now().minusDays(days));
    }

    /**
     * A day key as yyyy-MM-dd.
     */
    public String formatDate(int date) {
	// Undoes dateKey: dividing by 10000 gives the year, dividing by 100 and taking the remainder
	// of 100 gives the month, and the remainder of 100 gives the day.
	return String.format("%04d-%02d-%02d", date / 10000, date / 100 % 100, date % 100);
    }

    /**
     * MONITOR runs after the other handlers; because the user isn't being counted yet, this call
     * only sets the start time.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
	plugin.getPlayerManager().getUser(event.getPlayer()).getCMIPlayTime().updatePlayTime();
    }

    /**
     * Counts the play time up to now before the user is saved as he leaves.
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onQuit(PlayerQuitEvent event) {
	CMIUser user = plugin.getPlayerManager().getUser(event.getPlayer());
	// stop comes before addForDelayedSave so the last minutes are in the saved data and nothing is
	// counted afterwards.
	user.getCMIPlayTime().stop();
	user.addForDelayedSave();
    }
}
