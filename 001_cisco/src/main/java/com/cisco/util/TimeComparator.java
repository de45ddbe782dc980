package com.cisco.util;

import java.sql.Time;
import java.util.Calendar;
import java.util.Comparator;

/**
 * Compares two time instances by their time of day.
 */
public class TimeComparator implements Comparator<Time> {
    /**
     * @param time1 the first time instance.
     * @param time2 the second time instance.
     * @return the time difference, smaller than zero, equal zero or greater then zero.
     */
    public static int compareTime(Time time1, Time time2) {
        // The time are the same
        if (time1 == time2) return 0;

        // Only the time of day counts. The same time on different dates compares equal.
        long r = getTime(time1) - getTime(time2);
        return r < 0 ? -1 : (r > 0 ? 1 : 0);
    }

    /**
     * @param time the time instance.
     * @return the milliseconds since the local midnight of the time's day, without any date in reference.
     */
    private static long getTime(Time time) {
        // The calendar uses the default time zone, so "midnight" is local midnight.
        Calendar c = Calendar.getInstance();
        c.setTime(time);

        // Make the calender independant of the time of day
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.clear(Calendar.MINUTE);
        c.clear(Calendar.SECOND);
        c.clear(Calendar.MILLISECOND);

        // For 13:45:00 local time this gives 49,500,000 ms, whatever the date.
        return time.getTime() - c.getTime().getTime();
    }

    /**
     * @param o1 the first time instance.
     * @param o2 the second time instance.
     * @return the time difference, smaller than zero, equal zero or greater then zero.
     */
    public int compare(Time o1, Time o2) {
        return compareTime(o1, o2);
    }
}
