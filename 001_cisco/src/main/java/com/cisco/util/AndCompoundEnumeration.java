/*
 * Computes eagerly in the constructor the elements common to every given Enumeration, then
 * enumerates that intersection from an array. Each source is drained in turn, and only elements
 * already kept from earlier sources survive. The order and any repeats therefore come from the
 * last source: [a, b] and then [b, a, a] gives b, a, a. All sources are consumed by construction.
 */
package com.cisco.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * An Enumeration that is a compound of other Enumerations and that
 * returns elements from Enumerations that are and'ed together.
 */
public final class AndCompoundEnumeration implements Enumeration, Serializable {
    private static final long serialVersionUID = 38474720101L;
    private Enumeration _enum = null;

    private AndCompoundEnumeration() {
    }

    public AndCompoundEnumeration(final Enumeration[] enums) {
        // A null array is rejected, while a null element inside it yields an empty result.
        if (enums == null) throw new NullPointerException();

        List objects = new ArrayList(enums.length);
        List and;
        boolean first = true;
        for (int i = 0; i < enums.length; i++) {
            and = new ArrayList(objects.size());
            Enumeration e = enums[i];
            // Any null or empty source makes the result empty at once, and the sources after it
            // are left unread.
            if (e == null || !e.hasMoreElements()) {
                _enum = EmptyEnumerator.enumeration;
                return;
            }
            while (e.hasMoreElements()) {
                Object obj = e.nextElement();
                // On the first source every element is kept, which seeds the intersection.
                if (first || objects.contains(obj)) {
                    and.add(obj);
                }
            }
            first = false;
            objects = and;
        }
        // first is still true only for a zero-length array, which also enumerates nothing.
        if (first) {
            _enum = EmptyEnumerator.enumeration;
        } else {
            _enum = new ArrayEnumeration(objects.toArray());
        }
    }

    public AndCompoundEnumeration(final Enumeration e1, final Enumeration e2) {
        this(new Enumeration[] { e1, e2});
    }

    public AndCompoundEnumeration(final Enumeration e1, final Enumeration e2, final Enumeration e3) {
        this(new Enumeration[] { e1, e2, e3});
    }

    public AndCompoundEnumeration(final Enumeration e1, final Enumeration e2, final Enumeration e3, final Enumeration e4) {
        this(new Enumeration[] { e1, e2, e3, e4});
    }

    public final boolean hasMoreElements() {
        return _enum.hasMoreElements();
    }

    /**
     * The failure is rethrown with this class's own message.
     */
    public final Object nextElement() {
        try {
            return _enum.nextElement();
        } catch (NoSuchElementException e) {
            throw new NoSuchElementException("And Compound Enumeration");
        }
    }

    public String toString() {
        return _enum.toString();
    }
}
