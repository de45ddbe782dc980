/*
 * Contract a DigitGroup uses to read, test and clear a member's selected digits.
 */
package com.cisco.swing;

public interface DigitComponent {
	public abstract String getSelectedDigits();
    public abstract boolean isDigitSelected(char digit);
    public abstract void clearDigit(char digit);
    public abstract void setGroup(DigitGroup group);
}
