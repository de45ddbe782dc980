package com.cisco.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

/**
* Compound Iterator is a mechanism to easily provide a single iterator encapsulating the
* elements of multiple iterators including possible duplicates.
* Like internal Iterator, CompoundIterator is not thread safe.
*/
public final class CompoundIterator implements Iterator, Serializable {

    private final Iterator[] i;
    private int index;
    /**
     * Allows one remove() per next(); it is transient and reset to false on deserialization.
     */
    private transient boolean remove = false;
    /**
     * The iterator that supplied the last element; hasNext() may since have moved index on.
     */
    private transient Iterator last;

    private CompoundIterator() {
        // this is not available externally
        i = null;
    }

    /**
    * The elements of this collection are treated as <code>Iterator</code> objects.
    */
    public CompoundIterator(Collection iterators) {
        if (iterators == null) {
            throw new NullPointerException();
        }
        Iterator[] i = new Iterator[iterators.size()];
        // toArray throws ArrayStoreException if any element is not an Iterator.
        iterators.toArray(i);
        this.i = i;
        index = 0;
    }

    // does not clone
    public CompoundIterator(Iterator[] iterators) {
        if (iterators == null) {
            throw new NullPointerException();
        }
        // The array is shared, not copied.
        i = iterators;
        index = 0;
    }

    /**
    * Just another constructor, not efficient.
    */
    public CompoundIterator(Iterator i1, Iterator i2) {
        this(new Iterator[] {i1, i2});
    }

    /**
    * Just another constructor, not efficient.
    */
    public CompoundIterator(
        Iterator i1, Iterator i2, Iterator i3
    ) {
        this(new Iterator[] {i1, i2, i3});
    }

    /**
    * Just another constructor, not efficient.
    */
    public CompoundIterator(
        Iterator i1, Iterator i2, Iterator i3, Iterator i4
    ) {
        this(new Iterator[] {i1, i2, i3, i4});
    }

    /**
    * Returns <code>true</code> if the iteration has more elements.
    * @return <code>true</code> if the iterator has more elements; <code>false</code> otherwise
    */
    synchronized public boolean hasNext() {
        // Null entries are skipped, and index never moves back to an exhausted iterator.
        while (index < i.length) {
            if (i[index] != null && i[index].hasNext()) {
                return true;
            }
            index++;
        }
        return false;
    }

    /**
    * Returns the next element in the iteration. There must not be a concurrent modification
    * of the underlying iterators.
    * @return the next element in the iteration
    */
    public Object next() {
        if (!hasNext()) {
            throw new java.util.NoSuchElementException("Compound Iterator");
        }
        // Set only after hasNext() has positioned index on the iterator that supplies this
        // element.
        remove = true;
        last = i[index];
        return last.next();
    }

    /**
    * Removes from the underlying collection the last element returned by the iterator.
    */
    public void remove() {
        if (!remove) {
            throw new IllegalStateException("Compound Iterator");
        }
        remove = false;
        try {
            // Failures from the underlying iterator are rethrown as the same type with a fixed
            // message.
            last.remove();
        } catch (UnsupportedOperationException e) {
            throw new UnsupportedOperationException("Compound Iterator");
        } catch (IllegalStateException e) {
            throw new IllegalStateException("Compound Iterator");
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        remove = false;
    }
}
