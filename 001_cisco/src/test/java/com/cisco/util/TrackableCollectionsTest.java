/*
 * Checks the per-element modified flags kept by TrackableArrayList, TrackableHashMap and their
 * views. Building or adding marks elements as modified, and setModified(false) clears the flags.
 * Setting or putting a value equal to the current one leaves the flag unchanged. iterator(true)
 * and iterator(false) walk only the modified or only the unmodified elements. toString prints each
 * element with its flag, followed by a bracketed number, which in every case here equals the count
 * of modified elements.
 */
package com.cisco.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.junit.Test;

public class TrackableCollectionsTest {

    /**
     * Drains an iterator into a list so its order can be compared with assertEquals.
     */
    private static List list(Iterator i) {
        List l = new ArrayList();
        while (i.hasNext()) l.add(i.next());
        return l;
    }

    @Test
    public void trackableListTracksChangedElements() {
        // Elements passed to the constructor start out modified.
        TrackableArrayList l = new TrackableArrayList(Arrays.asList("a", "b", "c", "d"));
        assertTrue(l.isModified());
        l.setModified(false);
        assertFalse(l.isModified());

        l.set(1, "B");
        // Setting index 2 to an equal "c" leaves it unmodified, so only index 1 is flagged.
        l.set(2, "c");
        assertTrue(l.isModified());
        assertTrue(l.isModified(1));
        assertFalse(l.isModified("c"));
        assertEquals(Arrays.asList("B"), list(l.iterator(true)));
        assertEquals(Arrays.asList("a", "c", "d"), list(l.iterator(false)));
        assertEquals("[a<false>, B<true>, c<false>, d<false>]<1>", l.toString());

        // removing the only modified element clears the list's flag
        l.remove("B");
        assertFalse(l.isModified());
        // A newly added element is flagged at once.
        l.add("e");
        assertTrue(l.isModified("e"));
    }

    @Test
    public void trackableListIteratorOverUnmodifiedRemovesTheReturnedElement() {
        TrackableArrayList l = new TrackableArrayList(Arrays.asList("a", "b", "c"));
        l.setModified(false);
        l.set(1, "B");
        // listIterator(false) skips "B". After "a" is removed the list is [B, c], and the same
        // iterator goes on to "c", passing over the modified "B".
        ListIterator i = l.listIterator(false);
        assertEquals("a", i.next());
        assertTrue(i.hasNext());
        i.remove();
        assertEquals(Arrays.asList("B", "c"), Arrays.asList(l.toArray()));
        assertTrue(l.isModified());
        assertEquals("c", i.next());
    }

    @Test
    public void clearingASubListKeepsTheParentsOtherChanges() {
        TrackableArrayList l = new TrackableArrayList(Arrays.asList("a", "b", "c"));
        l.setModified(false);
        l.set(0, "A");
        // Clearing the sublist removes "b" and "c" from the parent, while "A" keeps its flag.
        l.subList(1, 3).clear();
        assertEquals("[A<true>]<1>", l.toString());
        assertTrue(l.isModified());
    }

    @Test
    public void trackableMapTracksChangedEntries() {
        TrackableHashMap m = new TrackableHashMap();
        m.put("x", "1");
        m.put("y", "2");
        m.put("z", "3");
        assertTrue(m.isModified());
        m.setModified(false);
        assertFalse(m.isModified());

        // Putting the same value again does not mark the entry.
        m.put("y", "2");
        assertFalse(m.isModified());
        m.put("x", "10");
        assertTrue(m.isModified("x"));
        assertEquals(Arrays.asList("x"), list(((TrackableSet) m.keySet()).iterator(true)));
        assertEquals(Arrays.asList("10"), list(((TrackableCollection) m.values()).iterator(true)));
        Map.Entry e = (Map.Entry) list(((TrackableSet) m.entrySet()).iterator(true)).get(0);
        assertEquals("x", e.getKey());

        // The modified-key iterator yields only "x", so removing through it leaves "y" and "z"
        // with no flags set.
        for (Iterator i = ((TrackableSet) m.keySet()).iterator(true); i.hasNext();) {
            i.next();
            i.remove();
        }
        assertFalse(m.isModified());
        assertEquals(2, m.size());
        m.remove("y");
        // setModified with a key marks a single entry directly.
        m.setModified("z", true);
        assertTrue(m.isModified());
        assertEquals("{z=3<true>}<1>", m.toString());
    }

    @Test
    public void keySetRemovesAKeyMappedToNull() {
        TrackableHashMap m = new TrackableHashMap();
        m.put("n", null);
        // The removal returns true even though the value is null. The second call returns false
        // because the key is gone.
        assertTrue(m.keySet().remove("n"));
        assertFalse(m.containsKey("n"));
        assertFalse(m.keySet().remove("n"));
    }

    @Test
    public void entrySetMatchesAnEntryByKeyAndValue() {
        TrackableHashMap m = new TrackableHashMap();
        TrackableHashMap other = new TrackableHashMap();
        m.put("k", "v");
        other.put("k", "w");
        // This entry has the same key as m's entry but a different value.
        Object e = other.entrySet().iterator().next();
        assertFalse(m.entrySet().contains(e));
        assertFalse(m.entrySet().remove(e));
        assertEquals("v", m.get("k"));
        // An entry taken from m itself matches and is removed.
        assertTrue(m.entrySet().remove(m.entrySet().iterator().next()));
        assertTrue(m.isEmpty());
    }
}
