/*
 * Exercises the Trackable wrappers for int, long, float, boolean, String and Object. Setting a
 * value equal to the current one leaves the modified flag alone, while a different value sets it,
 * and equals and hashCode follow the held value. The tests also cover clone, and check that
 * Trackable.Filter and TrackableObject.Filter pick items by modified state.
 */
package com.cisco.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cisco.util.Filter;

import org.junit.Test;

public class TrackableTest {

    @Test
    public void valuesTrackRealChangesOnly() throws Exception {
        // With false as the second argument the value starts unmodified; the one-argument form
        // starts modified, as the filter test shows.
        TrackableInteger i = new TrackableInteger(5, false);
        i.setValue(5);
        assertFalse(i.isModified());
        // setValue returns the previous value, 5, and equals compares numbers across types, so 6
        // equals a Long 6.
        assertEquals(5, i.setValue(6));
        assertTrue(i.isModified());
        assertTrue(i.equals(new Long(6)));
        assertEquals("6<true>", i.toString());

        TrackableLong l = new TrackableLong(1L << 33, false);
        l.setValue(1L << 33);
        assertFalse(l.isModified());
        // 1L << 33 needs more than 32 bits, so this checks that the long is kept whole and hashes
        // as Long does.
        assertEquals(new Long(1L << 33).hashCode(), l.hashCode());

        TrackableFloat f = new TrackableFloat(1.5f, false);
        f.setValue(2.5f);
        assertTrue(f.isModified());
        assertTrue(f.equals(new Double(2.5)));

        TrackableBoolean b = new TrackableBoolean(true, false);
        b.setValue(true);
        assertFalse(b.isModified());
        assertTrue(b.equals(new TrackableObject(Boolean.TRUE)));

        TrackableString s = new TrackableString("abc", false);
        // new String gives a distinct but equal object, so only inequality sets the flag; null
        // counts as a change.
        s.setString(new String("abc"));
        assertFalse(s.isModified());
        s.setString(null);
        assertTrue(s.isModified());
        // A cloned TrackableString starts modified even when the original was not, as "x<true>"
        // shows.
        TrackableString copy = (TrackableString)new TrackableString("x", false).clone();
        assertTrue(copy.isModified());
        assertEquals("x<true>", copy.toString());

        // A TrackableObject wrapped in another is unwrapped, so getObject returns the inner value.
        TrackableObject o = new TrackableObject(new TrackableObject("v"), false);
        assertEquals("v", o.getObject());
        o.setObject("v");
        assertFalse(o.isModified());
        o.setObject("w");
        assertTrue(o.isModified());
        java.util.Date when = new java.util.Date(0);
        // Clone copies the held Date and, further down, an int array: the copy is equal but not
        // the same instance.
        TrackableObject clone = (TrackableObject)new TrackableObject(when).clone();
        assertEquals(when, clone.getObject());
        assertNotSame(when, clone.getObject());
    }

    @Test
    public void floatsEqualAsTheyHash() {
        java.util.Set set = new java.util.HashSet();
        // NaN equals NaN, matching its hash so that HashSet finds it, while 0.0 and -0.0 differ.
        set.add(new TrackableFloat(Float.NaN));
        assertTrue(set.contains(new TrackableFloat(Float.NaN, false)));
        assertFalse(new TrackableFloat(0.0f).equals(new TrackableFloat(-0.0f)));
    }

    @Test
    public void objectsHoldingNullHashAlikeAndArraysClone() throws Exception {
        assertEquals(new TrackableObject().hashCode(), new TrackableObject(null, false).hashCode());
        int[] ints = {1, 2};
        int[] copy = (int[])((TrackableObject)new TrackableObject(ints).clone()).getObject();
        assertNotSame(ints, copy);
        assertTrue(java.util.Arrays.equals(ints, copy));
    }

    @Test
    public void stringsHoldingNullHashAlike() {
        assertEquals(new TrackableString().hashCode(), new TrackableString(null, false).hashCode());
    }

    @Test
    public void filtersPickByModifiedState() {
        TrackableInteger changed = new TrackableInteger(1), kept = new TrackableInteger(2, false);
        // filter(true) passes modified items and maps unmodified or non-Trackable ones to
        // Filter.INVALID_OBJECT. TrackableObject.Filter.filter returns the wrapped value, not the
        // wrapper.
        Filter modified = Trackable.Filter.filter(true);
        assertSame(changed, modified.filter(changed));
        assertSame(Filter.INVALID_OBJECT, modified.filter(kept));
        assertSame(kept, Trackable.Filter.filter(false).filter(kept));
        assertSame(Filter.INVALID_OBJECT, modified.filter("not trackable"));
        assertEquals("v", TrackableObject.Filter.filter.filter(new TrackableObject("v")));
        assertSame(Filter.INVALID_OBJECT, TrackableObject.Filter.filter.filter("v"));
    }
}
