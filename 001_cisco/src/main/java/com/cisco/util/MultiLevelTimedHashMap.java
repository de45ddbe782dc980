package com.cisco.util;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

/**
 * Timed Hash table based multi-level Map Implementation. Like {@link
 * MultiLevelMap}, this class uses a multi-level table to quickly access the
 * keys of each level. The contract is the same as {@link MultiLevelHashMap},
 * except that the levels are backed by {@link TimedHashMap}s.
 *
 * @see MultiLevelHashMap
 * @see MultiLevelMap
 * @see TimedHashMap
 *
 */
public class MultiLevelTimedHashMap extends MultiLevelHashMap
		implements MultiLevelMap, Cloneable, Serializable {

	/**
	 * The default is 10 * 60 * 1000 = 600,000 ms, which is ten minutes.
	 */
	private long timeout = 10 * 60 * 1000;
	
	protected MultiLevelTimedHashMap(final TimedHashMap map,
			final int initialCapacity, final float loadFactor) {
		// The field keeps its default here. It is used for levels created later and for the
		// clone's registry, whatever timeout the given map itself was built with.
		super(map, initialCapacity, loadFactor);
	}
	
	protected MultiLevelTimedHashMap(final TimedHashMap map,
			final int initialCapacity, final float loadFactor,
			final long timeout) {
		super(map, initialCapacity, loadFactor);
		// The check runs only after the super constructor, and the given map was built before it.
		// Zero is accepted.
		if (timeout < 0) {
		    throw new IllegalArgumentException("negative timeout: "
			    	+ timeout);
		}
		// This value reaches every sub-level created later through newLevel().
		this.timeout = timeout;
	}

	/**
	 * Constructs a new, Timed empty map with the specified initial capacity and
	 * load factor.
	 *
	 * @param initialCapacity the initial capacity used by the top levels
	 *			     hashtable.
	 * @param loadFactor      the load factor of the top levels hashtable.
	 * @throws IllegalArgumentException if the initial capacity is negative or
	 *	       if the load factor is non-positive.
	 */
	public MultiLevelTimedHashMap(final int initialCapacity,
			final float loadFactor) {
		this(new TimedHashMap(initialCapacity, loadFactor), initialCapacity,
				loadFactor);
	}
	
	/**
	 * Constructs a new, Timed empty map with the specified initial capacity,
	 * load factor, and timeout value.
	 *
	 * @param initialCapacity the initial capacity used by the top levels
	 *                        hashtable.
	 * @param loadFactor      the load factor of the top levels hashtable.
	 * @param timeout         the timeout (in milliseconds) for each entry.
	 * @throws IllegalArgumentException if the initial capacity is negative
	 *	       or if the load factor is non-positive.
	 * @throws IllegalArgumentException if the timeout is negative.
	 */
	public MultiLevelTimedHashMap(final int initialCapacity,
			final float loadFactor, final long timeout) {
		// The same timeout goes to both the top table and this map's field.
		this(new TimedHashMap(initialCapacity, loadFactor, timeout),
				initialCapacity, loadFactor, timeout);
	}

	/**
	 * Constructs a new, Timed empty map with the specified initial capacity.
	 *
	 * @param initialCapacity the initial capacity used by the top levels
	 *			     hashtable.
	 * @throws IllegalArgumentException if the initial capacity is less
	 *            than zero.
	 */
	public MultiLevelTimedHashMap(final int initialCapacity) {
		this(initialCapacity, 0.75f);
	}

	/**
	 * Constructs a new, Timed empty map with the specified initial capacity and
	 * timeout.
	 *
	 * @param initialCapacity the initial capacity used by the top levels
	 *			     hashtable.
	 * @param timeout         the timeout (in milliseconds) for each entry.
	 * @throws IllegalArgumentException if the initial capacity is less
	 *	       than zero or if the timeout is negative.
	 */
	public MultiLevelTimedHashMap(final int initialCapacity,
			final long timeout) {
		this(initialCapacity, 0.75f, timeout);
	}
	
	/**
	 * Constructs a new, Timed empty map with a default initial capacity (101)
	 * and load factor, which is <tt>0.75</tt>.
	 */
	public MultiLevelTimedHashMap() {
		this(101, 0.75f);
	}
	
	/**
	 * Constructs a new, Timed empty map with the specified timeout, a default
	 * initial capacity (101) and load factor, which is <tt>0.75</tt>.
	 *
	 * @param timeout         the timeout (in milliseconds) for each entry.
	 * @throws IllegalArgumentException if the timeout is negative.
	 */
	public MultiLevelTimedHashMap(final long timeout) {
		this(101, 0.75f, timeout);
	}

	/**
	 * Constructs a new timed map with the same mappings as the given map. The
	 * maps will be created with a capacity of twice the number of mappings in
	 * the given top-level map or 11 (whichever is greater), and a default
	 * load factor, which is <tt>0.75</tt>.
	 *
	 * @param m the mappings of this map will be placed into this map.
	 */
	public MultiLevelTimedHashMap(final Map m) {
		this(Math.max(2 * m.size(), 11), 0.75f);
		putAll(m);
	}

	/**
	 * Constructs a new timed map, with the given timeout value, with the same
	 * mappings as the given map. The maps will be created with a capacity of
	 * twice the number of mappings in the given top-level map or 11
	 * (whichever is greater), and a default load factor, which is
	 * <tt>0.75</tt>.
	 *
	 * @param m       the mappings of this map will be placed into this map.
	 * @param timeout the timeout (in milliseconds) for each entry.
	 * @throws IllegalArgumentException if the timeout is negative.
	 */
	public MultiLevelTimedHashMap(final Map m, final long timeout) {
		this(Math.max(2 * m.size(), 11), 0.75f, timeout);
		putAll(m);
	}

	/**
	 * Constructs a new timed map with the same mappings as the given multi-level
	 * map. The maps will be created with a capacity of twice the number of
	 * mappings in the given top-level map or 11 (whichever is greater), and a
	 * default load factor, which is <tt>0.75</tt>.
	 *
	 * @param m the multi-level mappings of this map will be placed into this
	 *          map.
	 */
	public MultiLevelTimedHashMap(final MultiLevelMap m) {
		// For a multi-level source, size() counts mappings on all levels. For example, 4 top-level
		// mappings plus 6 nested ones give max(20, 11) = 20.
		this(Math.max(2 * m.size(), 11), 0.75f);
		putAll(m);
	}
	
	/**
	 * Constructs a new timed map, with the given timeout value, with the same
	 * mappings as the given multi-level map. The maps will be created with a
	 * the capacity of twice the number of mappings in the given top-level
	 * mapor 11 (whichever is greater), and a default load factor, which is
	 * <tt>0.75</tt>.
	 *
	 * @param m     the multi-level mappings of this map will be placed into
	 *              this map.
	 * @param timeout         the timeout (in milliseconds) for each entry.
	 * @throws IllegalArgumentException if the timeout is negative.
	 */
	public MultiLevelTimedHashMap(final MultiLevelMap m, final long timeout) {
		this(Math.max(2 * m.size(), 11), 0.75f, timeout);
		putAll(m);
	}
	
	/**
	 * Create a new multi-level map for the implementation of sub-levels "on the
	 * fly".
	 */
	protected GenericMultiLevelMap newLevel() {
		// The timeout, capacity and load factor propagate to every new level.
		return new MultiLevelTimedHashMap(initialCapacity, loadFactor, timeout);
	}

	/**
	 * Returns a shallow copy of this map, <em>including levels</em>. The keys
	 * and values themselves are not cloned.
	 *
	 * @return a shallow copy of this map.
	 * @see Cloneable
	 */
	public Object clone() {
		// MultiLevelHashMap.clone() runs first and builds HashMap tables. TimedHashMap is accepted
		// as a HashMap by the constructors, so its cast there succeeds. The tables are then
		// replaced here.
		final MultiLevelTimedHashMap m =
			(MultiLevelTimedHashMap)super.clone();
		Map.Entry e;
		final Iterator i = levels.entrySet().iterator();
		m.map = (Map)((TimedHashMap)map).clone();
		// In a clone the registry is a TimedHashMap using this map's timeout, while the
		// constructors build a plain HashMap.
		m.levels = new TimedHashMap(Math.max(2*levels.size(), 11),
					loadFactor, timeout);
		while (i.hasNext()) {
			e = (Map.Entry)i.next();
			// Each sub-level is a MultiLevelTimedHashMap because newLevel() creates only those,
			// and it is cloned through this override.
			m.levels.put(e.getKey(), ((MultiLevelTimedHashMap)e.getValue())
					.clone());
		}
		return m;
	}
}
