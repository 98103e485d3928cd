package com.renbenix.wdmj.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Day, month and week bounds as "yyyyMMdd" for the health charts.
 */
public class DateUtils {

    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    /** First day of the month of date ("yyyyMMdd"). */
    public static String getMinMonthDate(String date) {
        Calendar c = parse(date);
        c.set(Calendar.DAY_OF_MONTH, c.getActualMinimum(Calendar.DAY_OF_MONTH));
        return dateFormat.format(c.getTime());
    }

    /** Last day of the month of date ("yyyyMMdd"). */
    public static String getMaxMonthDate(String date) {
        Calendar c = parse(date);
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return dateFormat.format(c.getTime());
    }

    /** Monday of the current week (weeks run Monday to Sunday). */
    public static String getCurrentMonday() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysSinceMonday(c));
        return dateFormat.format(c.getTime());
    }

    /**
     * Sunday of the current week, the end of the range that starts at getCurrentMonday (the
     * chart's week end).
     */
    public static String getPreviousSunday() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 6 - daysSinceMonday(c));
        return dateFormat.format(c.getTime());
    }

    private static int daysSinceMonday(Calendar c) {
        return (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    private static Calendar parse(String date) {
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(dateFormat.parse(date));
        } catch (ParseException e) {
            throw new IllegalArgumentException(date, e);
        }
        return c;
    }
}
