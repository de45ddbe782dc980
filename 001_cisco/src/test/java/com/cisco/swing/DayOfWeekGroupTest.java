/*
 * Checks that a DayOfWeekGroup keeps each day selected in at most one of its pads, with days
 * indexed from 0. A click in one pad takes the day from the other pad, and values set by the
 * program clear the day elsewhere without firing item events there.
 */
package com.cisco.swing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;

import org.junit.Test;

public class DayOfWeekGroupTest {

    @Test
    public void padsHoldEachDayOnce() {
        DayOfWeekGroup g = new DayOfWeekGroup();
        // Day 5 is set in both arrays. The weekend pad, added second, loses it, leaving days 1 to
        // 5 in the weekday pad and days 0 and 6 in the weekend pad.
        JDayOfWeekPad weekdays = new JDayOfWeekPad(new boolean[] {false, true, true, true, true, true});
        JDayOfWeekPad weekend = new JDayOfWeekPad(new boolean[] {true, false, false, false, false, true, true});
        g.add(weekdays);
        g.add(weekend);
        assertArrayEquals(new int[] {1, 2, 3, 4, 5}, weekdays.getValue());
        assertArrayEquals(new int[] {0, 6}, weekend.getValue());

        final List items = new ArrayList();
        weekend.addItemListener(e -> items.add(e.getItem()));
        ((JCheckBox) weekend.getComponent(5)).doClick();
        assertArrayEquals(new int[] {1, 2, 3, 4}, weekdays.getValue());
        assertArrayEquals(new int[] {0, 5, 6}, weekend.getSelectedDays());
        assertEquals("[5]", items.toString());

        // The invalid -1 and the duplicate 2 are dropped, leaving days 0 and 2.
        weekdays.setValue(new int[] {2, -1, 2, 0});
        assertArrayEquals(new int[] {0, 2}, weekdays.getValue());
        // the group clears Sunday in the other pad without an event there
        assertArrayEquals(new int[] {5, 6}, weekend.getValue());
        assertEquals("[5]", items.toString());

        weekend.clear();
        // clear brings back the array the pad was built with, so day 5 is set again, as given.
        assertArrayEquals(new boolean[] {true, false, false, false, false, true, true}, weekend.getValues());
        try {
            // 7 is outside the days 0 to 6.
            weekend.setValue(7, true);
            fail();
        } catch (IllegalArgumentException e) {
        }
        // setGroup(null) takes the pad out of its group, which leaves one member.
        weekend.setGroup(null);
        assertEquals(1, g.getComponentCount());
    }
}
