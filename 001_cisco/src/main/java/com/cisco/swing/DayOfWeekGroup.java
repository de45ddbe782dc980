package com.cisco.swing;

import com.cisco.util.SerializableIterator;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A group of day-of-week components in which each day can be selected
 * by only one component.
 *
 */

public class DayOfWeekGroup
{

    /**
     * The list of day-of-week components.
     */
    private final List days = new LinkedList();


    /**
     * A member calls this after selecting a day. The day is cleared in every other member, so at
     * most one member holds it. Comparison is by identity.
     */
    void setSelected(DayOfWeekComponent dc, int day) {
    DayOfWeekComponent d;
    for (Iterator i = days.iterator(); i.hasNext();) {
        d = (DayOfWeekComponent)i.next();
        if ((dc != d) && d.isDaySelected(day)) d.clearDay(day);
    }
    }


    /**
     * Add another component to this group.
     * Days selected in the new component that are already selected by a
     * member of this group are cleared in the new component.
     *
     * @param dc
     *
     */
    public void add(DayOfWeekComponent dc) {
    // Null and components already present (by equals) are ignored, so a component is never added
    // twice.
    if ((dc == null) || days.contains(dc))
        return;
    // On conflict the newcomer yields: its days are cleared, not those of existing members.
    int[] ds = dc.getSelectedDays();
    DayOfWeekComponent d;
    for (Iterator i = days.iterator(); i.hasNext();) {
        d = (DayOfWeekComponent)i.next();
        for (int j = 0; j < ds.length; ++j) {
        int day = ds[j];
        if (d.isDaySelected(day))
            dc.clearDay(day);
        }
    }
    // The conflicts are cleared before dc joins the list and is told its group.
    days.add(dc);
    dc.setGroup(this);
    }


    /**
     * Remove a component from this group.
     * If the specified component is not a member of this group, this method
     * does nothing. Otherwise, its group is set to <code>null</code>.
     *
     * @param dc
     *
     */
    public void remove(DayOfWeekComponent dc) {
    // Removal uses equals. Only an actual member has its group reset.
    if (days.remove(dc))
        dc.setGroup(null);
    }


    /**
     * Returns an iterator over the components of this group.
     *
     * @return
     */
    public Iterator iterator() {
    // The wrapper reads the live list, so changing membership while iterating is unsupported.
    return new SerializableIterator(days.iterator());
    }


    /**
     * Returns the number of components in this group.
     *
     * @return
     */
    public int getComponentCount() {
    return days.size();
    }
	
}
