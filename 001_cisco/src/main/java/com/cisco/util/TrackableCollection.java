package com.cisco.util;

import com.cisco.lang.Trackable;

import java.util.Collection;
import java.util.Iterator;

/**
 * <p>
 * A Collection which keeps track of modified objects. Objects are considered modified if an item
 * is add to the Collection or deleted from the Collection (remove). Modification of 
 * <code>java.lang.Object</code>s contained in the Collection is not tracked.</p>
 * <p><strong>Note :</strong> Objects keep track of their own modifications. When an
 * object contained by a Collection has been modified, the whole object
 * will be returned by <code>iterator(true)</code>.</p>
 * <p>The modified-ness of objects is exposed by the
 * <code>iterator(boolean modifiedOnly)</code> method.</p>
 */
public interface TrackableCollection extends Collection, Trackable {

	/**
	 * Collection and components
	 */
	public boolean isModified();
	/**
	 * Per-element counterpart of isModified(), which covers the collection as a whole.
	 */
	public boolean isModified(Object element);

	/**
	 * Sets or clears the collection-wide flag. The two-argument form does the same for a single
	 * element.
	 */
	public void setModified(boolean modified);
	public void setModified(Object element, boolean modified);

	/**
	 * Returns an iterator over the elements in this collection that
	 * obey the argument.
	 * <p/>
	 * <p>There are no guarantees concerning the order in which the elements
	 * are returned (unless this collection is an instance of some class that
	 * provides a guarantee).
	 *
	 * @param modifiedOnly Iterator returns only modified elements if true, all elements
	 *                     otherwise.
	 * @return an iterator over the elements in this collection.
	 */
	Iterator iterator(boolean modifiedOnly);
}
