package com.cisco.lang;

import java.io.Serializable;

/**
 * A boolean item which tracks if its value has been modified. If the
 * single-argument constructor is used, <i>modified</i> will be initialized
 * to true.
 *
 * Note: boolean value of the class does <b>NOT</b> throw a NullPointerException.
 * This class is only concerned with the boolean comparison of this object to
 * another
 */
public final class TrackableBoolean
        implements Trackable, Serializable, Cloneable {

    private TrackableBoolean() { }

    private boolean obj;
    private boolean modified;

    public TrackableBoolean(boolean obj) {
        this(obj, true);
    }

    public TrackableBoolean(boolean obj, boolean modified) {
        this.obj = obj;
        this.modified = modified;
    }

    /**
     * Only a real change sets modified. Writing the same value leaves the flag as it is, and
     * nothing here clears it; callers reset it through setModified(false).
     */
    public boolean setValue(boolean obj) {
        boolean old = this.obj;
        if (old != obj) {
            this.modified = true;
        }
        this.obj = obj;
        return old;
    }

    public boolean getValue() {
        return obj;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * Get the boolean value of this object.
     */
    public boolean booleanValue() {
        return obj;
    }

    /**
     * Returns the same hash code as the equivalent Boolean.
     */
    public int hashCode() {
        return obj ? 1231 : 1237;
    }

    /**
     * Delegates to the tracked object, returns false if the tracked object
     * is null or is not a Boolean/TrackableBoolean object
     */
    public boolean equals(Object obj) {
        // A TrackableObject argument is compared by its wrapped value, so one holding Boolean.TRUE
        // equals a true TrackableBoolean. The modified flag takes no part in equality or hashing.
        if (obj instanceof TrackableObject) {
            obj = ((TrackableObject) obj).getObject();
        }

        if (obj instanceof Boolean) {
            return this.obj == ((Boolean) obj).booleanValue();
        } else if (obj instanceof TrackableBoolean) {
            return this.obj == ((TrackableBoolean) obj).booleanValue();
        }
        return false;
    }

    /**
     * Returns a copy of this object. The new object's value will be the
     * same as the original object, and the modifed value on the new
     * object will be <b>true</b>.
     */
    public Object clone() throws CloneNotSupportedException {
        // The copy reports modified whatever the source's flag, so a freshly cloned item still
        // counts as changed.
        TrackableBoolean ti = (TrackableBoolean) super.clone();
        ti.obj = this.obj;
        ti.modified = true;
        return ti;
    }

    /**
     * Returns a String representation of this item:
     * <br> &nbsp; value + "<" + modified + ">"
     */
    public String toString() {
        // For example, true that has not been modified prints as true<false>.
        return String.valueOf(obj) + "<" + modified + ">";
    }

}
