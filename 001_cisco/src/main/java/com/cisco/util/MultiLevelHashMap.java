package com.cisco.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Hash table multi-level based Map implementation. Like "{@link 
 * java.util.HashMap}", this class uses a hash table to quickly access the keys
 * of each levels. This implementation is not synchronized.
 *
 * @see GenericMultiLevelMap
 * @see MultiLevelMap
 *
 */
public class MultiLevelHashMap extends GenericMultiLevelMap
implements MultiLevelMap, Cloneable, Serializable {

	/**
	 * the initial capacity used by the top levels
	 * 
	 * @serial
	 */
	protected int initialCapacity;
	
	/**
	 * the load factor used by the top levels
	 * 
	 * @serial
	 */
	protected float loadFactor;

	// Internal constructor
	protected MultiLevelHashMap(final HashMap map, final int initialCapacity,
			final float loadFactor) {
		// The sub-level registry is a plain HashMap built with the same capacity and load factor.
		super(map, new HashMap(initialCapacity, loadFactor));
		// Capacity 0 is stored as 1 for levels created later. The tables of this map were already
		// built with the given value.
		this.initialCapacity = (initialCapacity == 0) ? 1 : initialCapacity;
		this.loadFactor = loadFactor;
	}

	/**
	 * Constructs a new, empty map with the specified initial capacity and
	 * load factor.
	 *
	 * @param initialCapacity the initial capacity used by the top levels.
	 * @param loadFactor      the load factor used by the top levels.
	 * @throws IllegalArgumentException if the initial capacity is negative or
	 *	       if the load factor is non-positive.
	 */
	public MultiLevelHashMap(final int initialCapacity,
			final float loadFactor) {
		// The HashMap constructor rejects a negative capacity or a non-positive load factor.
		this(new HashMap(initialCapacity, loadFactor), initialCapacity,
				loadFactor);
	}

	/**
	 * Constructs a new, empty map with the specified initial capacity.
	 *
	 * @param initialCapacity the initial capacity used by the top levels
	 *				 hashtable.
	 * @throws IllegalArgumentException if the initial capacity is negative
	 */
	public MultiLevelHashMap(final int initialCapacity) {
		this(initialCapacity, 0.75f);
	}

	/**
	 * Constructs a new, empty map with a default initial capacity (101) and
	 * load factor, which is <tt>0.75</tt>.
	 */
	public MultiLevelHashMap() {
		this(101, 0.75f);
	}

	/**
	 * Constructs a new map with the same mappings as the given map.  The
	 * maps will be created with a capacity of twice the number of mappings in
	 * the given top-level map or 11 (whichever is greater), and a default
	 * load factor, which is <tt>0.75</tt>.
	 *
	 * @param m the elements of this map will be placed into this map.
	 */
	public MultiLevelHashMap(final Map m) {
		// Example: a map of 3 mappings gives max(6, 11) = 11, and one of 20 gives 40.
		this(Math.max(2*m.size(), 11), 0.75f);
		putAll(m);
	}

	/**
	 * Constructs a new map with the same mappings as the given multi-level map.  The
	 * maps will be created with a capacity of twice the number of mappings in
	 * the given top-level map or 11 (whichever is greater), and a default
	 * load factor, which is <tt>0.75</tt>.
	 *
	 * @param m the multi-level elements from the given map will be placed
	 *             into this map.
	 * @see #clone()
	 */
	public MultiLevelHashMap(final MultiLevelMap m) {
		this(Math.max(2*m.size(), 11), 0.75f);
		putAll(m);
	}
	
	/**
	 * Create a new multi-level map for the implementation of sub-levels "on the
	 * fly".
	 */
	protected GenericMultiLevelMap newLevel() {
		// Each new level reuses this level's capacity and load factor, so they propagate down the
		// tree.
		return new MultiLevelHashMap(this.initialCapacity, this.loadFactor);
	}

	/**
	 * Returns a shallow copy of this map, including levels. The keys and
	 * values themselves are not cloned.
	 *
	 * @return a shallow copy of this map.
	 * @see Cloneable
	 */
	public Object clone() {
		try {
			// Both tables of the copy are replaced below: the value map by a copy and each
			// sub-level by its own clone. Keys and values stay shared.
			final MultiLevelHashMap m = (MultiLevelHashMap)super.clone();
			Map.Entry e;
			final Iterator i = levels.entrySet().iterator();
			m.map = (Map)((HashMap)map).clone();
			// Example: 3 sub-levels give a registry of max(6, 11) = 11.
			m.levels = new HashMap(Math.max(2*levels.size(), 11),
					loadFactor);
			while (i.hasNext()) {
				e = (Map.Entry)i.next();
				// Each sub-level is cloned recursively, so no level is shared with the original.
				m.levels.put(e.getKey(), ((MultiLevelHashMap)e.getValue())
						.clone());
			}
			return m;
		} catch (final CloneNotSupportedException e) {
			// this shouldn't happen, since we are Cloneable
			throw new InternalError();
		}
	}
}
