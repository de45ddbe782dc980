package com.cisco.lang;

import java.io.Serializable;

/**
 * A float item which tracks if its value has been modified.  If the
 * single-argument constructor is used, <i>modified</i> will be initialized
 * to true.
 */
public final class TrackableFloat extends Number
        implements Trackable, Serializable, Cloneable {

    private TrackableFloat() { }

    private float obj;
    private boolean modified;

    public TrackableFloat(float obj) {
      this(obj, true);
    }

    public TrackableFloat(float obj, boolean modified) {
      this.obj = obj;
      this.modified = modified;
    }

    public float setValue(float obj) {
        float old = this.obj;
        // The comparison uses float !=, so NaN over NaN still sets modified, while 0.0f over -0.0f
        // does not.
        if (old != obj) {
            this.modified = true;
        }
        this.obj = obj;
        return old;
    }

    public float getValue() {
        return obj;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public int intValue() {
        // Truncates toward zero and clamps: 3.9f gives 3, 1e20f gives Integer.MAX_VALUE, and NaN
        // gives 0.
        return (int) obj;
    }

    public long longValue() {
        return (long) obj;
    }

    public float floatValue() {
        return obj;
    }

    public double doubleValue() {
        return obj;
    }

    /**
     * Returns the int encoding of this object's float value:
     * <br> &nbsp; Float.floatToIntBits(objectValue);
     */
    public int hashCode() {
        return Float.floatToIntBits(obj);
    }

    /**
     * Delegates to the obj or returns false if the parameter is not a Number
     */
    public boolean equals(Object obj) {
        if (obj instanceof TrackableObject) {
            obj = ((TrackableObject) obj).getObject();
        }
        if (obj instanceof Number) {
          // Any Number, including an unwrapped TrackableObject, is compared after rounding to
          // float. For example, Integer 16777217 becomes 16777216f and matches. NaN matches
          // NaN, and 0.0f and -0.0f do not match.
          return Float.floatToIntBits(this.obj) == Float.floatToIntBits(((Number) obj).floatValue());
        }
        return false;
    }

    /**
     * Returns a copy of this object. The new object's value will be the
     * same as the original object, and the modifed value on the new
     * object will be <b>true</b>.
     */
    public Object clone() throws CloneNotSupportedException {
        TrackableFloat ti = (TrackableFloat) super.clone();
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
