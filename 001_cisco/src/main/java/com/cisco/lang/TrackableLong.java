package com.cisco.lang;

import java.io.Serializable;

/**
 * A long item which tracks if its value has been modified.  If the
 * single-argument constructor is used, <i>modified</i> will be initialized
 * to true.
 */
public final class TrackableLong extends Number
        implements Trackable, Serializable, Cloneable {

    private TrackableLong() { }

    private long obj;
    private boolean modified;

    public TrackableLong(long obj) {
        this(obj, true);
    }

    public TrackableLong(long obj, boolean modified) {
        this.obj = obj;
        this.modified = modified;
    }

    /**
     * modified is set only when the new value differs, and it is never cleared here.
     */
    public long setValue(long obj) {
        long old = this.obj;
        if (old != obj) {
            this.modified = true;
        }
        this.obj = obj;
        return old;
    }

    public long getValue() {
        return obj;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public int intValue() {
        // Keeps only the low 32 bits. For example, 4294967298L gives 2.
        return (int) obj;
    }

    public long longValue() {
        return obj;
    }

    public float floatValue() {
        // Large values can round. For example, 9007199254740993L read as a double becomes
        // 9007199254740992.
        return obj;
    }

    public double doubleValue() {
        return obj;
    }

    /**
     * Returns the int encoding of this object's long value:
     * <br> &nbsp; (int) ( obj ^ (obj >> 32) )
     */
    public int hashCode() {
        // The low 32 bits of >> and >>> agree, so this matches Long.hashCode. For example,
        // 4294967298L gives 1 ^ 2 = 3, and -1L gives 0.
        return (int) (obj ^ (obj >> 32));
    }

    /**
     * Delegates to the obj or returns false if the parameter is not a Number
     */
    public boolean equals(Object obj) {
        if (obj instanceof TrackableObject) {
            obj = ((TrackableObject) obj).getObject();
        }
        if (obj instanceof Number) {
          // The argument is narrowed through longValue, so Double 2.9 equals 2L.
          return this.obj == ((Number) obj).longValue();
        }
        return false;
    }

    /**
     * Returns a copy of this object. The new object's value will be the
     * same as the original object, and the modifed value on the new
     * object will be <b>true</b>.
     */
    public Object clone() throws CloneNotSupportedException {
        TrackableLong ti = (TrackableLong) super.clone();
        ti.obj = this.obj;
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
