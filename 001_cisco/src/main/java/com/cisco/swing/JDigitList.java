/*
 * Wraps a combo box that holds at most one keypad digit or a "None" entry, and implements the same
 * DigitComponent contract as the keypad. The constructor fills the combo from a digit string and
 * always includes exactly one "None" entry. It then selects a default index, where -1 means
 * "None". A listener on the combo reports real digit selections to an attached DigitGroup and
 * re-fires combo events from this panel unless `updating` is set. Chars map to indices through
 * digitToIndex, indices map back to text through JDigitKeypad.DIGITS, and the getters read the
 * first char of the selected item.
 */
package com.cisco.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * A digit list.
 */
public class JDigitList extends JPanel implements DigitComponent, ItemSelectable {

    // widgets
    //--------------------------------------------------------------------------
    public static final Dimension PREFERRED = new Dimension(100, 24);
    public static final String NONE = "None";

    /**
     * Digit to index.
     *
     * @param digit the digit
     *
     * @return the int
     */
    public static int digitToIndex(char digit) {
        // Same mapping as JDigitKeypad.digitToIndex, plus 'N' or 'n' giving -1, the index that
        // selects "None".
        if (digit >= '0' && digit <= '9') {
            return digit - '0';
        }
        else if (digit == '*') {
            return 10;
        }
        else if (digit == '#') {
            return 11;
        }
        else if (digit >= 'A' && digit <= 'D') {
            return (digit - 'A') + 12;
        }
        else if (digit >= 'a' && digit <= 'd') {
            return (digit - 'a') + 12;
        }
        else if (digit == 'N' || digit == 'n') {
            return -1;
        }
        throw new IllegalArgumentException("invalid digit: "+ digit);
    }

    /**
     * Field initializers run after the JPanel constructor, so overrides called from that
     * constructor see combo as null.
     */
    private final JComboBox combo = new JComboBox();

    // data members
    //--------------------------------------------------------------------------
    private int defaultValue;
    private boolean enabled = true;
    private Dimension preferredSize = null;
    /**
     * True until setValue finishes in the constructor, so building the list fires nothing to this
     * panel's listeners.
     */
    private boolean updating = true;
    private DigitGroup group = null;

    public JDigitList() {
        this((String) null, -1);
    }

    public JDigitList(String list) {
        this(list, -1);
    }

    public JDigitList(char digit) {
        // Overload resolution picks the (String, char) constructor for a char, so the digit goes
        // through digitToIndex instead of being used as a raw index.
        this((String) null, digit);
    }

    /**
     * Instantiates a new digit combo.
     */
    public JDigitList(String list, char digit) {
        this(list, digitToIndex(digit));
    }

    /**
     * Instantiates a new digit combo.
     */
    private JDigitList(String list, int index) {
        super(new BorderLayout());
        this.defaultValue = index;

        // set some properties
        setFont(JDigitKeypad.FONT);

        // widgets
        add(combo);
        combo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                String s = (String) e.getItem();
                // "None" starts with 'N', so that entry is reported as 'N'.
                char c = s.charAt(0);

                // Selecting "None" is never passed to the group; deselection events, which the
                // combo also sends when the choice changes, are passed to this panel's listeners
                // but not to the group.
                if (e.getStateChange() == ItemEvent.SELECTED && group != null && !s.equals(NONE)) {
                    group.setSelected(JDigitList.this, c);
                }

                if (!updating) {
                    fireItemStateChanged(new ItemEvent(JDigitList.this, e.getID(), c, e.getStateChange()));
                }
            }
        });

        if (list == null) {
            // Default entries: all sixteen keypad digits in index order.
            list = "0123456789*#ABCD";
        }
        else {
            list = list.toUpperCase();
        }

        boolean none = false;
        // Chars that are neither 'N' nor a keypad digit are dropped. An 'N' places "None" at that
        // position, so "N12" gives None, 1, 2, while "12" gives 1, 2, None.
        for (int i = 0; i < list.length(); i++) {
            char c = list.charAt(i);
            if (c == 'N') {
                combo.addItem(NONE);
                none = true;
            }
            else if ("0123456789*#ABCD".indexOf(c) != -1) {
                combo.addItem(String.valueOf(c));
            }
        }
        if (!none) {
            combo.addItem(NONE);
        }

        combo.setToolTipText("Select a digit");

        // Runs inside the `updating` guard, so the initial selection reaches the group but not
        // this panel's listeners.
        setValue(index);
    }

    /**
     * Sets the value.
     *
     * @param index the new value
     */
    private void setValue(int index) {
        try {
            updating = true;
            if (index == -1) {
                combo.setSelectedItem(NONE);
            }
            else {
                // Turns the index back into the item text. For example, index 11 becomes "#".
                combo.setSelectedItem(String.valueOf(JDigitKeypad.DIGITS[index]));
            }
        }
        finally {
            updating = false;
        }
    }

    /**
     * Fire item state changed.
     *
     * @param e the e
     */
    protected void fireItemStateChanged(ItemEvent e) {
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i]==ItemListener.class) {
                ((ItemListener)listeners[i + 1]).itemStateChanged(e);
            }
        }
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public void setEnabled(boolean b) {
        boolean oldEnabled = enabled;
        // Nothing happens unless the flag actually changes; the combo, not the panel, is enabled
        // or disabled.
        if (oldEnabled != b) {
            this.enabled = b;
            combo.setEnabled(b);
            if (oldEnabled != b) {
                firePropertyChange("enabled", oldEnabled, b);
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
            // Without an explicit size this is a fixed 100 x 24, not a layout-computed size.
            return PREFERRED;
        }
    }

    @Override
    public void setForeground(Color c) {
        super.setForeground(c);
        if (combo != null) {
            combo.setForeground(c);
        }
    }

    @Override
    public void setBackground(Color c) {
        super.setBackground(c);
        if (combo != null) {
            combo.setBackground(c);
        }
    }

    @Override
    public void setFont(Font f) {
        super.setFont(f);
        if (combo != null) {
            combo.setFont(f);
        }
    }

    /**
     * Sets the value.
     *
     * @param digit the new value
     */
    public void setValue(char digit) {
        setValue(digitToIndex(digit));
    }

    /**
     * Gets the value.
     *
     * @return the value
     */
    public char getValue() {
        // Returns 'N' when "None" is selected.
        return ((String) combo.getSelectedItem()).charAt(0);
    }

    /*
     * @see com.cisco.swing.DigitComponent#getSelectedDigits()
     */
    @Override
    public String getSelectedDigits() {
        String s = ((String) combo.getSelectedItem());
        // "None" maps to an empty string; otherwise the item is the single digit character.
        if (s.equals(NONE)) {
            return "";
        }
        else {
            return s;
        }
    }

    /*
     * @see com.cisco.swing.DigitComponent#isDigitSelected(char)
     */
    @Override
    public boolean isDigitSelected(char digit) {
        // Exact char comparison: 'a' does not match "A", and 'N' matches when "None" is selected.
        return getValue() == digit;
    }

    /*
     * @see com.cisco.swing.DigitComponent#clearDigit(char)
     */
    @Override
    public void clearDigit(char digit) {
        if (isDigitSelected(digit)) {
            // Switches to "None" only if that digit is the current choice, without notifying the
            // group or this panel's listeners.
            setValue(-1);
        }
    }

    /**
     * Sets the group.
     *
     * @param group the new group
     */
    @Override
    public void setGroup(DigitGroup group) {
        DigitGroup old = this.group;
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
        // Restores the constructor's default index without firing events to this panel's
        // listeners.
        setValue(defaultValue);
    }

    // -------------------------------------------------------------------------
    // implement ItemSelectable

    /*
     * @see java.awt.ItemSelectable#getSelectedObjects()
     */
    public Object[] getSelectedObjects() {
        // Always one element, the Character 'N' when "None" is selected.
        return new Object[] {getValue()};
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
