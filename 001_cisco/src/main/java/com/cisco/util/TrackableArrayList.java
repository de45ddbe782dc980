package com.cisco.util;

import java.util.ArrayList;
import java.util.Collection;

/**
 * <p>Title: TrackableArrayList</p>
 */
public class TrackableArrayList extends AbstractTrackableList implements Cloneable {

	/**
	 * Kept so clone can size its fresh list the same way this one was created.
	 */
	private int initialCapacity;

	public TrackableArrayList(int initialCapacity) {
		super(new ArrayList(initialCapacity));
		this.initialCapacity = initialCapacity;
	}
	public TrackableArrayList() {
		this(10);
	}
	
	public TrackableArrayList(Collection c) {
		// Capacity is 10% over the source size with integer division: 50 gives 55, 5 gives 5, 0
		// gives 0.
		this(c.size()*110/100);
		addAll(c);
	}
	/**
	 * Trims the capacity of this <tt>TrackableArrayList</tt> instance to be the
	 * list's current size.  An application can use this operation to minimize
	 * the storage of a <tt>TrackableArrayList</tt> instance.
	 */
	public void trimToSize() {
		((ArrayList) list).trimToSize();
	}

	/**
	 * Increases the capacity of this <tt>TrackableArrayList</tt> instance, if
	 * necessary, to ensure that it can hold at least the number of elements
	 * specified by the minimum capacity argument. 
	 *
	 * @param   minCapacity   the desired minimum capacity.
	 */
	public void ensureCapacity(int minCapacity) {
		((ArrayList) list).ensureCapacity(minCapacity);
	}
	// Clonable
	public Object clone() {
		try {
			TrackableArrayList t = (TrackableArrayList) super.clone();
			// Put in new ArrayList and clear modified flag
			t.list = new java.util.ArrayList(initialCapacity);
			t.modified=0;
			if (list.size()>0)
				t.addAll(list);
			return t;
		}
		catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}
}
