package com.cisco.swing;

import com.cisco.util.SerializableIterator;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A group of digit components in which each digit can be selected
 * by only one component.
 *
 */

public class DigitGroup
{

    /**
     * The list of digit components.
     */
    private final List digits = new LinkedList();


    /**
     * Called by a member after selecting a digit. The digit is cleared in every other member
     * (compared by identity), so one holder at most.
     */
    void setSelected(DigitComponent dc, char digit) {
    DigitComponent d;
    for (Iterator i = digits.iterator(); i.hasNext();) {
        d = (DigitComponent)i.next();
        if ((dc != d) && d.isDigitSelected(digit)) d.clearDigit(digit);
    }
    }


    /**
     * Add another component to this group.
     * Digits selected in the new component that are already selected by a
     * member of this group are cleared in the new component.
     *
     * @param dc
     *
     */
    public void add(DigitComponent dc) {
    // Null and already-present components (by equals) are ignored.
    if ((dc == null) || digits.contains(dc))
        return;
    // Each char is checked separately; for example, "135" checks '1', '3' and '5'. The newcomer
    // loses any digit another member already holds.
    String ds = dc.getSelectedDigits();
    DigitComponent d;
    for (Iterator i = digits.iterator(); i.hasNext();) {
        d = (DigitComponent)i.next();
        for (int j = 0; j < ds.length(); ++j) {
        char digit = ds.charAt(j);
        if (d.isDigitSelected(digit))
            dc.clearDigit(digit);
        }
    }
    // Conflicts are cleared before dc is listed and given its group.
    digits.add(dc);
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
    public void remove(DigitComponent dc) {
    if (digits.remove(dc))
        dc.setGroup(null);
    }


    /**
     * Returns an iterator over the components of this group.
     *
     * @return
     */
    public Iterator iterator() {
    return new SerializableIterator(digits.iterator());
    }


    /**
     * Returns the number of components in this group.
     *
     * @return
     */
    public int getComponentCount() {
    return digits.size();
    }
	
}
