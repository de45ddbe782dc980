/*
 * Yields one object exactly once and then ends, tracking consumption with a sentinel. hasNext and
 * next are synchronized, so only one of several racing callers can obtain the object. remove
 * always throws.
 */
package com.cisco.util;

import java.io.Serializable;
import java.util.Iterator;

/**
 * An efficient Iterator that iterates over a single object.
 */
public final class SingletonIterator implements Iterator, Serializable
{
    /**
     * The class object is the sentinel. Constructing with SingletonIterator.class itself yields an
     * iterator that is already finished.
     */
    private static final Object DONE = SingletonIterator.class;

    private Object object;

    private SingletonIterator() {}

    public SingletonIterator(Object object)
    {
        this.object = object;
    }

    public final synchronized boolean hasNext()
    {
        return object != DONE;
    }

    public final synchronized Object next()
    {
        if (!hasNext()) {
            throw new java.util.NoSuchElementException("Singleton Iterator");
        }
        Object o = object;
        // Overwriting with DONE drops the reference and makes later next calls throw.
        object = DONE;
        return o;
    }

    public void remove()
    {
        throw new UnsupportedOperationException("Singleton Iterator");
    }

    public String toString()
    {
        if (hasNext()) {
            return "{" + object + "}";
        }
        return "{}";
    }
}
