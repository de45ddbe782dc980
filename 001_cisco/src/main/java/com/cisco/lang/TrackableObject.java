package com.cisco.lang;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Method;

/**
 * An object item which tracks if its value has been modified. If the default
 * constructor is used, <i>modified</i> will be initialized to true.
 */
public final class TrackableObject
        implements Trackable, Serializable, Cloneable {

    private Object obj;
    private boolean modified;

    public TrackableObject() {
        this(null, true);
    }

    public TrackableObject(Object obj) {
        this(obj, true);
    }

    public TrackableObject(Object obj, boolean modified) {
        // Wrapping a TrackableObject stores its content rather than the wrapper, so wrappers are
        // not nested.
        this.obj = ( obj instanceof TrackableObject ? ((TrackableObject) obj).getObject() : obj);
        this.modified = modified;
    }

    public Object setObject(Object obj) {
        Object old = this.obj;
        if (obj instanceof TrackableObject) {
            obj = ((TrackableObject) obj).getObject();
        }
        // Change detection uses equals, not identity. An equal but distinct object leaves modified
        // untouched, yet the new reference is still stored.
        if (old == null ? (obj != null) : (!old.equals(obj))) {
            this.modified = true;
        }
        this.obj = obj;
        return old;
    }

    public Object getObject() {
        return obj;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * Delegates to the obj or returns 0 when the obj is null.
     */
    public int hashCode() {
        return (obj != null ? obj.hashCode() : 0);
    }

    /**
     * Delegates to the obj, unwrapping the parameter if it is a
     * TrackableObject
     */
    public boolean equals(Object obj) {
        if (obj instanceof TrackableObject) {
            obj = ((TrackableObject) obj).getObject();
        }
        if (this.obj != null) {
            return this.obj.equals(obj);
        } else if (obj != null) {
            // With null content, equality is decided by the argument's equals called with null.
            // Two null contents are equal.
            return obj.equals(this.obj);
        } else {
            return true;
        }
    }

    /**
     * Returns a copy of this object. The tracked object is cloned through
     * its public clone method, and the modifed value on the new
     * object will be <b>true</b>.
     */
    public Object clone() throws CloneNotSupportedException {
        TrackableObject to = (TrackableObject) super.clone();
        try {
            if (obj != null) {
                // Checked first because Object.clone is protected. getMethod finds only a public
                // clone, so a Cloneable class without one fails with NoSuchMethodException, which
                // is converted below.
                if(!(obj instanceof Cloneable)) {
                    throw new CloneNotSupportedException ("tracked object is not cloneable");
                }
                if (obj.getClass().isArray()) {
                    int len = Array.getLength(obj);
                    to.obj = Array.newInstance(obj.getClass().getComponentType(), len);
                    System.arraycopy(obj, 0, to.obj, 0, len);
                } else {
                    Method clone = obj.getClass().getMethod("clone");
                    to.obj = clone.invoke(obj);
                }
            }
        } catch (ThreadDeath t) {
            throw t;
        } catch (OutOfMemoryError e) {
            throw e;
        } catch (StackOverflowError e) {
            throw e;
        } catch (Throwable t) {
            throw ((t instanceof CloneNotSupportedException) ? (CloneNotSupportedException)t :
                new CloneNotSupportedException("can't clone tracked object: " + t.getMessage()));
        }
        to.modified = true;
        return to;
    }

    /**
     * Returns a String representation of this item:
     * <br> &nbsp; objectToString + "<" + modified + ">"
     */
    public String toString() {
        // Unlike the primitive types, null content prints just null, with no flag. Otherwise the
        // output looks like abc<true>.
        return (obj != null ? obj.toString() + "<" + modified + ">" : "null");
    }

    /**
     * Unwraps a TrackableObject to its content and passes null through. A wrapper holding null
     * also yields null, and any other object yields INVALID_OBJECT.
     */
    public static class Filter implements com.cisco.util.Filter  {
        public static final TrackableObject.Filter filter = new TrackableObject.Filter();

        public Object filter(Object obj) {
            if ( obj instanceof TrackableObject ) {
                return ((TrackableObject)obj).getObject();
            }
            if (obj == null) {
                return null;
            }
            return INVALID_OBJECT;
        }

    }
}
