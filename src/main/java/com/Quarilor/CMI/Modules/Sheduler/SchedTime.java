/*
 * Holds one time frame of a schedule as optional calendar fields, where a null field matches any
 * value. isNow compares each set field against the current local clock. getNextMili builds the
 * next epoch-millisecond moment that fits the set fields, and when that moment is already past it
 * rolls unset fields forward. getNextMili writes the defaults it fills in back into the fields, so
 * the order of calls changes later results. The done flag makes isNow answer false whatever the
 * fields hold.
 */
package com.Quarilor.CMI.Modules.Sheduler;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SchedTime {
    private Integer year = null;
    private Integer month = null;
    private Integer day = null;
    private Integer dayOfWeek = null;
    private Integer hour = null;
    private Integer minute = null;
    private Integer second = null;
    /**
     * When true, isNow answers false without checking any field; only setDone changes it.
     */
    private boolean done = false;

    public Integer getYear() {
	return year;
    }

    public void setYear(Integer year) {
	// Two-digit years count from 2000, so 24 becomes 2024; a null argument throws
	// NullPointerException when it is unboxed for the comparison.
	if (year < 100)
	    year = 2000 + year;
	this.year = year;
    }

    public Integer getMonth() {
	return month;
    }

    public void setMonth(Integer month) {
	this.month = month;
    }

    public Integer getDay() {
	return day;
    }

    public void setDay(Integer day) {
	this.day = day;
    }

    public Integer getHour() {
	return hour;
    }

    public void setHour(Integer hour) {
	this.hour = hour;
    }

    public Integer getMinute() {
	return minute;
    }

    public void setMinute(Integer minute) {
	this.minute = minute;
    }

    public Integer getSecond() {
	return second;
    }

    public void setSecond(Integer second) {
	this.second = second;
    }

    /**
     * Returns true only when every non-null field equals the matching part of the current local
     * time, each part read by formatting the same millisecond value with its own pattern.
     */
    public boolean isNow() {
	if (done)
	    return false;
	long time = System.currentTimeMillis();
	if (year != null) {
	    Integer rightYear = Integer.valueOf(new SimpleDateFormat("yyyy").format(time));
	    if (!year.equals(rightYear))
		return false;
	}
	if (month != null) {
	    Integer rightMonth = Integer.valueOf(new SimpleDateFormat("MM").format(time));
	    if (month != rightMonth)
		return false;
	}

	if (day != null) {
	    Integer rightDay = Integer.valueOf(new SimpleDateFormat("dd").format(time));
	    if (day != rightDay)
		return false;
	}

	if (hour != null) {
	    Integer rightHour = Integer.valueOf(new SimpleDateFormat("HH").format(time));
	    if (hour != rightHour)
		return false;
	}

	if (minute != null) {
	    Integer rightMinute = Integer.valueOf(new SimpleDateFormat("mm").format(time));
	    if (minute != rightMinute)
		return false;
	}

	if (second != null) {
	    Integer rightSecond = Integer.valueOf(new SimpleDateFormat("ss").format(time));
	    if (second != rightSecond)
		return false;
	}

	return true;
    }

    /**
     * Last moment computed by getNextMili, in epoch milliseconds; zero until the first call.
     */
    Long next = 0L;

    /**
     * Builds the next matching moment from now. Once a higher field is set, unset lower fields are
     * filled with their lowest value (day 1, otherwise zero). Those values are stored into day, hour
     * and minute, so later calls and isNow treat them as set.
     */
    public long getNextMili() {
	Calendar calendar = Calendar.getInstance();
	calendar.setTimeInMillis(System.currentTimeMillis());
	if (year != null) {
	    calendar.set(Calendar.YEAR, year);
	}
	if (month != null) {
	    calendar.set(Calendar.MONTH, month - 1);
	}
	if (day != null) {
	    calendar.set(Calendar.DATE, day);
	} else if (month != null) {
	    day = 1;
	    // Without a day, the schedule starts on the first day of the month.
	    calendar.set(Calendar.DATE, 1);
	}
	// Moves to the wanted weekday, using Calendar numbering from Sunday 1 to Saturday 7; on a
	// Thursday (5) with Monday (2) wanted, seven days are added first and then the weekday is set,
	// giving next week's Monday.
	if (dayOfWeek != null) {
	    if (calendar.get(Calendar.DAY_OF_WEEK) > dayOfWeek)
		calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 7);
	    calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
	}

	if (hour != null) {
	    calendar.set(Calendar.HOUR_OF_DAY, hour);
	} else if (day != null) {
	    hour = 0;
	    calendar.set(Calendar.HOUR_OF_DAY, 0);
	}

	if (minute != null) {
	    calendar.set(Calendar.MINUTE, minute);
	} else if (hour != null) {
	    minute = 0;
	    calendar.set(Calendar.MINUTE, 0);
	}

	// Seconds default to zero, so a frame with only Hour 4 lands on 04:00:00.
	if (second != null) {
	    calendar.set(Calendar.SECOND, second);
	} else {
	    calendar.set(Calendar.SECOND, 0);
	}

	next = calendar.getTimeInMillis();

	// When the built moment is past, unset fields are bumped one step each from smallest to
	// largest, rechecking after each bump; a frame with only Minute 30, seen at 10:45, leaves
	// minute alone and moves the hour, giving 11:30.
	if (next - System.currentTimeMillis() < 0) {
	    if (minute == null) {
		calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + 1);
		next = calendar.getTimeInMillis();
	    }

	    if (next - System.currentTimeMillis() < 0) {
		if (hour == null) {
		    calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) + 1);
		    next = calendar.getTimeInMillis();
		}

		if (next - System.currentTimeMillis() < 0) {
		    if (dayOfWeek != null) {
			// Weekday frames jump a whole week, keeping the same weekday.
			calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 7);
			next = calendar.getTimeInMillis();
		    }

		    if (next - System.currentTimeMillis() < 0) {
			if (day == null) {
			    calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
			    next = calendar.getTimeInMillis();
			}
			if (next - System.currentTimeMillis() < 0) {
			    if (month == null) {
				calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
				next = calendar.getTimeInMillis();
			    }
			}
			if (next - System.currentTimeMillis() < 0) {
			    if (year == null) {
				calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
				next = calendar.getTimeInMillis();
			    }
			}
		    }

		}

	    }
	}

	// The result can still lie in the past when every field that could be bumped is set, such as a
	// full date that has already gone by.
	return next;
    }

    public boolean isDone() {
	return done;
    }

    public void setDone(boolean done) {
	this.done = done;
    }

    public Integer getDayOfWeek() {
	return dayOfWeek;
    }

    public void setDayOfWeek(Integer dayOfWeek) {
	this.dayOfWeek = dayOfWeek;
    }

}
