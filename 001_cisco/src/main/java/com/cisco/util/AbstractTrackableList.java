/*
 * Presents a list of plain objects while the backing list stores each element inside a
 * TrackableObject wrapper, and keeps a running count of elements counted as modified. The mutating
 * paths adjust that count through the protected incModified, decModified and setModified(int)
 * hooks: set, add, remove, clear, the iterators and the index-based setModified. Reads unwrap each
 * element with getObject, and lookups wrap their argument in a fresh TrackableObject before
 * searching. Sub-lists are anonymous subclasses that override the hooks, so each change is
 * forwarded to the parent's count.
 */
package com.cisco.util;

import com.cisco.lang.Trackable;
import com.cisco.lang.TrackableObject;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.AbstractCollection;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * TrackableList implementation.
 * 
 * @see com.cisco.lang.Trackable
 * @see Trackable#isModified
 * @see Trackable#setModified
 */
public class AbstractTrackableList extends AbstractCollection implements TrackableList, Serializable {
    
    /**
     * Number of elements counted as modified; only the hooks and the sub-list initializer write it
     * directly.
     */
    protected int modified = 0;

    /**
     * Backing list whose non-null slots hold TrackableObject wrappers; get, set, remove and
     * isModified(int) also accept null slots.
     */
    protected List list = null;

    private AbstractTrackableList() {
    }

    protected AbstractTrackableList(List list) {
        this.list = list;
    }

    /* from List */
    public int size() {
        return list.size();
    }

    /* from List */
    public boolean isEmpty() {
        return list.isEmpty();
    }

    /* from List */
    public boolean contains(Object elem) {
        // The backing list compares the wrapped argument against each stored wrapper, so a match
        // depends on TrackableObject's equality.
        return list.indexOf(new TrackableObject(elem)) >= 0;
    }

    /* from List */
    public int indexOf(Object elem) {
        return list.indexOf(new TrackableObject(elem));
    }

    /* from List */
    public int lastIndexOf(Object elem) {
        return list.lastIndexOf(new TrackableObject(elem));
    }

    /* from List */
    public Object[] toArray() {
        Object[] result = new Object[list.size()];
        // Each slot is filled through get(i), so it holds the unwrapped object, or null where the
        // backing slot is empty.
        for (int i = list.size() - 1; i >= 0; i--) {
            result[i] = get(i);
        }
        return result;
    }

    /* from List */
    public Object[] toArray(Object[] a) {

        // An array that is too small is replaced by a new one of the same component type, sized
        // exactly to the list.
        if (a.length < list.size()) {
            a = (Object[]) Array.newInstance(a.getClass().getComponentType(), list.size());
        }

        for (int i = size() - 1; i >= 0; i--) {
            a[i] = get(i);
        }

        // A larger array gets a null just past the last element: with length 5 and size 3, a[3]
        // becomes null and a[4] is left untouched.
        if (a.length > list.size()) {
            a[list.size()] = null;
        }

        return a;
    }

    /* from List */
    public Object get(int index) {
        TrackableObject to = (TrackableObject) list.get(index);
        return (to == null ? null : to.getObject());
    }

    /* from List */
    public Object set(int index, Object element) {
        TrackableObject to = (TrackableObject) list.get(index);
        // The existing wrapper is kept, and the count rises only when this call flips it from
        // unmodified to modified, so repeated sets of one slot count once.
        if (to != null) {
            boolean wasModified = to.isModified();
            Object o = to.setObject(element);
            if (!wasModified && to.isModified()) {
                incModified();
            }
            return o;
        } else {
            // still need to update the list to include
            // the trackable wrapper
            list.set(index, new TrackableObject(element));
            // A null slot gets a fresh wrapper, is always counted as one more modified element,
            // and null is returned as the old value.
            incModified();
        }
        return null;
    }

    /* from List */
    public boolean add(final Object o) {
        // Every added element raises the count by one, whatever the backing add returned.
        boolean ret = list.add(new TrackableObject(o));
        incModified();
        return ret;
    }

    /* from List */
    public void add(int index, Object element) {
        list.add(index, new TrackableObject(element));
        incModified();
    }

    /* from List */
    public boolean remove(Object o) {
        int index = indexOf(o);
        if (index == -1) return false;
        // Only the first element matching o is removed.
        remove(index);
        return true;
    }

    /* from List */
    public Object remove(int index) {
        TrackableObject to = (TrackableObject) list.remove(index);
        if (to == null) {
            return null;
        } else {
            // The count drops only when the removed wrapper was flagged modified.
            if (to.isModified()) decModified();
            return to.getObject();
        }
    }

    /* from List */
    public void clear() {
        list.clear();
        // The count is reset to zero directly rather than lowered once per element.
        setModified(0);
    }

    /* from List */
    public boolean addAll(Collection c) {
        // The result comes from the size taken before iterating, and each element goes through
        // add, so the count rises once per element.
        int numNew = c.size();
        Iterator i = c.iterator();
        while (i.hasNext()) 
            add(i.next());
        return numNew != 0;
    }

    /* from List */
    public boolean addAll(int index, Collection c) {
        // The index is checked up front, so a bad index fails before anything is inserted.
        if (index > size() || index < 0) {
            throw new IndexOutOfBoundsException("Index: " + index + 
                                                  ", Size: " + size());
        }
        
        int numNew = c.size();
        Iterator i = c.iterator();
        // Advancing the index keeps c's order: inserting x, y at 2 puts x at 2 and y at 3.
        while (i.hasNext()) 
            add(index++, i.next());
        return numNew != 0;
    }

    /* from List */
    public Iterator iterator() {
        return iterator(list.iterator());
    }

    /* from Trackable */
    public Iterator iterator(boolean modified) {
        // The backing iterator is filtered with Trackable.Filter.filter(modified), then unwrapped
        // the same way iterator() does.
        return iterator(new FilterIterator(list.iterator(), 
                                            Trackable.Filter.filter(modified)));
    }

    private Iterator iterator(Iterator i) {

        return new Iterator() {

            // The last wrapper returned is kept so that remove can tell whether the removed
            // element was counted.
            private TrackableObject prev;

            public boolean hasNext() {
                return i.hasNext();
            }

            public Object next() {
                this.prev = (TrackableObject) i.next();
                return this.prev.getObject();
            }

            public void remove() {
                // The backing iterator removes first, and the count is lowered afterwards, only
                // for a modified wrapper.
                i.remove();
                if (this.prev.isModified()) decModified();
            }
        };
    }

    /* from List */
    public ListIterator listIterator() {
        return listIterator(0);
    }

    /* from List */
    public ListIterator listIterator(int index) {
        return listIterator(list.listIterator(index));
    }

    /* from Trackable */
    public ListIterator listIterator(boolean modified) {
        return listIterator(0, modified);
    }

    /* from Trackable */
    public ListIterator listIterator(int index, boolean modified) {
        return listIterator(new FilterListIterator(
                                                   list.listIterator(index), 
                                                   Trackable.Filter.filter(modified)));
    }

    private ListIterator listIterator(ListIterator i) {

        return new ListIterator() {

            private TrackableObject prev;

            public boolean hasNext() {
                return i.hasNext();
            }

            public boolean hasPrevious() {
                return i.hasPrevious();
            }

            public Object next() {
                this.prev = (TrackableObject) i.next();
                return this.prev.getObject();
            }

            public Object previous() {
                this.prev = (TrackableObject) i.previous();
                return this.prev.getObject();
            }

            public int nextIndex() {
                return i.nextIndex();
            }

            public int previousIndex() {
                return i.previousIndex();
            }

            public void remove() {
                try {
                    i.remove();
                    if (this.prev.isModified()) AbstractTrackableList.this.decModified();
                } finally {
                    // prev is cleared even if removal throws, so a following set throws
                    // IllegalStateException.
                    this.prev = null;
                }
            }

            public void set(Object o) {
                if (this.prev == null) throw new IllegalStateException();
                boolean wasModified = this.prev.isModified();
                // The same wrapper is updated in place and written back through i.set, so the
                // backing list sees the new object.
                Object old = this.prev.setObject(o);
                try {
                    i.set(this.prev);
                    if (!wasModified && this.prev.isModified()) AbstractTrackableList.this.incModified();
                } catch (ConcurrentModificationException e) {
                    // The wrapper's previous object is put back before the exception is rethrown.
                    this.prev.setObject(old);
                    throw e;
                }
            }

            public void add(Object o) {
                // The size is sampled first, so that if add throws, a grown list shows that the
                // element went in and it is still counted.
                int size = AbstractTrackableList.this.size();
                try {
                    i.add(new TrackableObject(o));
                    AbstractTrackableList.this.incModified();
                } catch (ConcurrentModificationException e) {
                    if (AbstractTrackableList.this.size() > size) AbstractTrackableList.this.incModified();
                    throw e;
                } finally {
                    // Clearing prev makes a set right after add throw IllegalStateException, as
                    // the ListIterator contract expects.
                    this.prev = null;
                }
            }
        };
    }

    /* from List */
    public List subList(int fromIndex, int toIndex) {
        return new AbstractTrackableList(list.subList(fromIndex, toIndex)) {

            {
                // This instance initializer starts the sub-list's own count at the number of
                // elements iterator(true) yields over its range.
                for (Iterator i = iterator(true); i.hasNext(); i.next()) modified++;
            }

            protected void incModified() {
                modified++;
                // Each change is counted both in the sub-list and in the parent.
                AbstractTrackableList.this.incModified();
            }

            protected void decModified() {
                modified--;
                AbstractTrackableList.this.decModified();
            }

            protected void setModified(int modified) {
                // The parent's total moves by the difference between the new and old local counts:
                // with parent 5 and local 2, clear() sets local to 0 and parent to 3.
                AbstractTrackableList.this.setModified(
                        AbstractTrackableList.this.getModified() - this.modified + modified);
                this.modified = modified;
            }

            protected int getModified() {
                // The parent's total is returned, so isModified and toString on a sub-list reflect
                // the whole list.
                return AbstractTrackableList.this.getModified();
            }

        };
    }

    /* from Trackable */
    public boolean isModified() {
        return getModified() > 0;
    }

    /* from Trackable */
    public boolean isModified(Object o) {
        // Only the first element equal to o is checked, and an absent element reports false.
        int index = indexOf(o);
        if (index == -1) return false;
        return isModified(index);
    }

    /* from Trackable */
    public void setModified(boolean modified) {
        Iterator i = list.iterator();
        while (i.hasNext()) {
            ((TrackableObject) i.next()).setModified(modified);
        }
        // Once each wrapper's flag is set, the count is set to the list size or to zero to match.
        setModified(modified ? list.size() : 0);
    }

    /* from Trackable */
    public void setModified(Object o, boolean modifed) {
        int index = indexOf(o);
        if (index != -1) {
            setModified(index, modifed);
        }
    }

    /* from Trackable */
    public boolean isModified(int index) {
        TrackableObject to = (TrackableObject) list.get(index);
        if (to != null) {
            return to.isModified();
        }
        return false;
    }

    /* from Trackable */
    public void setModified(int index, boolean modified) {
        TrackableObject to = (TrackableObject) list.get(index);
        // The count changes only when the flag actually flips, so setting the same state twice
        // leaves it unchanged.
        if (to != null && to.isModified() != modified) {
            to.setModified(modified);
            if (modified) {
                incModified();
            } else {
                decModified();
            }
        }
    }

    /* from Object */
    public String toString() {
        // The modified count is appended in angle brackets: a list with two modified elements ends
        // in <2>.
        return list.toString() + "<" + getModified() + ">";
    }

    /**
     * Increment modified count. Hook for subclasses.
     */
    protected void incModified() {
        modified++;
    }

    /**
     * Decrement modified count. Hook for subclasses. This method should never
     * be called when the modification count is zero. If it is subclasses should
     * define this accordingly.
     */
    protected void decModified() {
        modified--;
    }
    
    /**
     * Set the modified count.  Hook for subclasses. 
     */
    protected void setModified(int modified) {
        this.modified = modified;
    }

    /**
     * Get the current modified count.  Hook for subclasses.
     */
    protected int getModified() {
        return modified;
    }

}
