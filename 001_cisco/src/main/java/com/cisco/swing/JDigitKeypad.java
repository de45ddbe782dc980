/*
 * Lays out sixteen toggle buttons as a telephone-style keypad, '0'–'9', '*', '#' and 'A'–'D', and
 * treats them as one multi-select digit control. A digit is either a char or its index in DIGITS,
 * and digitToIndex converts a char to its index. A shared ItemListener restyles a button when it
 * changes: selected buttons use selectedForeground and a bold font. The listener also reports new
 * selections to an attached DigitGroup and re-fires changes as ItemEvents from the keypad only
 * while `updating` is clear. Setters raise `updating` for their duration. Hiding the 'A'–'D'
 * column through setMilitaryEnabled makes the getters treat those buttons as unselected.
 */
package com.cisco.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

/**
 * A digit keypad.
 */
public class JDigitKeypad extends JPanel implements DigitComponent, ItemSelectable {

    // widgets
    //--------------------------------------------------------------------------
    public static final Font FONT = new Font("Dialog", Font.PLAIN, 12);
    /**
     * The order fixes each digit's index: '0'–'9' are 0–9, '*' is 10, '#' is 11 and 'A'–'D' are
     * 12–15.
     */
    public static final char[] DIGITS = new char[] {
        '0', '1', '2', '3',
        '4', '5', '6', '7',
        '8', '9', '*', '#',
        'A', 'B', 'C', 'D',
    };
    public static final int DIGITS_LENGTH = DIGITS.length;

    /**
     * Grid cell per DIGITS index. '1', '2', '3', 'A' fill row 0 and '4'–'6', 'B' fill row 1.
     * '7'–'9', 'C' fill row 2, and '*', '0', '#', 'D' fill row 3.
     */
    private static final int[] DIGITS_X = {1, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 2, 3, 3, 3, 3};
    private static final int[] DIGITS_Y = {3, 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 0, 1, 2, 3};
    private final JToggleButton[] digits;

    // data members
    //--------------------------------------------------------------------------
    private boolean[] defaultValue = new boolean[DIGITS_LENGTH];
    private boolean enabled = true;
    private Dimension preferredSize = null;
    private Color foreground = null;
    /**
     * Colour of selected buttons; setSelectedForeground replaces null with red, so this is never
     * null.
     */
    private Color selectedForeground = Color.RED;
    /**
     * Bold form of the panel font, set by setFont; the constructor sets it before any button can
     * be selected.
     */
    private Font selectedFont = null;
    /**
     * True during construction and inside the setters, which suppresses events to the keypad's own
     * listeners.
     */
    private boolean updating = true;
    private DigitGroup group = null;

    /**
     * Gets the index.
     *
     * @param digit the digit
     *
     * @return the index
     */
    public static int digitToIndex(char digit) {
        // Letters are case-insensitive, so 'c' and 'C' both give 14; any char outside the keypad
        // throws.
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
        throw new IllegalArgumentException("invalid digit: "+ digit);
    }

    /**
     * To boolean.
     *
     * @param b the b
     *
     * @return the boolean[]
     */
    private static boolean[] toBoolean(String b) {
        // Membership test on the upper-cased string. For example, "1a#" marks indices 1, 11 and 12
        // and ignores any other character.
        b = b.toUpperCase();
        boolean[] bb = new boolean[DIGITS_LENGTH];
        for (int i = 0; i < DIGITS_LENGTH; i++) {
            bb[i] = b.indexOf(DIGITS[i]) != -1;
        }
        return bb;
    }

    /**
     * Instantiates a new digit pad.
     */
    public JDigitKeypad() {
        this((boolean[]) null);
    }

    public JDigitKeypad(String b) {
        this(toBoolean(b));
    }

    /**
     * Instantiates a new digit pad.
     *
     * @param b the b
     */
    public JDigitKeypad(boolean[] b) {
        GridBagConstraints c = new GridBagConstraints();
        GridBagLayout gridbag = new GridBagLayout();
        setLayout(gridbag);

        // Equal weights and BOTH fill make every button share extra space evenly.
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(5, 5, 5, 5);

        ItemListener l = new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                JToggleButton b = (JToggleButton) e.getItem();
                // A button's text is its single digit character, so the first char identifies the
                // digit.
                char c = b.getText().charAt(0);

                if (e.getStateChange() == ItemEvent.SELECTED) {
                    b.setForeground(selectedForeground);
                    b.setFont(selectedFont);
                    if (group != null) {
                        group.setSelected(JDigitKeypad.this, c);
                    }
                }
                else {
                    if (foreground != null) {
                        b.setForeground(foreground);
                    }
                    else {
                        // Without an explicit foreground the button goes back to the look-and-feel
                        // default instead of keeping the selected colour.
                        b.setForeground(UIManager.getColor("ToggleButton.foreground"));
                    }
                    // Reverts to the panel font, undoing the bold selected font.
                    b.setFont(JDigitKeypad.super.getFont());
                }

                updateToolTipText(b);

                if (!updating) {
                    // The event item is the digit char, autoboxed to a Character.
                    fireItemStateChanged(new ItemEvent(JDigitKeypad.this, ItemEvent.ITEM_STATE_CHANGED, c, e.getStateChange()));
                }
            }
        };

        // widgets
        digits = new JToggleButton[DIGITS_LENGTH];

        for (int i = 0; i < DIGITS_LENGTH; i++) {
            digits[i] = new JToggleButton(String.valueOf(DIGITS[i]));
            digits[i].addItemListener(l);
            updateToolTipText(digits[i]);

            c.gridx = DIGITS_X[i];
            c.gridy = DIGITS_Y[i];

            // Top and left margins appear only on the first row and column, so neighbouring
            // buttons are 5 pixels apart rather than 10. For example, '5' at (1,1) gets insets (0,
            // 0, 5, 5).
            c.insets = new Insets(((c.gridy == 0) ? 5 : 0), ((c.gridx == 0) ? 5 : 0), 5, 5);

            gridbag.setConstraints(digits[i], c);
            add(digits[i]);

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
     * Tooltip depends on both enabled and selected state; a disabled button gets none.
     */
    private void updateToolTipText(JToggleButton b) {
        if (b.isEnabled()) {
            if (b.isSelected()) {
                b.setToolTipText("Click to unselect this digit");
            }
            else {
                b.setToolTipText("Click to select this digit");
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
        // Listener pairs are walked from the end in steps of two, so the newest ItemListener is
        // called first.
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i]==ItemListener.class) {
                ((ItemListener)listeners[i + 1]).itemStateChanged(e);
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
        // The JPanel constructor can already call this override, before digits exists; the null
        // check covers that call.
        if (digits != null) {
            for (int i = 0; i < DIGITS_LENGTH; i++) {
                // skip selected digits
                if (digits[i].isSelected()) {
                    continue;
                }
                digits[i].setForeground(c);
            }
        }
    }

    /**
     * Sets the selected foreground.
     *
     * @param c the new selected foreground
     */
    public void setSelectedForeground(Color c) {
        Color oldColor = selectedForeground;
        // oldColor is never null, so equals is safe. A null argument stores red, but the event
        // still reports the null that was passed.
        if (!oldColor.equals(c)) {
            if (c != null) {
                this.selectedForeground = c;
            }
            else {
                this.selectedForeground = Color.RED;
            }
            for (int i = 0; i < DIGITS_LENGTH; i++) {
                // change only selected digits
                if (digits[i].isSelected()) {
                    digits[i].setForeground(selectedForeground);
                }
            }
            firePropertyChange("selectedForeground", oldColor, c);
        }
    }

    /**
     * Gets the selected foreground.
     *
     * @return the selected foreground
     */
    public Color getSelectedForeground() {
        return selectedForeground;
    }

    @Override
    public void setBackground(Color c) {
        super.setBackground(c);
        if (digits != null) {
            for (int i = 0; i < DIGITS_LENGTH; i++) {
                digits[i].setBackground(c);
            }
        }
    }

    @Override
    public void setFont(Font f) {
        super.setFont(f);
        // Recomputes the bold variant every time, so a later font change also changes how selected
        // digits look.
        selectedFont = f.deriveFont(Font.BOLD);
        if (digits != null) {
            for (int i = 0; i < DIGITS_LENGTH; i++) {
                // selected digits get the bold font
                if (digits[i].isSelected()) {
                    digits[i].setFont(selectedFont);
                }
                else {
                    digits[i].setFont(f);
                }
            }
        }
    }

    /**
     * Sets the values.
     *
     * @param b the new values
     */
    public void setValues(boolean[] b) {
        try {
            updating = true;
            for (int i = 0; i < DIGITS_LENGTH; i++) {
                // Missing entries, or all entries when b is null, become unselected.
                if (b != null && b.length > i) {
                    digits[i].setSelected(b[i]);
                }
                else {
                    digits[i].setSelected(false);
                }
                updateToolTipText(digits[i]);
            }
        }
        finally {
            updating = false;
        }
    }

    /**
     * Sets the value.
     *
     * @param b the new value
     */
    public void setValue(String b) {
        try {
            updating = true;
            // Upper-casing makes "ab" select 'A' and 'B'; characters that are not keypad digits
            // are ignored, and every digit not in the string is deselected.
            b = b.toUpperCase();
            for (int i = 0; i < DIGITS_LENGTH; i++) {
                digits[i].setSelected(b.indexOf(DIGITS[i]) != -1);
                updateToolTipText(digits[i]);
            }
        }
        finally {
            updating = false;
        }
    }

    /**
     * Sets the value.
     *
     * @param digit the digit
     * @param b     the b
     */
    public void setValue(char digit, boolean b) {
        setValue(digitToIndex(digit), b);
    }

    /**
     * Sets the value.
     *
     * @param index the index
     * @param b     the b
     */
    public void setValue(int index, boolean b) {
        // The index is not range-checked; only 0–15 reach a button.
        try {
            updating = true;
            digits[index].setSelected(b);
            updateToolTipText(digits[index]);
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
        boolean[] b = new boolean[DIGITS_LENGTH];
        for (int i = 0; i < DIGITS_LENGTH; i++) {
            // Hidden buttons, such as 'A'–'D' with military off, report false even if still
            // toggled on.
            b[i] = digits[i].isVisible() && digits[i].isSelected();
        }
        return b;
    }

    /**
     * Gets the value.
     *
     * @return the value
     */
    public String getValue() {
        StringBuffer buf = new StringBuffer();
        // The result follows DIGITS order, not the order of clicks. For example, selecting '#' and
        // then '1' yields "1#".
        for(int i = 0; i < DIGITS_LENGTH; i++) {
            if (digits[i].isVisible() && digits[i].isSelected()) {
                buf.append(DIGITS[i]);
            }
        }
        return buf.toString();
    }

    /*
     * @see com.cisco.swing.DigitComponent#getSelectedDigits()
     */
    @Override
    public String getSelectedDigits() {
        return getValue();
    }

    /*
     * @see com.cisco.swing.DigitComponent#isDigitSelected(char)
     */
    @Override
    public boolean isDigitSelected(char digit) {
        return getValue(digit);
    }

    /**
     * Gets the value.
     *
     * @param digit the digit
     *
     * @return the value
     */
    public boolean getValue(char digit) {
        // Letters are accepted in either case through digitToIndex, and non-keypad chars throw.
        return getValue(digitToIndex(digit));
    }

    public boolean getValue(int index) {
        // some digits can be not visible (e.g. when military disabled)
        return digits[index].isVisible() && digits[index].isSelected();
    }

    /*
     * @see com.cisco.swing.DigitComponent#clearDigit(char)
     */
    @Override
    public void clearDigit(char digit) {
        setValue(digit, false);
    }

    /**
     * Sets the group.
     *
     * @param group the new group
     */
    @Override
    public void setGroup(DigitGroup group) {
        // When an old group exists, this.group is null while old.remove and group.add run; the new
        // group is stored only after add returns.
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
        // Restores the constructor defaults without notifying the keypad's listeners.
        setValues(defaultValue);
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public void setEnabled(boolean b) {
        boolean oldEnabled = enabled;
        // Every button is updated even when the flag is unchanged; the property change fires only
        // on an actual change.
        for (int i = 0; i < DIGITS_LENGTH; i++) {
            digits[i].setEnabled(b);
            updateToolTipText(digits[i]);
        }
        if (oldEnabled != b) {
            this.enabled = b;
            firePropertyChange("enabled", oldEnabled, b);
        }
    }

    /**
     * Sets the enabled.
     *
     * @param digit the digit
     * @param b     the b
     */
    public void setEnabled(char digit, boolean b) {
        setEnabled(digitToIndex(digit), b);
    }

    /**
     * Sets the enabled.
     *
     * @param index the index
     * @param b     the b
     */
    public void setEnabled(int index, boolean b) {
        // Affects one button only; isEnabled() still reports the keypad flag.
        digits[index].setEnabled(b);
        updateToolTipText(digits[index]);
    }

    /**
     * Sets the military enabled.
     *
     * @param b the new military enabled
     */
    public void setMilitaryEnabled(boolean b) {
        // 'A'–'D' are the last four indices, so the loop runs from 12 to the end. The visibility
        // of 'A' stands for the current state of the whole column.
        int i = digitToIndex('A');
        boolean oldEnabled = digits[i].isVisible();
        if (oldEnabled != b) {
            while (i < DIGITS_LENGTH) {
                // Hiding keeps each button's selected state, so turning the column back on
                // restores earlier selections in the getters.
                digits[i].setVisible(b);
                i++;
            }
            firePropertyChange("militaryEnabled", oldEnabled, b);
        }
    }

    /**
     * Checks if is military enabled.
     *
     * @return true, if is military enabled
     */
    public boolean isMilitaryEnabled() {
        // Reads the same visibility that setMilitaryEnabled sets on 'A'.
        return digits[digitToIndex('A')].isVisible();
    }

    // -------------------------------------------------------------------------
    // implement ItemSelectable

    /*
     * @see java.awt.ItemSelectable#getSelectedObjects()
     */
    public Object[] getSelectedObjects() {
        // Built from getValue(), so hidden digits are excluded and the Character objects are in
        // DIGITS order.
        String digits = getValue();
        Object[] o = new Object[digits.length()];
        for (int i = 0; i < digits.length(); i++) {
            o[i] = digits.charAt(i);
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
