/*
 * Wraps a HashMap in the tracking map and keeps its capacity and load factor, so that clone can
 * build a new, equally sized HashMap, reset the modified count and copy the entries in through
 * putAll.
 */
package com.cisco.util;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Title: TrackableHashMap</p>
 */
public class TrackableHashMap extends AbstractTrackableMap implements Cloneable {

	protected int initialCapacity;
	protected float loadFactor;

	public TrackableHashMap(int initialCapacity, float loadFactor) {
		super(new HashMap(initialCapacity, loadFactor));
		this.initialCapacity = initialCapacity;
		this.loadFactor = loadFactor;
	}
	public TrackableHashMap(int initialCapacity) {
		this(initialCapacity, 0.75f);
	}
	public TrackableHashMap() {
		this(101, 0.75f);
	}
	public TrackableHashMap(Map t) {
		// Sizes the table at twice the source size with a floor of 11: 3 entries give 11, and 20
		// entries give 40.
		this(Math.max(2*t.size(), 11), 0.75f);
		putAll(t);
	}
	// Clonable
	public Object clone() {
		try {
			// super.clone copies fields shallowly, so the three views are cleared here so that the
			// clone does not share them with the original.
			TrackableHashMap t = (TrackableHashMap) super.clone();
			t.keySet = null;
			t.entrySet = null;
			t.values = null;
			// Put in new HashMap and clear modified flag
			t.map = new java.util.HashMap(initialCapacity, loadFactor);
			t.modified=0;
			if (map.size()>0)
				t.putAll(map);
			return t;
		}
		catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}
}
