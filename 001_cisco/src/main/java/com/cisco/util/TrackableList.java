package com.cisco.util;

import java.util.List;
import java.util.ListIterator;

/**
 * <p>
 * A List which keeps track of modified objects. Objects are considered modified if an item
 * is add to the List or deleted from the List (remove). Modification of 
 * <code>java.lang.Object</code>s contained in the List is not tracked.</p>
 * <p><strong>Note :</strong> Objects keep track of their own modifications. When an
 * object contained by a List has been modified, the whole object
 * will be returned by <code>iterator(true)</code>.</p>
 * <p>The modified-ness of objects is exposed by the
 * <code>iterator(boolean modifiedOnly)</code> method.</p>
 */
public interface TrackableList extends List, TrackableCollection{

	public List subList(int fromIndex, int toIndex);

	/**
	 * Flag for the element at a position rather than for an element value.
	 */
	public boolean isModified(int index);

	public void setModified(int index, boolean modified);

	/**
	 * List counterparts of iterator(boolean). The index form starts at the given position, as
	 * listIterator(int) does.
	 */
	public ListIterator listIterator(boolean modifiedOnly);
	public ListIterator listIterator(int index, boolean modifiedOnly);
}
