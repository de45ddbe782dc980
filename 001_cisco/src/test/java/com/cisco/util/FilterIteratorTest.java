/*
 * Checks the filtering and combining enumerations and iterators. A Filter returns the element to
 * pass on, possibly replaced, or INVALID_OBJECT to skip it. The Filter wrappers apply it lazily
 * and must read ahead to answer hasNext or hasPrevious, so the tests check that remove, set, add
 * and previous still act on the element last returned. The compound types chain, intersect or
 * merge several sources, and the Serializable wrappers keep their own copies of the entries.
 */
package com.cisco.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import org.junit.Test;

public class FilterIteratorTest {

    /** Drops odd numbers and doubles the even ones. */
    private static final Filter EVEN_DOUBLED = new Filter() {
        public Object filter(Object o) {
            int v = ((Integer) o).intValue();
            // 2 maps to 4, 4 to 8 and 6 to 12, so 1 to 6 yields 4, 8, 12.
            return v % 2 == 0 ? (Object) Integer.valueOf(v * 2) : INVALID_OBJECT;
        }
    };

    /**
     * Passes even numbers unchanged, so remove, set and add can be checked against the backing
     * list.
     */
    private static final Filter EVEN = new Filter() {
        public Object filter(Object o) {
            return ((Integer) o).intValue() % 2 == 0 ? o : INVALID_OBJECT;
        }
    };

    private static List list(Enumeration e) {
        // Collections.list drains the enumeration into an ArrayList.
        return Collections.list(e);
    }

    private static List list(Iterator i) {
        List l = new ArrayList();
        while (i.hasNext()) l.add(i.next());
        return l;
    }

    private static List ints(int... v) {
        List l = new ArrayList();
        for (int x : v) l.add(Integer.valueOf(x));
        return l;
    }

    @Test
    public void filterAndCompoundEnumerationsAndIterators() {
        Vector v = new Vector(ints(1, 2, 3, 4, 5, 6));
        assertEquals(ints(4, 8, 12), list(new FilterEnumeration(v.elements(), EVEN_DOUBLED)));
        assertEquals(ints(4, 8, 12), list(new FilterIterator(v.iterator(), EVEN_DOUBLED)));

        // The null entry in the array is skipped and the other enumerations are read in turn.
        assertEquals(ints(1, 2, 3), list(new CompoundEnumeration(
                new Enumeration[] { new Vector(ints(1)).elements(), null, new Vector(ints(2, 3)).elements() })));
        // Chaining keeps duplicates, so 2 appears twice.
        assertEquals(ints(1, 2, 2, 3), list(new CompoundIterator(ints(1, 2).iterator(), ints(2, 3).iterator())));
        // The And form keeps the elements of the second source that are also in the first, in the
        // second's order: 3 and 1, but not 5.
        assertEquals(ints(3, 1), list(new AndCompoundEnumeration(
                new Vector(ints(1, 2, 3)).elements(), new Vector(ints(3, 1, 5)).elements())));
        // The Or form gives each element once: all of the first source, then 5, the only new one
        // from the second.
        assertEquals(ints(1, 2, 3, 5), list(new OrCompoundEnumeration(
                new Vector(ints(1, 2, 3)).elements(), new Vector(ints(3, 1, 5)).elements())));
    }

    @Test
    public void filterIteratorRemovesOnlyTheReturnedElement() {
        List l = ints(1, 2, 3, 4);
        Iterator i = new FilterIterator(l.iterator(), EVEN);
        assertEquals(Integer.valueOf(2), i.next());
        // remove deletes 2, the element next returned.
        i.remove();
        assertEquals(ints(1, 3, 4), l);
        // The odd 3 is skipped on the way to 4.
        assertEquals(Integer.valueOf(4), i.next());
        assertFalse(i.hasNext());
        // hasNext has already read past the end, yet remove still deletes 4, the last element
        // returned.
        i.remove();
        assertEquals(ints(1, 3), l);
    }

    @Test
    public void filterListIteratorRemovesAfterLookAhead() {
        List l = ints(2, 3, 5, 4, 6);
        ListIterator i = new FilterListIterator(l.listIterator(), EVEN);
        assertEquals(Integer.valueOf(2), i.next());
        // hasNext reads past 3 and 5 to 4, so the backing iterator has moved beyond 2.
        assertTrue(i.hasNext());
        // remove must still delete 2, not 4.
        i.remove();
        assertEquals(ints(3, 5, 4, 6), l);
        assertEquals(Integer.valueOf(4), i.next());
        assertEquals(Integer.valueOf(6), i.next());

        // backwards, with a look-back before set
        assertEquals(Integer.valueOf(6), i.previous());
        // hasPrevious reads back to 4, yet set below still replaces 6.
        assertTrue(i.hasPrevious());
        i.set(Integer.valueOf(8));
        assertEquals(ints(3, 5, 4, 8), l);
        // 4 comes next going backwards; 3 and 5 before it are odd, so hasPrevious is false.
        assertEquals(Integer.valueOf(4), i.previous());
        assertFalse(i.hasPrevious());
        // add inserts at the cursor, just before 4.
        i.add(Integer.valueOf(0));
        assertEquals(ints(3, 5, 0, 4, 8), l);

        // a look back after next()
        i = new FilterListIterator(l.listIterator(), EVEN);
        // The first even element is now 0; hasPrevious then reads back over 5 and 3, yet remove
        // deletes 0.
        assertEquals(Integer.valueOf(0), i.next());
        assertTrue(i.hasPrevious());
        i.remove();
        assertEquals(ints(3, 5, 4, 8), l);
    }

    @Test
    public void filterListIteratorPreviousAfterLookAheadReturnsTheSameElement() {
        ListIterator i = new FilterListIterator(ints(2, 3, 4).listIterator(), EVEN);
        assertEquals(Integer.valueOf(2), i.next());
        assertTrue(i.hasNext());
        // After reading ahead to 4, previous returns 2 again, and the next calls resume from the
        // right place.
        assertEquals(Integer.valueOf(2), i.previous());
        assertEquals(Integer.valueOf(2), i.next());
        assertEquals(Integer.valueOf(4), i.next());
    }

    @Test
    public void compoundIteratorRemovesFromTheIteratorThatSuppliedTheElement() {
        List a = ints(1);
        List b = ints(2);
        Iterator i = new CompoundIterator(a.iterator(), b.iterator());
        assertEquals(Integer.valueOf(1), i.next());
        assertTrue(i.hasNext());
        // The element goes from the list that supplied it, a, even though hasNext has moved on to
        // b.
        i.remove();
        assertEquals(ints(), a);
        assertEquals(Integer.valueOf(2), i.next());
        i.remove();
        assertEquals(ints(), b);
        try {
            // A second remove with no next in between throws IllegalStateException.
            i.remove();
            throw new AssertionError("second remove allowed");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void serializableIteratorAndEnumerationCopyEntries() throws Exception {
        java.util.Map m = new java.util.TreeMap();
        m.put("a", "1");
        // The entry is copied by the time the iterator is built, so the later put of 2 does not
        // show in it.
        Iterator i = new SerializableIterator(m.entrySet().iterator());
        m.put("a", "2");
        java.util.Map.Entry e = (java.util.Map.Entry) i.next();
        assertEquals("a=1", e.toString());
        assertFalse(new SerializableEnumeration(Collections.enumeration(Arrays.asList())).hasMoreElements());
        // writeObject throws NotSerializableException if the entry or the iterator cannot be
        // serialized.
        java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(new java.io.ByteArrayOutputStream());
        out.writeObject(e);
        out.writeObject(new SerializableIterator(Collections.emptyList().iterator()));
    }
}
