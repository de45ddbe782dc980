/*
 * Enumerates an array's elements in order and skips null slots. hasMoreElements moves the index
 * past any nulls, which is why nextElement calls it before reading.
 */
package com.cisco.util;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * An Enumeration over an Object array.
 */
public final class ArrayEnumeration implements Enumeration, Serializable {
    /**
     * The array is held as given, not copied, so later changes to it show up in the enumeration.
     */
    private final Object[] objects;
    private int index;

    // shut off default ctor
    private ArrayEnumeration() {
        this.objects = null;
    }

    public ArrayEnumeration(final Object[] objects) {
        this.objects = objects;
        this.index = 0;
    }

    /**
     * Synchronized together with nextElement, so the index advance and the read do not interleave
     * across threads.
     */
    public final synchronized boolean hasMoreElements() {
        if (objects != null) {
            while (index < objects.length && objects[index] == null) index++;
            if (index < objects.length) return true;
        }
        return false;
    }

    public final synchronized Object nextElement() {
        if (!hasMoreElements()) throw new NoSuchElementException("Array Enumeration");
        return objects[index++];
    }

    /**
     * Prints every slot, including the nulls that enumeration skips and the ones already passed.
     */
    public String toString() {
        if (objects != null) {
            StringBuffer buf = new StringBuffer("{");
            for (int i = 0; i < objects.length; i++) {
                if (i > 0) buf.append(", ");
                buf.append(objects[i]);
            }
            buf.append('}');
            return buf.toString();
        }
        return "{}";
    }
}
