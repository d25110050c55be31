/*
 * Formats epoch milliseconds as year-month-day with 24-hour time, in the JVM's default time zone.
 */
package com.Quarilor.CMI.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates as the plugin writes them.
 */
public class DateFormat {

    public static String MiliToDate(long time) {
	return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }
}
