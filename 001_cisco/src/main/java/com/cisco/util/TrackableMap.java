package com.cisco.util;

import com.cisco.lang.Trackable;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * A Map which keeps track of modified objects. Objects are considered modified if an item
 * is add to the Map or deleted from the Map (remove). Modification of 
 * <code>java.lang.Object</code>s contained in the Map is not tracked, as
 * objects know if they have been modified.</p>
 * <p><strong>Note :</strong> Objects keep track of their own modifications. When an
 * object contained by a Map has been modified, the whole object
 * will be returned by <code>iterator(true)</code>.</p>
 * <p>The modified-ness of objects is exposed by the
 * <code>iterator(boolean modifiedOnly)</code> method.</p>
 */
public interface TrackableMap extends Map, Trackable{

	/**
	 * <p>Specialized Entry - our own flavor to make sure the Map
	 * can take over the maintenance and notification of its contents</p>
	 *
	 * <p>Title: TrackableEntry</p>
	 */
interface TrackableEntry extends Map.Entry, Trackable {
	public  Map.Entry getEntry();
}

/**
 * Map-wide flag. The keyed form covers the entry for one key, not a value.
 */
public boolean isModified();
public boolean isModified(Object key);

public void setModified(boolean modified);
public void setModified(Object key, boolean modified);

/**
 * Redeclared here so implementations can return views of their own. Their types stay plain Set and
 * Collection.
 */
public Set keySet();
public Collection values();
public Set entrySet();
}
