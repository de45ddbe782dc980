/*
 * Checks that TimedReference drops its referent after the timeout and enqueues itself on the given
 * ReferenceQueue. A timeout of 0 keeps the referent until clear, and an Expirable referent is kept
 * until hasExpired returns true. IdentityReference is checked to compare and hash by identity.
 */
package com.cisco.lang.ref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cisco.lang.Expirable;

import java.lang.ref.ReferenceQueue;

import org.junit.Test;

public class TimedReferenceTest {

    @Test
    public void releasesTheReferentAfterTheTimeout() throws Exception {
        ReferenceQueue queue = new ReferenceQueue();
        Object value = new Object();
        TimedReference ref = new TimedReference(value, 50, queue);
        assertSame(value, ref.get());
        assertSame(ref, queue.remove(2000));
        assertNull(ref.get());

        TimedReference forever = new TimedReference(value, 0);
        Thread.sleep(100);
        assertSame(value, forever.get());
        forever.clear();
        assertNull(forever.get());
    }

    @Test
    public void renewsWhileTheExpirableIsLive() throws Exception {
        final int[] checks = new int[1];
        Expirable value = new Expirable() {
            public synchronized boolean hasExpired() {
                // Returns true from the third check on, so the reference is kept past two expiries
                // and released at the third; the test expects exactly 3 checks.
                return ++checks[0] >= 3;
            }
        };
        ReferenceQueue queue = new ReferenceQueue();
        TimedReference ref = new TimedReference(value, 30, queue);
        assertSame(ref, queue.remove(2000));
        assertEquals(3, checks[0]);
        assertNull(ref.get());
    }

    @Test
    public void identityReferenceComparesTheReferentItself() {
        // Given two equal but distinct strings, an IdentityReference equals only its own instance
        // or another IdentityReference to it.
        String a = new String("x"), b = new String("x");
        IdentityReference ra = new IdentityReference(a);
        assertTrue(ra.equals(a));
        assertFalse(ra.equals(b));
        assertTrue(ra.equals(new IdentityReference(a)));
        assertFalse(ra.equals(new IdentityReference(b)));
        assertEquals(System.identityHashCode(a), ra.hashCode());
        assertEquals("x", ra.toString());
        ra.clear();
        assertNull(ra.get());
    }
}
