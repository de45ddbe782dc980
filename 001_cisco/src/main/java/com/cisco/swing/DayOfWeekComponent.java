package com.cisco.swing;

/**
 * A day is an index into DAYS, 0 for Sunday to 6 for Saturday. A DayOfWeekGroup calls setGroup on
 * add and passes null on remove.
 */
public interface DayOfWeekComponent {
    public static final String[] DAYS = new String[] {
        "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday",
    };
    public abstract int[] getSelectedDays();
    public abstract boolean isDaySelected(int day);
    public abstract void clearDay(int day);
    public abstract void setGroup(DayOfWeekGroup group);
}
