package com.cisco.lang;

import java.io.Serializable;

/**
 * A string item which tracks if its value has been modified.  If the default
 * constructor is used, <i>modified</i> will be initialized to true.
 */
public final class TrackableString
        implements Trackable, Serializable, Cloneable {

    private String obj;
    private boolean modified;

    public TrackableString() {
        this(null, true);
    }

    public TrackableString(String obj) {
        this(obj, true);
    }

    public TrackableString(String obj, boolean modified) {
        this.obj = obj;
        this.modified = modified;
    }

    public String setString(String obj) {
        String old = this.obj;
        // The null-safe comparison means setting an equal string, or null over null, leaves the
        // flag unchanged.
        if (old == null ? (obj != null) : (!old.equals(obj))) {
            this.modified = true;
        }
        this.obj = obj;
        return old;
    }

    public String getString() {
        return obj;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * Delegates to the obj or returns zero when the obj is null.
     */
    public int hashCode() {
        return (obj != null ? obj.hashCode() : 0);
    }

    /**
     * Delegates to the obj, unwrapping the parameter if it is a
     * TrackableString
     */
    public boolean equals(Object obj) {
        // Only TrackableString is unwrapped. A TrackableObject holding the same String does not
        // equal this.
        if (obj instanceof TrackableString) {
            obj = ((TrackableString) obj).getString();
        }

        if (this.obj != null) {
            return this.obj.equals(obj);
        } else if (obj != null) {
            return obj.equals(this.obj);
        } else {
            return true;
        }

    }

    /**
     * Returns a copy of this object. The new object's string will be a
     * copy of the original string, and the modifed value on the new
     * object will be <b>true</b>.
     */
    public Object clone() throws CloneNotSupportedException {
        TrackableString ts = (TrackableString) super.clone();

        // Gives the copy a distinct String instance with the same characters; null stays null.
        ts.obj = (this.obj != null ? new String(this.obj) : (String) null);

        ts.modified = true;
        return ts;
    }

    /**
     * Returns a String representation of this item:
     * <br> &nbsp; objectToString + "<" + modified + ">"
     */
    public String toString() {
        // A null string prints just null, with no flag. Otherwise the output looks like
        // abc<false>.
        return (obj != null ? obj.toString() + "<" + modified + ">" : "null");
    }

}
