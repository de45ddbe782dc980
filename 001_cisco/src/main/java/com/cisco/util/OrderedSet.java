package com.cisco.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * OrderedSet is an insertion-ordered list that ignores duplicate adds. This
 * class is not synchronized. A synchronized set can be acquired using the
 * Collections.synchronizedSet(Set) method:
 * <p/>
 * <pre>
 *   Set mySet = Collections.synchronizedSet(new OrderedSet());
 * </pre>
 *
 * @see ArrayList
 * @see Collections#synchronizedSet
 */
public class OrderedSet extends ArrayList implements List, Set, Cloneable
{
    /**
     * The Set instance that contains references to all objects in this list
     */
    private Set set;

    /**
     * Constructs an empty list with an initial capacity of ten.
     */
    public OrderedSet()
    {
        this(10);
    }

    /**
     * Constructs an empty list with the specified initial capacity.
     *
     * @param initialCapacity the initial capacity of the list
     * @throws IllegalArgumentException if the specified initial capacity is
     * negative
     */
    public OrderedSet(int initialCapacity)
    {
        super(initialCapacity);

        // The HashSet mirrors the list's elements; every override below changes both, so
        // contains() and the duplicate checks stay accurate.
        set = new HashSet(initialCapacity);
    }

    /**
     * Constructs a list containing the elements of the specified collection,
     * in the order they are returned by the collection's iterator.
     *
     * @param c the collection whose elements are to be placed into this list
     * @throws NullPointerException if the specified collection is null
     */
    public OrderedSet(Collection c)
    {
        // Capacity is 110% of the source size with integer division: 20 gives 22, 5 gives 5. Above
        // about 19.5 million elements the int product overflows and can go negative, which throws
        // IllegalArgumentException.
        this(c.size() * 110 / 100);

        Iterator i = c.iterator();
        while (i.hasNext())
        {
            // add() drops duplicates, so the result holds each element once in first-seen order.
            add(i.next());
        }
    }

    /**
     * Returns <tt>true</tt> if this set contains the specified element.  More
     * formally, returns <tt>true</tt> if and only if this set contains an
     * element <tt>e</tt> such that <tt>(o==null ? e==null : o.equals(e))</tt>.
     *
     * @param o element whose presence in this set is to be tested.
     * @return <tt>true</tt> if this set contains the specified element.
     */
    public boolean contains(Object o)
    {
        // Answers from the hash set, so it depends on the elements' equals and hashCode agreeing.
        return set.contains(o);
    }

    /**
     * Creates a new instance of the current class that is a simple shallow
     * copy of the current object and returns it to the caller.
     * <p/>
     *
     * @return a copy of the object
     */
    public Object clone()
    {
        // ArrayList.clone copies the element array, but the set field still points at this
        // instance's set until it is replaced below.
        OrderedSet s = (OrderedSet) super.clone();

        // the copy gets its own set so the two instances stay independent
        s.set = new HashSet(size());

        // add all of the elements in the super into the set
        Iterator i = super.iterator();

        while (i.hasNext())
        {
            s.set.add(i.next());
        }

        return s;
    }

    /**
     * Replaces the element at the specified position in this list with the
     * specified element.
     *
     * @param index index of element to replace
     * @param element element to be stored at the specified position
     * @return the element previously at the specified position, or null if
     * the element is already a member
     * @throws IndexOutOfBoundsException {@inheritDoc}
     */
    public Object set(int index, Object element)
    {
        if (index >= size() || index < 0)
        {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size());
        }

        // add this object to the set   (if this returns false, then the
        // object was a duplicate
        if (!set.add(element))
        {
            // A duplicate leaves the list unchanged and returns null, even when it already sits at
            // this index.
            return null;
        }

        // if the set, add was successful try it with the array
        Object ret = super.set(index, element);

        // removed the old element from the set to keep the "set"
        // part and the "array" part in line
        set.remove(ret);

        return ret;
    }

    /**
     * Appends the specified element to the end of this list.
     *
     * @param o element to be appended to this list
     * @return <tt>true</tt> Returns true if the object was added to the set
     * and list, false otherwise
     */
    public boolean add(Object o)
    {
        // Duplicates are rejected without touching the list.
        if (!set.add(o))
        {
            // this means that the set.add failed, so it's already a member of
            //or set
            return false;
        }

        // if the set, add was successful try it with the array
        return super.add(o);
    }

    /**
     * Inserts the specified element at the specified position in this list.
     * Shifts the element currently at that position (if any) and any
     * subsequent elements to the right (adds one to their indices).
     *
     * @param index index at which the specified element is to be inserted
     * @param element element to be inserted
     */
    public void add(int index, Object element)
    {
        if (index > size() || index < 0)
        {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size());
        }

        // add this object to the set   (if this returns false, then the
        // object was a duplicate
        if (!set.add(element))
        {
            // this means that the set.add failed, so it's already a member of
            // or, set
            return;
        }

        super.add(index, element);
    }

    /**
     * Appends all of the elements in the specified collection to the end of
     * this list, in the order that they are returned by the specified
     * collection's iterator. The behavior of this operation is unspecified if
     * the specified collection is modified while the operation is in progress.
     * (Note that this will occur if the specified collection is this list, and
     * it's nonempty.)
     *
     * @param c collection containing elements to be added to this list
     * @return <tt>true</tt> Returns true if any of the objects were added to
     * the set and list, false otherwise
     * @throws NullPointerException if the specified collection is null
     * @see #add(Object)
     */
    public boolean addAll(Collection c)
    {
        // set.add also records earlier elements of c, so duplicates inside c are dropped too: with
        // a present, [a, b, b] appends only b.
        ArrayList subc = new ArrayList(c.size());

        // add all of the elements in the collection if they are not already in
        // the set
        Iterator i = c.iterator();
        while (i.hasNext())
        {
            Object o = i.next();

            if (set.add(o))
            {
                subc.add(o);
            }
        }

        // Returns false when nothing new was found.
        return super.addAll(subc);
    }

    /**
     * Inserts all of the elements in the specified collection into this list,
     * starting at the specified position. Shifts the element currently at that
     * position (if any) and any subsequent elements to the right (increases
     * their indices). The new elements will appear in the list in the order
     * that they are returned by the specified collection's iterator.
     *
     * @param index index at which to insert first element from the specified
     * collection
     * @param c elements to be inserted into this list
     * @return <tt>true</tt> Returns true if any of the objects were added to
     * the set and list, false otherwise
     * @throws IndexOutOfBoundsException if the specified index is out of range
     * @throws NullPointerException if the specified collection is null
     */
    public boolean addAll(int index, Collection c)
    {
        // Checked before the loop, so an out-of-range index throws before any element is recorded
        // in the set.
        if (index > size() || index < 0)
        {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size());
        }

        ArrayList subc = new ArrayList(c.size());

        // add all of the elements in the collection if they are not already in
        // the set
        Iterator i = c.iterator();
        while (i.hasNext())
        {
            Object o = i.next();

            if (set.add(o))
            {
                subc.add(o);
            }
        }

        return super.addAll(index, subc);
    }

    /**
     * Removes the element at the specified position in this list. Shifts any
     * subsequent elements to the left (subtracts one from their indices).
     *
     * @param index the index of the element to removed.
     * @return the element previously at the specified position.
     * @throws IndexOutOfBoundsException {@inheritDoc}
     */
    public Object remove(int index)
    {
        // List first: a bad index throws before the set is touched.
        Object ret = super.remove(index);
        set.remove(ret);

        return ret;
    }

    /**
     * Removes the specified element from this list, if present.
     *
     * @param o element to be removed from this list, if present.
     * @return <tt>true</tt> if this list contained the specified element.
     */
    public boolean remove(Object o)
    {
        set.remove(o);
        return super.remove(o);
    }

    /**
     * Removes from this list all of its elements that are contained in the
     * specified collection.
     *
     * @param c collection containing elements to be removed from this list
     * @return <tt>true</tt> if this list changed as a result of the call
     */
    public boolean removeAll(Collection c)
    {
        // ArrayList.removeAll does not go through remove(), so the set follows here.
        set.removeAll(c);
        return super.removeAll(c);
    }

    /**
     * Retains only the elements in this list that are contained in the
     * specified collection.
     *
     * @param c collection containing elements to be retained in this list
     * @return <tt>true</tt> if this list changed as a result of the call
     */
    public boolean retainAll(Collection c)
    {
        set.retainAll(c);
        return super.retainAll(c);
    }

    /**
     * Removes all of the elements from this list. The list will be empty after
     * this call returns.
     */
    public void clear()
    {
        super.clear();
        set.clear();
    }
}
