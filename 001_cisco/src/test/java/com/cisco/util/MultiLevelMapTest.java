/*
 * Checks MultiLevelMap, a map whose keys are paths of objects: put takes the path and then the
 * value, get and containsKey take the path as varargs or an Object array, and subLevelMap returns
 * the map below a path prefix. exercise runs the same steps on each implementation, and the other
 * tests cover copying, entry and key sets, timed expiry and the shared lock of the synchronized
 * wrapper.
 */
package com.cisco.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.junit.Test;

public class MultiLevelMapTest {

    private static void exercise(MultiLevelMap m) {
        // Keys of different depth sit side by side: a,b and a,c,d share the first level a, and top
        // is a one-level key.
        m.put("a", "b", "ab");
        m.put("a", "c", "d", "acd");
        m.put("top", "t");
        assertEquals("ab", m.get("a", "b"));
        assertEquals("acd", m.get(new Object[] { "a", "c", "d" }));
        // Below a,c the sub-level map holds d as a one-level key.
        assertEquals("acd", m.subLevelMap("a", "c").get("d"));
        assertEquals("t", m.get("top"));
        assertNull(m.get("a", "x"));
        assertTrue(m.containsKey("a", "c", "d"));
        assertTrue(m.containsValue("acd"));
        // remove returns the old value of that path.
        assertEquals("ab", m.remove("a", "b"));
        assertFalse(m.containsKey("a", "b"));
    }

    @Test
    public void everyKindOfMultiLevelMapStoresByLevel() {
        exercise(new MultiLevelHashMap());
        exercise(new MultiLevelSoftHashMap());
        exercise(new MultiLevelWeakHashMap());
        // 60000 ms is long enough that nothing expires during exercise.
        exercise(new MultiLevelTimedHashMap(60000L));
        // This Collections is the same-package class, since java.util.Collections is not imported
        // here.
        exercise(Collections.synchronizedMultiLevelMap(new MultiLevelHashMap()));
    }

    @Test
    public void copyFromPlainMapAndFromMultiLevelMap() {
        Map plain = new HashMap();
        plain.put("k1", "v1");
        plain.put("k2", "v2");
        // Each key of the plain map becomes a one-level key.
        MultiLevelMap m = new MultiLevelHashMap(plain);
        assertEquals("v1", m.get("k1"));
        assertEquals("v2", m.get("k2"));

        m.put("x", "y", "xy");
        // Copying a MultiLevelMap keeps both the two-level and the one-level keys.
        MultiLevelMap copy = new MultiLevelSoftHashMap(m);
        assertEquals("xy", copy.get("x", "y"));
        assertEquals("v1", copy.get("k1"));
    }

    @Test
    public void entrySetMatchesAnEntryOnlyAtItsOwnLevel() {
        MultiLevelMap m = new MultiLevelHashMap();
        m.put("k", "v");
        m.put("a", "k", "v");
        Object sub = null;
        for (Iterator i = m.entrySet().iterator(); i.hasNext();) {
            MultiLevelMap.Entry e = (MultiLevelMap.Entry) i.next();
            // The entry key is the whole path array, so length 2 picks a,k and not the one-level k
            // with the same last key and value.
            if (e.getKey().length == 2) sub = e;
        }
        // Removing the two-level entry leaves the one-level k untouched.
        assertTrue(m.entrySet().remove(sub));
        assertEquals("v", m.get("k"));
        assertNull(m.get("a", "k"));
        assertFalse(m.entrySet().contains(sub));
    }

    @Test
    public void keySetRemovesAKeyMappedToNull() {
        MultiLevelMap m = new MultiLevelHashMap();
        m.put("a", "n", null);
        // Removal reports true even though the stored value is null, and false once the key is
        // gone.
        assertTrue(m.keySet().remove(new Object[] { "a", "n" }));
        assertFalse(m.containsKey("a", "n"));
        assertFalse(m.keySet().remove(new Object[] { "a", "n" }));
    }

    @Test
    public void timedLevelsExpire() throws Exception {
        // Entries expire after 100 ms; sleeping 400 ms leaves a wide margin.
        MultiLevelMap m = new MultiLevelTimedHashMap(100L);
        m.put("a", "b", "v");
        assertEquals("v", m.get("a", "b"));
        Thread.sleep(400);
        assertNull(m.get("a", "b"));
    }

    @Test
    public void synchronizedSubLevelsShareTheLock() throws Exception {
        final MultiLevelMap m = Collections.synchronizedMultiLevelMap(new MultiLevelHashMap());
        // The sub-level map comes from the synchronized wrapper, so the writer thread needs the
        // lock of m.
        final MultiLevelMap sub = m.subLevelMap("s");
        Thread t = new Thread() {
            public void run() {
                sub.put("k", "v");
            }
        };
        synchronized (m) {
            t.start();
            // Waits at most 200 ms, while the test itself still holds the lock.
            t.join(200);
            // the writer waits for the lock of the whole map
            assertTrue(t.isAlive());
            assertNull(m.get("s", "k"));
        }
        // Once the lock is released the put completes and shows through the whole map.
        t.join(2000);
        assertEquals("v", m.get("s", "k"));
    }
}
