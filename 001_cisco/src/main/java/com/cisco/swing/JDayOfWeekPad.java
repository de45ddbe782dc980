/*
 * Presents one check box per entry of DAYS in a single-column grid and treats the pad as one
 * multi-select day-of-week control. Each box's ItemListener finds the box's index, tells an
 * attached DayOfWeekGroup when a day becomes selected, and refreshes that box's tooltip. It
 * re-fires the change as an ItemEvent from the pad only when the `updating` flag is clear. Every
 * setter that changes selection from code raises `updating` for its duration, so only user clicks
 * reach the pad's own listeners. The getters treat a hidden box as unselected.
 */
package com.cisco.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * A day of week pad.
 */
public class JDayOfWeekPad extends JPanel implements DayOfWeekComponent, ItemSelectable {

    // widgets
    //--------------------------------------------------------------------------
    public static final Font FONT = new Font("Dialog", Font.PLAIN, 12);
    /**
     * One check box per entry of DAYS, in the same order; a day's number is its index here.
     */
    private final JCheckBox[] days;

    // data members
    //--------------------------------------------------------------------------
    private boolean[] defaultValue = new boolean[DAYS.length];
    /**
     * Backs isEnabled(); kept separately from the JPanel enabled state, which setEnabled never
     * changes.
     */
    private boolean enabled = true;
    /**
     * When non-null, getPreferredSize returns this instead of the layout's computed size.
     */
    private Dimension preferredSize = null;
    private Color foreground = null;
    /**
     * Starts true so that the constructor's clear() fires no event to listeners; the constructor
     * clears it as its last step.
     */
    private boolean updating = true;
    private DayOfWeekGroup group = null;

    /**
     * Instantiates a new day of week pad.
     */
    public JDayOfWeekPad() {
        this((boolean[]) null);
    }

    /**
     * Instantiates a new day of week pad.
     *
     * @param b the b
     */
    public JDayOfWeekPad(boolean[] b) {
        // One row per day and one column, with 5-pixel gaps, so the boxes stack vertically.
        super(new GridLayout(DAYS.length, 1, 5, 5));

        ItemListener l = new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                JCheckBox b = (JCheckBox) e.getItem();

                // Finds the day by identity, so the index matches the box's position in days.
                int day = -1;
                for (int i = 0; i < days.length; i++) {
                    if (b == days[i]) {
                        day = i;
                        break;
                    }
                }

                // Only a selection is reported to the group. The group call runs even while
                // `updating` is set, so selections made from code still reach the group.
                if (e.getStateChange() == ItemEvent.SELECTED && group != null) {
                    group.setSelected(JDayOfWeekPad.this, day);
                }

                updateToolTipText(b);

                if (!updating) {
                    fireItemStateChanged(new ItemEvent(JDayOfWeekPad.this, ItemEvent.ITEM_STATE_CHANGED, day, e.getStateChange()));
                }
            }
        };

        // widgets
        days = new JCheckBox[DAYS.length];

        // Defaults are copied one by one. For example, b = {true, false} makes day 0 the only
        // default and leaves every later day false.
        for (int i = 0; i < days.length; i++) {
            days[i] = new JCheckBox(DAYS[i]);
            days[i].addItemListener(l);
            updateToolTipText(days[i]);
            add(days[i]);
            if (b != null && b.length > i) {
                defaultValue[i] = b[i];
            }
            else {
                defaultValue[i] = false;
            }
        }

        // set some properties
        setFont(FONT);
        setBorder(UIManager.getBorder("ComboBox.border"));

        // Applies the defaults while `updating` is still true, so no listener is notified.
        clear();

        updating = false;
    }

    /**
     * Tooltip depends on both enabled and selected state, so callers refresh it after changing
     * either; a disabled box gets no tooltip.
     */
    private void updateToolTipText(JCheckBox b) {
        if (b.isEnabled()) {
            if (b.isSelected()) {
                b.setToolTipText("Click to unselect this day");
            }
            else {
                b.setToolTipText("Click to select this day");
            }
        }
        else {
            b.setToolTipText(null);
        }
    }

    /**
     * Fire item state changed.
     *
     * @param e the e
     */
    protected void fireItemStateChanged(ItemEvent e) {
        // EventListenerList stores (class, listener) pairs, so the loop steps by two from the end;
        // the most recently added listener is notified first.
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ItemListener.class) {
                ((ItemListener) listeners[i + 1]).itemStateChanged(e);
            }
        }
    }

    @Override
    public void setPreferredSize(Dimension size) {
        preferredSize = size;
        super.setPreferredSize(size);
    }

    @Override
    public Dimension getPreferredSize() {
        if (preferredSize != null) {
            return preferredSize;
        }
        else {
            return super.getPreferredSize();
        }
    }

    @Override
    public void setForeground(Color c) {
        this.foreground = c;
        super.setForeground(c);
        // The JPanel constructor can already call this override, before days is assigned; the null
        // check covers that call.
        if (days != null) {
            for (int i = 0; i < days.length; i++) {
                days[i].setForeground(c);
            }
        }
    }

    @Override
    public void setBackground(Color c) {
        super.setBackground(c);
        if (days != null) {
            for (int i = 0; i < days.length; i++) {
                days[i].setBackground(c);
            }
        }
    }

    @Override
    public void setFont(Font f) {
        super.setFont(f);
        if (days != null) {
            for (int i = 0; i < days.length; i++) {
                days[i].setFont(f);
            }
        }
    }

    /**
     *  Sets the values.
     *
     * @param b the new values
     */
    public void setValues(boolean[] b) {
        try {
            updating = true;
            // Entries missing from b, or all entries when b is null, become unselected rather than
            // left as they were.
            for (int i = 0; i < days.length; i++) {
                if (b != null && b.length > i) {
                    days[i].setSelected(b[i]);
                }
                else {
                    days[i].setSelected(false);
                }
                updateToolTipText(days[i]);
            }
        }
        finally {
            updating = false;
        }
    }

    /**
     *  Sets the value.
     *
     * @param b the new value
     */
    public void setValue(int[] b) {
        try {
            updating = true;
            // Clears every box first, so the result is exactly the listed days.
            for (int i = 0; i < days.length; i++) {
                days[i].setSelected(false);
                updateToolTipText(days[i]);
            }
            if (b != null) {
                for (int i = 0; i < b.length; i++) {
                    // Indices outside 0..days.length-1 are skipped and repeats have no extra
                    // effect. For example, {1, 3, 99} selects days 1 and 3.
                    if (b[i] >= 0 && b[i] < days.length) {
                        days[b[i]].setSelected(true);
                        updateToolTipText(days[b[i]]);
                    }
                }
            }
        }
        finally {
            updating = false;
        }
    }

    /**
     * Sets the value.
     *
     * @param day the day
     * @param b   the b
     */
    public void setValue(int day, boolean b) {
        // Days are checked against 0..6 here, not against days.length.
        if (day < 0 || day > 6) { throw new IllegalArgumentException("invalid day: "+ day); }
        try {
            updating = true;
            days[day].setSelected(b);
            updateToolTipText(days[day]);
        }
        finally {
            updating = false;
        }
    }

    /**
     * Gets the values.
     *
     * @return the values
     */
    public boolean[] getValues() {
        boolean[] b = new boolean[days.length];
        for (int i = 0; i < b.length; i++) {
            // A hidden box reports false even if it is checked.
            b[i] = days[i].isVisible() && days[i].isSelected();
        }
        return b;
    }

    /*
     * @see com.cisco.swing.DayOfWeekComponent#getSelectedDays()
     */
    @Override
    public int[] getSelectedDays() {
        return getValue();
    }

    /*
     * @see com.cisco.swing.DayOfWeekComponent#isDaySelected(int)
     */
    @Override
    public boolean isDaySelected(int day) {
        return getValue(day);
    }

    /**
     * Gets the value.
     *
     * @return the value
     */
    public int[] getValue() {
        // Two passes: count the visible, checked days, then fill an array of exactly that size
        // with their indices in ascending order.
        int num = 0;
        for (int i = 0; i < days.length; i++) {
            if (days[i].isVisible() && days[i].isSelected()) {
                num++;
            }
        }

        int[] o = new int[num];
        int j = 0;
        for (int i = 0; i < days.length; i++) {
            if (days[i].isVisible() && days[i].isSelected()) {
                o[j++] = i;
            }
        }

        return o;
    }

    /**
     * Gets the value.
     *
     * @param day the day
     *
     * @return the value
     */
    public boolean getValue(int day) {
        if (day < 0 || day > 6) { throw new IllegalArgumentException("invalid day: "+ day); }
        // Visibility counts as well, matching getValues and getValue().
        return days[day].isVisible() && days[day].isSelected();
    }

    /*
     * @see com.cisco.swing.DayOfWeekComponent#clearDay(int)
     */
    @Override
    public void clearDay(int day) {
        // Goes through setValue, so the pad's listeners get no event, but the ItemListener still
        // refreshes the tooltip.
        setValue(day, false);
    }

    /**
     * Sets the group.
     *
     * @param group the new group
     */
    @Override
    public void setGroup(DayOfWeekGroup group) {
        // When an old group exists, this.group is null while old.remove and group.add run; the new
        // group is stored only after add returns.
        DayOfWeekGroup old = this.group;
        if (old != null) {
            this.group = null;
            old.remove(this);
        }
        if (group != null) {
            group.add(this);
        }
        this.group = group;
    }

    /**
     * Clear.
     */
    public void clear() {
        // Restores the constructor defaults without notifying the pad's listeners.
        setValues(defaultValue);
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public void setEnabled(boolean b) {
        boolean oldEnabled = enabled;
        // Every box is updated even when the flag is unchanged; the property change fires only on
        // an actual change.
        for (int i = 0; i < days.length; i++) {
            days[i].setEnabled(b);
            updateToolTipText(days[i]);
        }
        if (oldEnabled != b) {
            this.enabled = b;
            firePropertyChange("enabled", oldEnabled, b);
        }
    }

    /**
     * Sets the enabled.
     *
     * @param day the day
     * @param b   the b
     */
    public void setEnabled(int day, boolean b) {
        // Only this one box changes; the pad's enabled flag and isEnabled() stay as they are.
        if (day < 0 || day > 6) { throw new IllegalArgumentException("invalid day: "+ day); }
        days[day].setEnabled(b);
        updateToolTipText(days[day]);
    }

    // -------------------------------------------------------------------------
    // implement ItemSelectable

    /*
     * @see java.awt.ItemSelectable#getSelectedObjects()
     */
    public Object[] getSelectedObjects() {
        // Same two-pass count as getValue(), but the indices are autoboxed to Integer objects.
        int num = 0;
        for (int i = 0; i < days.length; i++) {
            if (days[i].isVisible() && days[i].isSelected()) {
                num++;
            }
        }

        Object[] o = new Object[num];
        int j = 0;
        for (int i = 0; i < days.length; i++) {
            if (days[i].isVisible() && days[i].isSelected()) {
                o[j++] = i;
            }
        }

        return o;
    }

    /*
     * @see java.awt.ItemSelectable#addItemListener(java.awt.event.ItemListener)
     */
    public void addItemListener(ItemListener l) {
        listenerList.add(ItemListener.class, l);
    }

    /*
     * @see java.awt.ItemSelectable#removeItemListener(java.awt.event.ItemListener)
     */
    public void removeItemListener(ItemListener l) {
        listenerList.remove(ItemListener.class, l);
    }
}
