package com.cisco.util;

import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

/**
 * Compares two timezones by their offset at a reference time, statically or through the comparator interface.
 */
public class TimeZoneComparator implements Comparator<TimeZone> {
    /**
     * @param o1  the first timezone to compare with
     * @param o2  a second timezone to compare against
     * @param ref the reference date
     */
    public static int compare(TimeZone o1, TimeZone o2, Date ref) {
        // A null date means "now".
        if (ref == null) {
            return compare(o1, o2, System.currentTimeMillis());
        }
        else {
            return compare(o1, o2, ref.getTime());
        }
    }

    /**
     * @param o1  the first timezone to compare with
     * @param o2  a second timezone to compare against
     * @param ref the reference time
     */
    public static int compare(TimeZone o1, TimeZone o2, long ref) {
        // They are the same, of course
        if (o1 == o2) {
            // The identical-object check runs before getOffset, so two nulls compare equal. A
            // single null throws NullPointerException.
            return 0;
        }

        // Simple enough, compare for less or greater than
        long r = o1.getOffset(ref) - o2.getOffset(ref);
        // Offsets include daylight saving at ref. For example, UTC+1 against UTC gives 3,600,000 −
        // 0 > 0, so the result is 1.
        return r < 0 ? -1 : r > 0 ? 1 : 0;
    }

    // Reference point
    private final long ref;

    /**
     * Use a relative time to the current date for comparing timezones.
     */
    public TimeZoneComparator() {
        // The reference is fixed once, so a sort sees the same ordering throughout.
        ref = System.currentTimeMillis();
    }

    /**
     * @param ref the reference date
     */
    public TimeZoneComparator(Date ref) {
        if (ref == null) {
            this.ref = System.currentTimeMillis();
        }
        else {
            this.ref = ref.getTime();
        }
    }

    /**
     * @param o1 the first timezone to compare with
     * @param o2 a second timezone to compare against
     */
    public int compare(TimeZone o1, TimeZone o2) {
        return compare(o1, o2, ref);
    }
}
