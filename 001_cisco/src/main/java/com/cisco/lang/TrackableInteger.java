package com.cisco.lang;

import java.io.Serializable;

/**
 * An integer item which tracks if its value has been modified.  If the
 * single-argument constructor is used, <i>modified</i> will be initialized
 * to true.
 */
public final class TrackableInteger extends Number
        implements Trackable, Serializable, Cloneable {

    private TrackableInteger() { }

    private int obj;
    private boolean modified;

    public TrackableInteger(int obj) {
        this(obj, true);
    }

    public TrackableInteger(int obj, boolean modified) {
      this.obj = obj;
      this.modified = modified;
    }

    /**
     * modified is set only when the new value differs, and it is never cleared here.
     */
    public int setValue(int obj) {
        int old = this.obj;
        if (old != obj) {
            this.modified = true;
        }
        this.obj = obj;
        return old;
    }

    public int getValue() {
        return obj;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public int intValue() {
        // Also the hash code, which matches Integer.hashCode for the same value.
        return obj;
    }

    public long longValue() {
        return obj;
    }

    public float floatValue() {
        return obj;
    }

    public double doubleValue() {
        return obj;
    }

    /**
     * Returns the int value of this object.
     */
    public int hashCode() {
        return obj;
    }

    /**
     * Delegates to the obj or returns false if the parameter is not a Number
     */
    public boolean equals(Object obj) {
        if (obj instanceof TrackableObject) {
            obj = ((TrackableObject) obj).getObject();
        }
        if (obj instanceof Number) {
          // The argument is narrowed through intValue, so Double 2.9 and Long 4294967298L both
          // count as equal to 2.
          return this.obj == ((Number) obj).intValue();
        }
        return false;
    }

    /**
     * Returns a copy of this object. The new object's value will be the
     * same as the original object, and the modifed value on the new
     * object will be <b>true</b>.
     */
    public Object clone() throws CloneNotSupportedException {
        TrackableInteger ti = (TrackableInteger) super.clone();
        ti.obj = this.obj;
        // The clone starts modified regardless of the source.
        ti.modified = true;
        return ti;
    }

    /**
     * Returns a String representation of this item:
     * <br> &nbsp; value + "<" + modified + ">"
     */
    public String toString() {
        return String.valueOf(obj) + "<" + modified + ">";
    }

}
