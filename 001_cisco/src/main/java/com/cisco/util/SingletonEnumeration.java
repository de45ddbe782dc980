/*
 * Returns the constructor's object exactly once, null included, and then reports no more elements.
 * Methods are synchronized, so concurrent callers can receive the object at most once.
 */
package com.cisco.util;

import java.io.Serializable;
import java.util.Enumeration;

/**
 * An efficient Enumeration that enumerates a single object.
 */
public final class SingletonEnumeration implements Enumeration, Serializable
{
    /**
     * The class object marks the consumed state. An enumeration built with
     * SingletonEnumeration.class as its object therefore reports no elements from the start.
     */
    private static final Object DONE = SingletonEnumeration.class;

    private Object object;

    private SingletonEnumeration() {}

    public SingletonEnumeration(Object object)
    {
        this.object = object;
    }

    public final synchronized boolean hasMoreElements()
    {
        return object != DONE;
    }

    public final synchronized Object nextElement()
    {
        if (!hasMoreElements()) {
            throw new java.util.NoSuchElementException("Singleton Enumeration");
        }
        Object o = object;
        object = DONE;
        return o;
    }

    public String toString()
    {
        if (hasMoreElements()) {
            return "{" + object + "}";
        }
        return "{}";
    }
}
