/*
 * Tests TimedHashMap, which keeps a put value only for a set timeout, along with WeakHashMap,
 * SoftHashMap and TimedEntriesMap. The timing checks use real sleeps that are well past the
 * timeout, for example a 150 ms timeout followed by a 450 ms sleep. Several tests replace, remove,
 * clear or copy a value and then wait until the first value's time has passed but the newer
 * value's has not. This checks that each new value gets its own timer. In those tests an unrelated
 * key is put after the wait, before the kept keys are read.
 */
package com.cisco.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class TimedHashMapTest {

    @Test
    public void timedValuesExpireAndViewsHideThem() throws Exception {
        // The timeout is 150 ms and the sleep is 450 ms, three timeouts, so "a" should be gone no
        // matter how the sleep is scheduled.
        TimedHashMap m = new TimedHashMap(150L);
        m.put("a", "1");
        m.put("n", null);
        assertEquals("1", m.get("a"));
        // The size of 2 includes the key mapped to null.
        assertEquals(2, m.size());
        assertTrue(m.containsValue("1"));
        Thread.sleep(450);
        assertNull(m.get("a"));
        assertFalse(m.containsKey("a"));
        // a null value is held without a reference and never expires
        assertTrue(m.containsKey("n"));
        // The key set is copied into a HashSet so that Set.equals compares it with the singleton;
        // the expired "a" is hidden from the view as well.
        assertEquals(Collections.singleton("n"), new java.util.HashSet(m.keySet()));
    }

    @Test
    public void replacedOrRemovedValueDoesNotExpireTheNewOne() throws Exception {
        TimedHashMap m = new TimedHashMap(300L);
        m.put("k", "old");
        m.put("r", "gone");
        Thread.sleep(100);
        // put returns the previous value. "k" and "r" get fresh values at about 100 ms, so with a
        // 300 ms timeout the first values lapse at about 300 ms and the new ones at about 400 ms.
        assertEquals("old", m.put("k", "new"));
        assertEquals("gone", m.remove("r"));
        m.put("r", "again");
        // The clock is now at about 350 ms: past 300 ms for the first values, while the new values
        // are only 250 ms old.
        Thread.sleep(250);
        // the first references would have expired by now; the new values are 250 ms old
        m.put("other", "x");
        assertEquals("new", m.get("k"));
        assertEquals("again", m.get("r"));
    }

    @Test
    public void copiedClearedOrIteratorRemovedValuesKeepTheirOwnReferences() throws Exception {
        Map src = new java.util.HashMap();
        src.put("k", "v");
        // Values loaded through the copy constructor must be readable straight away.
        assertEquals("v", new TimedHashMap(src, 600L).get("k"));
        TimedHashMap m = new TimedHashMap(600L);
        m.put("k", "v1");
        m.put("i", "x");
        // After clear, "i" is put again and then removed through the values iterator, so both the
        // clear and the iterator removal leave an older value behind.
        m.clear();
        m.put("i", "x");
        java.util.Iterator it = m.values().iterator();
        it.next();
        it.remove();
        Thread.sleep(300);
        m.put("k", "v2");
        m.put("i", "y");
        // About 700 ms have passed since the first puts, more than the 600 ms timeout, while "v2"
        // and "y" are 400 ms old.
        Thread.sleep(400);
        // the first references have expired; the new values are 400 ms old
        m.put("other", "x");
        assertEquals("v2", m.get("k"));
        assertEquals("y", m.get("i"));
    }

    @Test
    public void entrySetValueAndClone() {
        TimedHashMap m = new TimedHashMap(60000L);
        m.put("k", "v");
        Map.Entry e = (Map.Entry) m.entrySet().iterator().next();
        // setValue returns the old value and writes the new one through to the map.
        assertEquals("v", e.setValue("w"));
        assertEquals("w", m.get("k"));
        // Changes made to the clone must not show in the original, and the reverse.
        TimedHashMap c = (TimedHashMap) m.clone();
        c.put("k", "c");
        assertEquals("w", m.get("k"));
        assertEquals("c", c.get("k"));
    }

    @Test
    public void viewsRemoveNullValuesAndMatchEntriesByValue() {
        TimedHashMap m = new TimedHashMap(60000L);
        m.put("k", "v");
        m.put("n", null);
        m.put("z", null);
        // Removing a key through the key set returns true even though its value is null.
        assertTrue(m.keySet().remove("n"));
        assertFalse(m.containsKey("n"));
        // An entry with a null value is matched by its key and its null value.
        assertTrue(m.entrySet().remove(new java.util.AbstractMap.SimpleEntry("z", null)));
        Map.Entry other = new java.util.AbstractMap.SimpleEntry("k", "w");
        // The same key with a different value is neither contained nor removed, so "k" keeps "v".
        assertFalse(m.entrySet().contains(other));
        assertFalse(m.entrySet().remove(other));
        assertEquals("v", m.get("k"));
    }

    @Test
    public void cloneKeepsItsValuesWhenTheOriginalsExpire() throws Exception {
        TimedHashMap m = new TimedHashMap(150L);
        m.put("k", "v");
        TimedHashMap c = (TimedHashMap) m.clone();
        // The clone gets its own 60 s timeout. After 450 ms the original's 150 ms values have
        // lapsed, but the clone's "c" must stay.
        c.setTimeout(60000L);
        c.put("k", "c");
        Thread.sleep(450);
        c.put("other", "x");
        assertEquals("c", c.get("k"));
    }

    @Test
    public void weakAndSoftMapsHoldValuesWhileReferenced() {
        Object v = new Object();
        WeakHashMap w = new WeakHashMap();
        SoftHashMap s = new SoftHashMap(11, 0.75f);
        w.put("k", v);
        s.put("k", v);
        // The local v keeps the value strongly reachable, so neither map may drop it. System.gc is
        // only a request.
        System.gc();
        assertTrue(w.get("k") == v);
        assertTrue(s.get("k") == v);
        w.put("tmp", new StringBuilder("x"));
        // Calling gc once is not sure to clear a weak reference, so it is retried up to 20 times.
        // The StringBuilder is reachable only through the map.
        for (int i = 0; i < 20 && w.containsKey("tmp"); i++) {
            System.gc();
        }
        assertFalse(w.containsKey("tmp"));
        assertEquals(1, w.size());
    }

    @Test
    public void timedEntriesMapExpiresAndTellsTheListener() throws Exception {
        final List expired = Collections.synchronizedList(new ArrayList());
        // The listener records every value it is told about and returns true each time.
        TimedEntriesMap m = new TimedEntriesMap(4, 250L, new TimedEntriesMap.EntryExpiryListener() {
            public boolean entryExpired(Object value) {
                expired.add(value);
                return true;
            }
        });
        try {
            // "short" and "kept" get a 100 ms lifetime and "forever" gets none. Reading "kept"
            // with true is the only thing that sets it apart from "short", and only "s" is
            // expected to expire.
            m.put("short", "s", 100);
            m.put("kept", "k", 100);
            m.put("forever", "f");
            assertEquals("k", m.get("kept", true));
            // Polls every 50 ms for up to 3 s until the first expiry is reported.
            long end = System.currentTimeMillis() + 3000;
            while (expired.isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            assertEquals(Collections.singletonList("s"), expired);
            assertNull(m.get("short"));
            assertEquals("k", m.get("kept"));
            assertEquals("f", m.get("forever"));
            // The size of 2 shows that the expired entry was removed, not just hidden.
            assertEquals(2, m.size());
        } finally {
            // clearAndDestroy sits in finally so the map is torn down even when an assertion
            // fails.
            m.clearAndDestroy();
        }
    }

    @Test
    public void timedEntriesMapSkipsNullValuesAndValuesPutAgainByTheListener() throws Exception {
        final List expired = Collections.synchronizedList(new ArrayList());
        // The one-element array lets the anonymous listener reach the map, which is assigned only
        // after the constructor returns.
        final TimedEntriesMap[] map = new TimedEntriesMap[1];
        TimedEntriesMap m = map[0] = new TimedEntriesMap(4, 250L, new TimedEntriesMap.EntryExpiryListener() {
            public boolean entryExpired(Object value) {
                expired.add(value);
                // the other key is removed and put again before the checker reaches it
                String other = "a".equals(value) ? "b" : "a";
                // The listener removes the other timed key and puts it back without a lifetime, so
                // exactly one expiry should be reported.
                map[0].remove(other);
                map[0].put(other, "fresh");
                return true;
            }
        });
        try {
            // A null value must never reach the listener; the count of 1 checks this as well.
            m.put("n", null);
            m.put("a", "a", 100);
            m.put("b", "b", 100);
            Thread.sleep(1000);
            assertEquals(1, expired.size());
            // Whichever of "a" and "b" expired first, the other one must now hold "fresh".
            assertEquals("fresh", m.get("a".equals(expired.get(0)) ? "b" : "a"));
        } finally {
            m.clearAndDestroy();
        }
    }
}
