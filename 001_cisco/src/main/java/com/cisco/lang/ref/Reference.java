package com.cisco.lang.ref;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * A specialization of {@link WeakReference} which maintains a strong
 * reference to the referrent until {@link #clear()} is called.
 */
public abstract class Reference extends WeakReference
{
    /**
     * Shared dummy target for the weak reference. It is held by this static field, so the
     * collector never clears these references on its own.
     */
    private static final Object FAKE = new Object();

    /**
     * Strong hold on the real referent. Only clear() drops it.
     */
    Object referent;
    
    /**
     * Construct a new Reference obj with the given value
     * as the referrent.
     *
     * @param obj  the referrent
     */
    Reference(Object obj)
    {
        // The real object is never given to WeakReference, so it stays reachable until clear().
        super(FAKE);
        referent = obj;
    }
    
    /**
     * Construct a new Reference obj with the given value
     * as the referrent.
     *
     * @param obj  the referrent
     */
    Reference(Object obj, ReferenceQueue queue)
    {
        super(FAKE, queue);
        referent = obj;
    }

    /**
     * Overrides {@link WeakReference#get} to return the referrent
     * for as long as the reference hasn't been cleared.
     */
    public Object get()
    {
        return referent;
    }

    /**
     * Resets the referrent to allow it to be garbage-collected.  Once called,
     * the reference must recreated with a new object in order for it to be
     * useful.
     */
    public void clear()
    {
        super.clear();
        referent = null;
    }
}
