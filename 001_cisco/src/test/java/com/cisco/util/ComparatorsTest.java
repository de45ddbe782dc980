/*
 * Checks that TimeComparator orders java.sql.Time values by time of day alone, and that
 * TimeZoneComparator orders zones by their offset from UTC at a reference date, so the result
 * depends on daylight saving at that date.
 */
package com.cisco.util;

import static org.junit.Assert.assertEquals;

import java.sql.Time;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;

public class ComparatorsTest {

    @Test
    public void timesCompareByTimeOfDayOnly() {
        Time morningLater = Time.valueOf("09:30:00");
        // Moving the value five days later leaves its time of day unchanged, so it must still
        // compare equal to the morning value.
        morningLater.setTime(morningLater.getTime() + 5L * 24 * 3600 * 1000);
        Time morning = Time.valueOf("09:30:00");
        Time evening = Time.valueOf("21:00:00");
        assertEquals(0, TimeComparator.compareTime(morning, morningLater));
        // The results are exactly -1, 0 and 1, not just any sign.
        assertEquals(-1, new TimeComparator().compare(morningLater, evening));
        assertEquals(1, TimeComparator.compareTime(evening, morning));
    }

    @Test
    public void timeZonesCompareByOffsetAtTheReferenceDate() {
        TimeZone utc = TimeZone.getTimeZone("UTC");
        TimeZone paris = TimeZone.getTimeZone("Europe/Paris");
        TimeZone london = TimeZone.getTimeZone("Europe/London");
        Date winter = new Date(1704067200000L); // 2024-01-01
        Date summer = new Date(1719792000000L); // 2024-07-01
        // At the winter date London has the same offset as UTC, so they compare equal; at the
        // summer date London is one hour ahead, so UTC comes first.
        assertEquals(0, TimeZoneComparator.compare(utc, london, winter));
        assertEquals(-1, TimeZoneComparator.compare(utc, london, summer));
        List zones = Arrays.asList(paris, london, utc);
        // At the summer date the offsets rise from UTC to London to Paris.
        zones.sort(new TimeZoneComparator(summer));
        assertEquals(Arrays.asList(utc, london, paris), zones);
    }
}
