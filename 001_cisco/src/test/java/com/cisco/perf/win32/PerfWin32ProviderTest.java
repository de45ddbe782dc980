/*
 * Exercises the performance-counter provider through its singleton. A one-time class setup loads
 * it and caches the instance, and each test first switches counting on, because counters only
 * record and report values while the provider is active. Objects are looked up by numeric id, and
 * counters by id from an object or from a named or numbered instance. The tests check values, the
 * low-word behaviour of 32-bit counters, name cleaning, equality and the rejection of invalid ids.
 * The provider is shared static state and counter ids are global, so each test uses object and
 * counter ids that no other test touches.
 */
package com.cisco.perf.win32;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cisco.perf.PerfCounter;
import com.cisco.perf.PerfInstance;
import com.cisco.perf.PerfObject;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs over the WFCCNPerfWin32 native stand-in: odd counter ids are 32-bit, even ones 64-bit, and
 * counter ids are global as in Windows, so each test uses its own.
 */
public class PerfWin32ProviderTest {

    /**
     * Set once in load before any test runs, then shared by every test.
     */
    static PerfWin32Provider provider;

    @BeforeClass
    public static void load() {
        // Runs once for the whole class, so the loaded provider and its counter values carry over
        // from one test to the next.
        PerfWin32Provider.load();
        provider = PerfWin32Provider.getInstance();
    }

    @Test
    public void countsOnlyWhileActive() {
        // getInstance hands back the same object on every call, so the static field and later
        // lookups share one state.
        assertSame(provider, PerfWin32Provider.getInstance());
        provider.setActive(true);
        assertTrue(provider.isActive());
        PerfObject obj = provider.getObject(11);
        PerfCounter calls = obj.getCounter(21);
        PerfCounter bytes = obj.getCounter(22);
        calls.inc();
        calls.inc();
        calls.inc();
        calls.dec();
        // 4294967297 is 2^32 + 1. The 64-bit counter keeps it whole, while intValue gives only its
        // low word, 1.
        bytes.set(4294967297L);
        // Three increments and one decrement leave 2.
        assertEquals(2, calls.intValue());
        assertEquals(4294967297L, bytes.longValue());
        assertEquals(1, bytes.intValue());
        calls.set(4294967297L); // a 32-bit counter keeps the low word
        assertEquals(1, calls.longValue());
        // toString joins the object id with the counter id in brackets.
        assertEquals("11[22]", bytes.toString());
        // another wrapper of the same counter reads the same value
        assertEquals(4294967297L, obj.getCounter(22).longValue());

        // With counting off, inc has no effect and reads give 0. Turning counting back on shows
        // the stored 1 again, so the value was kept, not cleared.
        provider.setActive(false);
        calls.inc();
        assertEquals(0, calls.intValue());
        provider.setActive(true);
        assertEquals(1, calls.intValue());
    }

    @Test
    public void turningOnAgainKeepsCounting() {
        provider.setActive(true);
        provider.setActive(true); // a second module turns counting on too
        PerfCounter c = provider.getObject(15).getCounter(41);
        // Counter 41 on object 15 is used nowhere else, so a single increment must read back
        // exactly 1.
        c.inc();
        assertEquals(1, c.intValue());
    }

    @Test
    public void instancesHaveTheirOwnCountersUntilClosed() {
        provider.setActive(true);
        PerfObject obj = provider.getObject(12);
        // Slash and backslash in an instance name become spaces, so the stored name is "in out x".
        PerfInstance a = obj.addInstance("in/out\\x");
        assertEquals("in out x", a.getName());
        assertEquals("12.in out x", a.toString());
        // An instance counter is separate from the object counter with the same id: 7 is set on
        // the instance and 3 on the object.
        PerfCounter ca = a.getCounter(31);
        ca.set(7);
        obj.getCounter(31).set(3);
        // Adding the already-cleaned name returns an equal instance that carries the same counter
        // values.
        PerfInstance again = obj.addInstance("in out x");
        assertEquals(a, again);
        assertEquals(7, again.getCounter(31).intValue());
        assertEquals(3, obj.getCounter(31).intValue());
        // Id -3 yields the instance named _Total, while id 4 is kept as the instance id.
        assertEquals("12._Total", obj.addInstance(-3).toString());
        assertEquals(4, obj.addInstance(4).getId());

        // The instance was added twice, and after one close its counter still reads 7. After the
        // further closes, a lookup on it throws and the wrapper obtained earlier reads 0.
        again.close();
        assertEquals(7, ca.intValue());
        a.close();
        a.close();
        try {
            a.getCounter(31);
            fail();
        } catch (IllegalArgumentException e) {
        }
        assertEquals(0, ca.intValue());
    }

    @Test
    public void collectingOneWrapperKeepsTheSharedValue() throws Exception {
        provider.setActive(true);
        PerfObject obj = provider.getObject(16);
        int[] ids = {51, 52}; // a 32-bit and a 64-bit counter
        for (int i = 0; i < ids.length; i++) {
            // Both wrappers point at the same counter. Finalizing one of them, called here through
            // reflection because finalize is protected, must not disturb the value the other still
            // reads, for either counter width.
            PerfCounter kept = obj.getCounter(ids[i]), dropped = obj.getCounter(ids[i]);
            kept.set(5);
            java.lang.reflect.Method finalize = dropped.getClass().getDeclaredMethod("finalize");
            finalize.setAccessible(true);
            finalize.invoke(dropped); // as the collector does with a dropped wrapper
            assertEquals(5, kept.longValue());
        }
    }

    @Test
    public void identifiersMustBeValid() {
        provider.setActive(true);
        // Object ids 0 and -1 are rejected, and so are counter id 0, instance id -1 and a null
        // instance name.
        int[] bad = {0, -1};
        for (int i = 0; i < bad.length; i++) {
            try {
                provider.getObject(bad[i]);
                fail();
            } catch (IllegalArgumentException e) {
            }
        }
        PerfObject obj = provider.getObject(13);
        try {
            obj.getCounter(0);
            fail();
        } catch (IllegalArgumentException e) {
        }
        try {
            obj.addInstance(-1);
            fail();
        } catch (IllegalArgumentException e) {
        }
        try {
            obj.addInstance((String) null);
            fail();
        } catch (IllegalArgumentException e) {
        }
        // Equality follows the object id: two lookups of 13 are equal, while 13 and 14 are not.
        assertFalse(obj.equals(provider.getObject(14)));
        assertEquals(obj, provider.getObject(13));
    }
}
