package com.cisco.util;

import java.io.Serializable;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Vector;

/**
* Compound Enumeration is a mechanism to easily provide a single enumeration that contains
* the elements of multiple enumerations including possible duplicates.
*/
public final class CompoundEnumeration implements Enumeration, Serializable {

    private final Enumeration[] enums;
    private int index;

    private CompoundEnumeration() {
        // this is not available externally
        enums = null;
    }

    /**
    * The items in this <code>Vector</code> are treated as
    * <code>Enumeration</code> objects.
    */
    public CompoundEnumeration(Vector enums) {
        if (enums == null) {
            throw new NullPointerException();
        }
        // copyInto throws ArrayStoreException if any element is not an Enumeration.
        Enumeration[] e = new Enumeration[enums.size()];
        enums.copyInto(e);
        this.enums = e;
        index = 0;
    }

    /**
    * The items in this <code>Collection</code> are treated as
    * <code>Enumeration</code> objects.
    */
    public CompoundEnumeration(Collection enums) {
        if (enums == null) {
            throw new NullPointerException();
        }
        // toArray throws ArrayStoreException if any element is not an Enumeration.
        Enumeration[] e = new Enumeration[enums.size()];
        enums.toArray(e);
        this.enums = e;
        index = 0;
    }

    // does not clone
    public CompoundEnumeration(Enumeration[] enums) {
        if (enums == null) {
            throw new NullPointerException();
        }
        // The array is shared, not copied, so later changes to it by the caller show through.
        this.enums = enums;
        index = 0;
    }

    /**
    * Just another constructor, not efficient.
    */
    public CompoundEnumeration(
        Enumeration e1, Enumeration e2
    ) {
        this(new Enumeration[] {e1, e2});
    }

    /**
    * Just another constructor, not efficient.
    */
    public CompoundEnumeration(
        Enumeration e1, Enumeration e2, Enumeration e3
    ) {
        this(new Enumeration[] {e1, e2, e3});
    }

    /**
    * Just another constructor, not efficient.
    */
    public CompoundEnumeration(
        Enumeration e1, Enumeration e2, Enumeration e3, Enumeration e4
    ) {
        this(new Enumeration[] {e1, e2, e3, e4});
    }

    /**
    * Indicates whether there are more elements to return.
    * @return <code>true</code> if there are more elements; <code>false</code> otherwise
    */
    synchronized public boolean hasMoreElements() {
        // Null entries are skipped. index only moves forward, so an enumeration left behind is
        // never asked again even if it gains elements.
        while (index < enums.length) {
            if (enums[index] != null && enums[index].hasMoreElements()) {
                return true;
            }
            index++;
        }
        return false;
    }

    /**
    * Returns the next element of the enumeration. There must not be a concurrent modification
    * of the underlying enumerations.
    * @return the next element
    */
    synchronized public Object nextElement() {
        // Also moves index onto the next non-empty enumeration before reading from it.
        if (!hasMoreElements()) {
            throw new java.util.NoSuchElementException("Compound Enumeration");
        }
        return enums[index].nextElement();
    }
}
