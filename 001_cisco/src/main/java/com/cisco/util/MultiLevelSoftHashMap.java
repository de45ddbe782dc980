package com.cisco.util;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

/**
 * Soft Hash table based multi-level Map Implementation. Like {@link
 * MultiLevelMap}, this class uses a multi-level table to quickly access the
 * keys of each level. The contract is the same as {@link MultiLevelHashMap},
 * except that the levels are backed by {@link SoftHashMap}s.
 *
 * @see MultiLevelHashMap
 * @see MultiLevelMap
 * @see SoftHashMap
 *
 */
public class MultiLevelSoftHashMap extends MultiLevelHashMap
		implements MultiLevelMap, Cloneable, Serializable {

	protected MultiLevelSoftHashMap(final SoftHashMap map,
			final int initialCapacity, final float loadFactor) {
		// The value table is a SoftHashMap. It is accepted as a HashMap, so it extends HashMap.
		// The registry built by the super constructor is a plain HashMap.
		super(map, initialCapacity, loadFactor);
	}

	/**
	 * Constructs a new, Soft empty map with the specified initial capacity and
	 * load factor.
	 *
	 * @param initialCapacity the initial capacity used by the top levels
	 *			     hashtable.
	 * @param loadFactor      the load factor of the top levels hashtable.
	 * @throws IllegalArgumentException if the initial capacity is negative or
	 *	       if the load factor is non-positive.
	 */
	public MultiLevelSoftHashMap(final int initialCapacity,
			final float loadFactor) {
		this(new SoftHashMap(initialCapacity, loadFactor), initialCapacity,
				loadFactor);
	}

	/**
	 * Constructs a new, Soft empty map with the specified initial capacity.
	 *
	 * @param initialCapacity the initial capacity used by the top levels
	 *			     hashtable.
	 * @throws IllegalArgumentException if the initial capacity is less
	 *            than zero.
	 */
	public MultiLevelSoftHashMap(final int initialCapacity) {
		this(initialCapacity, 0.75f);
	}

	/**
	 * Constructs a new, Soft empty map with a default initial capacity (101)
	 * and load factor, which is <tt>0.75</tt>.
	 */
	public MultiLevelSoftHashMap() {
		this(101, 0.75f);
	}

	/**
	 * Constructs a new Soft map with the same mappings as the given map.  The
	 * maps will be created with a capacity of twice the number of mappings in
	 * the given top-level map or 11 (whichever is greater), and a default
	 * load factor, which is <tt>0.75</tt>.
	 *
	 * @param m the mappings of this map will be placed into this map.
	 */
	public MultiLevelSoftHashMap(final Map m) {
		this(Math.max(2 * m.size(), 11), 0.75f);
		putAll(m);
	}

	/**
	 * Constructs a new Soft map with the same mappings as the given multi-level map.  The
	 * maps will be created with a capacity of twice the number of mappings in
	 * the given top-level map or 11 (whichever is greater), and a default
	 * load factor, which is <tt>0.75</tt>.
	 *
	 * @param m the multi-level mappings of this map will be placed into this
	 *          map.
	 */
	public MultiLevelSoftHashMap(final MultiLevelMap m) {
		this(Math.max(2 * m.size(), 11), 0.75f);
		putAll(m);
	}
	
	/**
	 * Create a new multi-level map for the implementation of sub-levels "on the
	 * fly".
	 */
	protected GenericMultiLevelMap newLevel() {
		// Sub-levels are soft as well, with the same capacity and load factor.
		return new MultiLevelSoftHashMap(initialCapacity, loadFactor);
	}

	/**
	 * Returns a shallow copy of this map, <em>including levels</em>. The keys
	 * and values themselves are not cloned.
	 *
	 * @return a shallow copy of this map.
	 * @see Cloneable
	 */
	public Object clone() {
		// MultiLevelHashMap.clone() runs first and builds HashMap tables. Here they are replaced
		// by SoftHashMap copies, and each sub-level is cloned again through this override.
		final MultiLevelSoftHashMap m = (MultiLevelSoftHashMap)super.clone();
		Map.Entry e;
		final Iterator i = levels.entrySet().iterator();
		m.map = (Map)((SoftHashMap)map).clone();
		// Example: 3 sub-levels give max(6, 11) = 11. The registry of a clone is a SoftHashMap,
		// unlike the one made by the constructors.
		m.levels = new SoftHashMap(Math.max(2*levels.size(), 11),
					loadFactor);
		while (i.hasNext()) {
			e = (Map.Entry)i.next();
			m.levels.put(e.getKey(), ((MultiLevelSoftHashMap)e.getValue())
					.clone());
		}
		return m;
	}
}
