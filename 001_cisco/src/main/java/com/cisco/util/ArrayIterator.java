package com.cisco.util;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class ArrayIterator implements Iterator, Serializable {
    private final Object[] objects;
    private int index;

    // shut off default ctor
    private ArrayIterator() {
        this.objects = null;
    }

    //** Create am iterator over the array of object passed.
    
    public ArrayIterator(final Object[] objects) {
        this.objects = objects;
        this.index = 0;
    }

    //** Return <tt>true</tt> if the iteration has more elements.
    
    public final synchronized boolean hasNext() {
        // Null slots are skipped, and a null array yields nothing.
        if (objects != null) {
            while (index < objects.length && objects[index] == null) index++;
            if (index < objects.length) return true;
        }
        return false;
    }

    //** Return the next element in the iteration.
    
    public final Object next() {
        // hasNext leaves index on a non-null slot before the read.
        if (!hasNext()) throw new NoSuchElementException("Array Iterator");
        return objects[index++];
    }

    //** Removal is not supported.
    
    public void remove() {
        // Removal always throws, so the array is never changed.
        throw new IllegalStateException("Array Iterator");
    }
}
