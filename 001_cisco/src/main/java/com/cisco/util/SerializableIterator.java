/*
 * Copies every remaining element of the given iterator into an array at construction and then
 * iterates over that copy. Map.Entry elements are wrapped as SerializableEntry. A null iterator
 * throws NullPointerException, an empty one reuses EmptyIterator.iterator, and remove is not
 * supported.
 */
package com.cisco.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * A serializable wrapper for an Iterator.
 * Note that Map.Entry objects are not serializable declared by
 * the Map.Entry interface but are serialized by this Iterator.
 */
public class SerializableIterator implements Iterator, Serializable
{
    private Iterator i;

    private SerializableIterator() {}

    public SerializableIterator(Iterator i)
    {
        if (i == null) {
            throw new NullPointerException("invalid null iterator");
        }
        if (!i.hasNext()) {
            this.i = EmptyIterator.iterator;
            return;
        }
        ArrayList objects = new ArrayList();
        // Draining here leaves the caller's iterator exhausted, and later changes to its source
        // are not seen.
        while (i.hasNext()) {
            Object o = i.next();
            if (o instanceof Map.Entry) {
                o = new SerializableEntry((Map.Entry)o);
            }
            objects.add(o);
	}
        this.i = new ArrayIterator(objects.toArray());
    }

    public boolean hasNext() {
        return i.hasNext();
    }
    public Object next() {
	// Once the copy is used up, the exception is rethrown with this class's own message.
	try {
            return i.next();
        } catch (java.util.NoSuchElementException x) {
            throw new java.util.NoSuchElementException("Serializable Iterator");
        }
    }
    /**
     * Elements live only in the private copy, so removal is always rejected.
     */
    public void remove() {
        throw new UnsupportedOperationException("Serializable Iterator");
    }
    public String toString() {
        return i.toString();
    }
}
