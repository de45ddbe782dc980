package com.cisco.lang.ref;

import java.lang.ref.ReferenceQueue;

/**
 * A specialization of {@link Reference} which implements reference
 * identity semantics for {@link #hashCode} and {@link #equals}.
 * That is, the hash code is not based on the {@link java.lang.Object#hashCode()
 * contents of the referrent} but rather on the identity of the referrent.
 * Likewise, the equality "contents" of the referrent are also not considered.
 * 
 */
public class IdentityReference extends Reference
{
    /**
     * Instantiates a new IdentityReference with the given object
     * as the referrent.
     */
    public IdentityReference(Object referent)
    {
        super(referent);
    }

    /**
     * Instantiates a new IdentityReference with the given object
     * as the referrent.
     */
    public IdentityReference(Object referent, ReferenceQueue queue)
    {
        super(referent, queue);
    }

    /**
     * Overrides {@link Reference#hashCode} to return an identity hashcode
     * rather than a content-based one.  This is accomplished by using
     * {@link System#identityHashCode} on the referrent.  This allows
     * multiple references to the same object to be used in a hashtable,
     * and in all those entries to be easily identifiable.  
     */
    public int hashCode()
    {
        // After clear(), get() returns null and this becomes 0, so the hash differs from the one
        // used while the referent was held.
        return System.identityHashCode(get());
    }

    /**
     * Overrides {@link Reference#equals} to return true is the object
     * compared to is the referrent exactly, rather than an object which
     * equals() the referrent.  This is accomplished by comparing the "==="
     * identity.
     */
    public boolean equals(Object obj)
    {
        // Equal to the bare referent itself or to any Reference, of any subclass, holding the very
        // same object. Two cleared references are equal, since both return null.
        return (this == obj)
            || get() == obj
            ||  (obj instanceof Reference && (get() == ((Reference)obj).get()));
    }

    /**
     * Overrides {@link Reference#toString} to return the toString()
     * value of the referrent.
     */
    public String toString()
    {
        return String.valueOf(get());
    }
}
