package com.cisco.util;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Generic multi-level map implementation.
 * 
 * <p><strong>Note:</strong> the {@link #newLevel()} method must be implemented in 
 * order to allow to auto-deepen the multi-levels.</p>
 *
 * @see com.cisco.util.AbstractMultiLevelMap
 * @see com.cisco.util.MultiLevelMap
 * @see com.cisco.util.MultiLevelHashMap
 *
 */
public abstract class GenericMultiLevelMap extends AbstractMultiLevelMap
implements MultiLevelMap, Serializable {
	
	/**
	 * the key of this level
	 * 
	 * @serial
	 */
	protected Object[] key;

	/**
	 * the generic map for this level
	 * 
	 * @serial
	 */
	protected Map map;
	
	/**
	 * the map of all sub-levels
	 * 
	 * @serial
	 */
	protected Map levels;

	// Internal constructor
	private GenericMultiLevelMap() {
	}

	/**
	 * Constructs a new multi-level map.
	 * 
	 * @param map a Map implementation for the first level keys.
	 * @param levels a Map implementation for the sub-levels. The ordering and
	 * 				 characteristics of this Map will define the ordering and
	 * 				 characteristics of all sub-level views' order and container.
	 */
	protected GenericMultiLevelMap(final Map map, final Map levels) {
		// Both backing maps are required because every operation below uses them without a null
		// check.
		if (map == null || levels == null) {
			throw new NullPointerException();
		}
		this.map = map;
		this.levels = levels;
		// The root path is one empty slot. Each level created later gets a path one slot longer:
		// the parent path without its trailing slot, then the level's key, then a new trailing
		// slot. For example the root is [null], level "a" is [a, null] and level "a","b" is [a, b,
		// null].
		this.key = new Object[1];
	}
	
	/**
	 * Create a new multi-level map for the implementation of sub-levels "on the
	 * fly".
	 */
	protected abstract GenericMultiLevelMap newLevel();

	// --- Query Operations ---

	/**
	 * Returns the number of keys in this multi-level map.<p>
	 * 
	 * If the multi-level map contains more than <tt>Integer.MAX_VALUE</tt>
	 * elements, returns <tt>Integer.MAX_VALUE</tt>.
	 *
	 * @return the number of key-value mappings in this map.
	 */
	public int size() {
		// This counts the mappings of this level's map plus those of every sub-level, recursively.
		// Sub-level keys are not counted.
		int count = map.size();
		if (count == Integer.MAX_VALUE)
			return count;
		
		int prev;
		for (Iterator i = levels.values().iterator(); i.hasNext(); ) {
			prev = count;
			// Each added size lies between 0 and Integer.MAX_VALUE, so the int sum can wrap at
			// most once, and a wrapped sum is smaller than the previous one. For example,
			// MAX_VALUE - 1 plus 5 wraps to a negative value, and the result is capped at
			// MAX_VALUE.
			if (prev > (count += ((GenericMultiLevelMap)i.next()).size()))
				return Integer.MAX_VALUE;
		}
		return count;
	}

	/**
	 * Returns <tt>true</tt> if this multi-level map contains no key-value
	 * mappings.
	 *
	 * @return <tt>true</tt> if this map contains no key-value mappings.
	 */
	public boolean isEmpty() {
		if (!map.isEmpty())
			return false;
		// remove and clear leave sub-level objects in place, so a sub-level can exist while
		// holding nothing. Each one has to be checked.
		if (!levels.isEmpty()) {
			for (Iterator i = levels.values().iterator(); i.hasNext(); )
				if (!((GenericMultiLevelMap)i.next()).isEmpty())
					return false;
		}
		return true;
	}

	/**
	 * Returns <tt>true</tt> if this multi-level map contains a mapping for a
	 * given complex.
	 *
	 * @param key the key to check for.
	 * @return <tt>true</tt> if this map contains a mapping for the given
	 *         sub-key.
	 */
	public boolean containsKey(Object[] key) {
		// A null or empty complex is treated as the single key null at this level. It never means
		// "this level itself".
		if ((key == null) || (key.length == 0)) {
			key = new Object[] { null };
		}
		return containsKey(key, 0);
	}

	// Internal containsKey
	private boolean containsKey(Object[] key, int level) {
		// The last element of the complex addresses this level's map, and each earlier element
		// selects a sub-level. A missing sub-level means the key is absent, and nothing is
		// created.
		if (key.length == level + 1)
			return map.containsKey(key[level]);
		GenericMultiLevelMap lmap =
			(GenericMultiLevelMap)levels.get(key[level]);
		if (lmap != null)
			return lmap.containsKey(key, level + 1);
		return false;
	}

	/**
	 * Returns <tt>true</tt> if this multi-level map contains the given value.
	 * More formally, returns <tt>true</tt> if and only if this map contains at
	 * least one mapping to the given value or at least one of its sub-levels
	 * contains one mapping to the given value.
	 *
	 * @param value the value to check for.
	 * @return <tt>true</tt> if this map maps one or more key to this value.
	 */
	public boolean containsValue(Object value) {
		if (map.containsValue(value))
			return true;
		for (Iterator i = levels.values().iterator(); i.hasNext(); )
			if (((GenericMultiLevelMap)i.next()).containsValue(value))
				return true;
		return false;
	}

	/**
	 * Returns the value to which this map maps a given sub-key, or
	 * <tt>null</tt> if the map contains no mapping for this key.
	 *
	 * @param key the key whose associated value is to be returned.
	 * @return the value to which this map maps the specified key, or
	 *         <tt>null</tt> if the map contains no mapping for this key.
	 */
	public Object get(Object[] key) {
		if ((key == null) || (key.length == 0)) {
			key = new Object[] { null };
		}
		return get(key, 0);
	}

	// Internal get
	private Object get(Object[] key, int level) {
		if (key.length == level + 1)
			return map.get(key[level]);
		GenericMultiLevelMap lmap =
			(GenericMultiLevelMap)levels.get(key[level]);
		if (lmap != null)
			return lmap.get(key, level + 1);
		return null;
	}

	// --- Modification Operations ---

	/**
	 * Associates the specified value with the specified keys in this map.
	 * Missing levels will be automatically created. If the map previously
	 * contained a mapping for this set of keys, the old value is replaced.
	 *
	 * @param key key with which the specified value is to be associated.
	 * @param value value to be associated with the specified key.
	 * @return previous value associated with specified key, or <tt>null</tt>
	 *	       if there was no mapping for key.  A <tt>null</tt> return can
	 *           also indicate that the map previously associated <tt>null</tt>
	 *           with the specified key.
	 */
	public Object put(Object[] key, Object value) {
		if ((key == null) || (key.length == 0)) {
			key = new Object[] { null };
		}
		return put(key, 0, value);
	}

	// Internal put
	private Object put(Object[] key, int level, Object value) {
		// Unlike get, put creates each missing intermediate level through newLevel().
		if (key.length == level + 1)
			return map.put(key[level], value);
		GenericMultiLevelMap lmap =
			(GenericMultiLevelMap)levels.get(key[level]);
		if (lmap == null) {
			lmap = newLevel();
			// Example: from [a, null], key "b" gives the path [a, b, null].
			Object[] lk = new Object[this.key.length + 1];
			System.arraycopy(this.key, 0, lk, 0, this.key.length - 1);
			lk[this.key.length - 1] = key[level];
			lmap.key = lk;
			// The new level is registered before the descent, so the value is stored inside the
			// registered level.
			levels.put(key[level], lmap);
		}
		return lmap.put(key, level + 1, value);
	}

	/**
	 * Removes the mapping for the given complex from this multi-level map if
	 * present.
	 *
	 * @param key key whose mapping is to be removed from the map.
	 * @return previous value associated with specified key, or <tt>null</tt>
	 *	       if there was no mapping for key.  A <tt>null</tt> return can
	 *           also indicate that the map previously associated <tt>null</tt>
	 *           with the specified key.
	 */
	public Object remove(Object[] key) {
		if ((key == null) || (key.length == 0)) {
			key = new Object[] { null };
		}
		return remove(key, 0);
	}

	// Internal remove
	private Object remove(Object[] key, int level) {
		// Removing a mapping never drops its sub-level, even when that sub-level becomes empty.
		// Its key stays in subLevelKeySet().
		if (key.length == level + 1)
			return map.remove(key[level]);
		GenericMultiLevelMap lmap =
			(GenericMultiLevelMap)levels.get(key[level]);
		if (lmap != null) {
			return lmap.remove(key, level + 1);
		}
		return null;
	}

	// --- Bulk Operations ---

	/**
	 * Removes all mappings including levels from this multi-level map.
	 */
	public void clear() {
		// Sub-levels are emptied but stay registered. Their keys remain in subLevelKeySet(), and
		// views returned earlier by subLevelMap stay attached.
		map.clear();
		for (Iterator i = levels.values().iterator(); i.hasNext(); )
			((GenericMultiLevelMap)i.next()).clear();
	}

	// --- Views ---

	private transient Set keySet = null;
	/**
	 * Views are created on first use and then cached. Being transient, they are rebuilt after
	 * deserialization.
	 */
	private transient Set entrySet = null;
	private transient Collection values = null;

	/**
	 * Iterator modes: KEYS yields complexes, VALUES yields values, and ENTRIES yields Entry
	 * objects.
	 */
	private static final int KEYS = 0;
	private static final int VALUES = 1;
	private static final int ENTRIES = 2;

	/**
	 * Returns a {@link Set} view of the keys contained in this multi-level
	 * map. Each element in the returned set is a complex (array of {@link
	 * Object} corresponding to the whole multi-level path. The set is backed
	 * by the map, so changes to the map are reflected in the set, and
	 * vice-versa. If the map is modified while an iteration over the set is in
	 * progress, the results of the iteration are undefined. The set supports
	 * element removal, which removes the corresponding mapping from the map,
	 * via the <tt>Iterator.remove</tt>, <tt>Set.remove</tt>,
	 * <tt>removeAll</tt>, <tt>retainAll</tt>, and <tt>clear</tt> operations.
	 * It does not support the <tt>add</tt> or <tt>addAll</tt> operations.
	 *
	 * @return a set view of the sub-levels contained in this map.
	 */
	public Set keySet() {
		if (keySet == null) {
			keySet = new AbstractSet() {
				public Iterator iterator() {
					return GenericMultiLevelMap.this.iterator(KEYS);
				}

				public int size() {
					return GenericMultiLevelMap.this.size();
				}

				public boolean contains(Object o) {
					// The argument is typed Object, so this resolves to the containsKey(Object)
					// overload, not containsKey(Object[]).
					return GenericMultiLevelMap.this.containsKey(o);
				}

				public boolean remove(Object o) {
					if (!GenericMultiLevelMap.this.containsKey(o)) {
						return false;
					}
					GenericMultiLevelMap.this.remove(o);
					return true;
				}

				public void clear() {
					GenericMultiLevelMap.this.clear();
				}
			};
		}
		return keySet;
	}

	/**
	 * Returns a {@link Collection} view of the values contained in this
	 * multi-level map. The collection is backed by the map, so changes to the
	 * map are reflected in the collection, and vice-versa. If the map is
	 * modified while an iteration over the collection is in progress, the
	 * results of the iteration are undefined. The collection supports element
	 * removal, which removes the corresponding mapping from the map, via the
	 * <tt>Iterator.remove</tt>, <tt>Collection.remove</tt>, <tt>removeAll</tt>,
	 * <tt>retainAll</tt> and <tt>clear</tt> operations. It does not support the
	 * <tt>add</tt> or <tt>addAll</tt> operations.
	 *
	 * @return a collection view of the values contained in this map.
	 */
	public Collection values() {
		if (values == null) {
			values = new AbstractCollection() {
				public Iterator iterator() {
					return GenericMultiLevelMap.this.iterator(VALUES);
				}

				public int size() {
					return GenericMultiLevelMap.this.size();
				}

				public boolean contains(Object v) {
					return GenericMultiLevelMap.this.containsValue(v);
				}

				public void clear() {
					GenericMultiLevelMap.this.clear();
				}
			};
		}
		return values;
	}

	/**
	 * Returns a {@link Set} view of the mappings contained in this multi-level
	 * map. The set is backed by the map, so changes to the map are reflected in
	 * the set, and vice-versa. If the map is modified while an iteration over
	 * the set is in progress, the results of the iteration are undefined. The
	 * set supports element removal, which removes the corresponding mapping
	 * from the map, via the <tt>Iterator.remove</tt>, <tt>Set.remove</tt>,
	 * <tt>removeAll</tt>, <tt>retainAll</tt> and <tt>clear</tt> operations. It
	 * does not support the <tt>add</tt> or <tt>addAll</tt> operations.
	 *
	 * @return a set view of the mappings contained in this map.
	 */
	public Set entrySet() {
		if (entrySet == null) {
			entrySet = new AbstractSet() {
				public Iterator iterator() {
					return GenericMultiLevelMap.this.iterator(ENTRIES);
				}

				public boolean contains(Object o) {
					// Only Entry objects made by this class can match. The wrapped single-level
					// entry is checked only at the level whose stored path equals the entry's.
					if (!(o instanceof Entry)) {
						return false;
					}
					
					if (Arrays.equals(((Entry)o).path(), GenericMultiLevelMap.this.key)
							&& GenericMultiLevelMap.this.map.entrySet()
							.contains(((Entry)o).entry)) {
						return true;
					}
					
					for (Iterator i = GenericMultiLevelMap.this.levels.values()
							.iterator(); i.hasNext();)
						if (((GenericMultiLevelMap)i.next()).entrySet()
								.contains(o))
							return true;
					
					return false;
				}

				public boolean remove(Object o) {
					if (!(o instanceof Entry)) {
						return false;
					}
					
					// Like contains: this level's map is tried first, then each sub-level in turn,
					// and the first successful removal stops the search.
					if (Arrays.equals(((Entry)o).path(), GenericMultiLevelMap.this.key)
							&& GenericMultiLevelMap.this.map.entrySet()
							.remove(((Entry)o).entry)) {
						return true;
					}
					
					for (Iterator i = GenericMultiLevelMap.this.levels.values()
							.iterator(); i.hasNext();)
						if (((GenericMultiLevelMap)i.next()).entrySet()
								.remove(o))
							return true;
					
					return false;
				}

				public int size() {
					return GenericMultiLevelMap.this.size();
				}

				public void clear() {
					GenericMultiLevelMap.this.clear();
				}
			};
		}
		return entrySet;
	}

	/**
	 * Returns the map on which the values are stored for the keys at this
	 * level.
	 *
	 * @return the map of this level.
	 */
	public Map levelMap() {
		return map;
	}

	/**
	 * Returns the sub-level of the multi-level map identified by the key
	 * complex. Missing levels are automatically created.
	 *
	 * @param key the key complex identifying the sub-level.
	 * @return the multi-level map for the given key complex.
	 */
	public MultiLevelMap subLevelMap(Object[] key) {
		// An empty complex becomes {null}, so the result is the sub-level keyed null, not this
		// map.
		if ((key == null) || (key.length == 0)) {
			key = new Object[] { null };
		}
		return subLevelMap(key, 0);
	}

	/**
	 * Returns the sub-level identified by the keys of the complex starting at
	 * the given position. Missing levels are automatically created.
	 *
	 * @param key the key complex identifying the sub-level.
	 * @param level the position in the complex of the key for this level.
	 * @return the multi-level map for the given key complex.
	 */
	public MultiLevelMap subLevelMap(Object[] key, int level) {
		// Once every key has been consumed, the current level is the result.
		if (key.length == level)
			return this;
		GenericMultiLevelMap lmap =
			(GenericMultiLevelMap)levels.get(key[level]);
		// Missing levels are created and registered exactly as in put, with the same path
		// derivation.
		if (lmap == null) {
			lmap = newLevel();
			Object[] lk = new Object[this.key.length + 1];
			System.arraycopy(this.key, 0, lk, 0, this.key.length - 1);
			lk[this.key.length - 1] = key[level];
			lmap.key = lk;
			levels.put(key[level], lmap);
		}
		return lmap.subLevelMap(key, level + 1);
	}

	/**
	 * Returns the keys of the sub-levels contained in this map.
	 *
	 * @return the key set of the sub-levels.
	 */
	public Set subLevelKeySet() {
		// This is the live key set of the level registry, so removing from it drops whole
		// sub-levels.
		return levels.keySet();
	}

	// --- Views Factory for entries ---

	/**
	 * An entry representing a user's manipulation of a multi-level mapping.
	 * An <tt>Entry</tt> instance is valid only during the iteration.
	 */
	class Entry implements MultiLevelMap.Entry {
		
		/**
		 * Wraps one level's Map.Entry. level is the number of keys in the full path.
		 */
		private final Map.Entry entry;
		private int level;
		private Object[] key = null;
		private Integer hash = null;

		Entry(Map.Entry entry, int level) {
			this.entry = entry;
			this.level = level;
		}

		// Stored path of the level that owns the wrapped entry.
		private Object[] path() {
			return GenericMultiLevelMap.this.key;
		}

		/**
		 * Returns the complex corresponding to this entry. Each element in the
		 * complex represents one level of the multi-level map.
		 *
		 * @return the complex corresponding to this entry.
		 */
		public Object[] getKey() {
			// The path is built once, from the owning level's stored path plus the entry key.
			// Example: with a level path of [a, b, null] and level 3, it copies a and b and
			// appends the key, giving [a, b, k].
			if (key == null) {
				key = new Object[level];
				System.arraycopy(GenericMultiLevelMap.this.key,
						GenericMultiLevelMap.this.key.length - level, key, 0,
						key.length - 1);
				key[key.length - 1] = entry.getKey();
			}
			return key;
		}

		/**
		 * Returns the value corresponding to this entry. If the mapping has
		 * been removed from the multi-level map, the behavior of this method
		 * is undefined.
		 *
		 * @return the value corresponding to this entry.
		 */
		public Object getValue() {
			return entry.getValue();
		}

		/**
		 * Replaces the value corresponding to this entry with the specified
		 * value. If the mapping has been removed from the multi-level map,
		 * the behavior of this method is undefined.
		 *
		 * @param value new value to be stored in this entry.
		 * @return old value corresponding to the entry.
		 */
		public Object setValue(Object value) {
			return entry.setValue(value);
		}

		/**
		 * Compares the specified object with this entry for equality. Returns
		 * <tt>true</tt> if the given object is also a multi-level map entry
		 * corresponding to a sub-key and the two contain the same mappings.
		 *
		 * @param o object to be compared for equality with this entry.
		 * @return <tt>true</tt> if the specified object is equal to this
		 *         entry.
		 */
		public boolean equals(Object o) {
			if (!(o instanceof MultiLevelMap.Entry)) {
				return false;
			}
			MultiLevelMap.Entry e = (MultiLevelMap.Entry)o;
			return Arrays.equals(getKey(), e.getKey())
					&& (getValue() == null ? e.getValue() == null
							: getValue().equals(e.getValue()));
		}

		/**
		 * Returns the hash code value for this entry. The first computed
		 * result is saved in the entry and returned on later calls.
		 *
		 * @return the hash code value for this entry.
		 */
		public int hashCode() {
			// The hash is cached at the first call, so a later setValue does not change it. XOR
			// makes the result independent of the order of the keys.
			if (hash == null) {
				int h = getValue() == null ? 0 : getValue().hashCode();
				Object[] key = getKey();
				for (int i = 0; i < key.length; i++) {
					h ^= key[i] == null ? 0 : key[i].hashCode();
				}
				hash = h;
				return h;
			}
			return hash.intValue();
		}

		/**
		 * Returns a string representation of this entry.
		 *
		 * @return a string representation of this entry.
		 */
		public String toString() {
			// Format example: "[a | b]=v".
			StringBuffer buf = new StringBuffer("[");
			Object[] key = getKey();
			for (int i = 0; i < key.length; i++) {
				if (i > 0) {
					buf.append(" | ");
				}
				buf.append(key[i]);
			}
			buf.append(']').append('=').append(getValue());
			return buf.toString();
		}
	}

	// Views' Iterator Factory
	private final Iterator iterator(int type) {
		return new GenericIterator(type);
	}

	// Views' Iterator Factory
	private final Iterator iterator(int type, int level) {
		return new GenericIterator(type, level);
	}

	// Views' Iterator implementation
	private class GenericIterator implements Iterator {

		/**
		 * Iteration walks this level's own entries first, then each sub-level in the order of the
		 * registry, depth first.
		 */
		Iterator i = GenericMultiLevelMap.this.map.entrySet().iterator();
		Iterator l = GenericMultiLevelMap.this.levels.values().iterator();
		int type;
		int level;
		ConcurrentModificationException exception = null;

		GenericIterator(int type) {
			// At the level the iterator starts from, complexes have one element. Each deeper level
			// adds one.
			this(type, 1);
		}

		GenericIterator(int type, int level) {
			this.type = type;
			this.level = level;
		}

		public boolean hasNext() {
			return hasNext(true);
		}

		private boolean hasNext(boolean save) {
			// Empty sub-levels are skipped until one has an entry or the registry is exhausted.
			while (!i.hasNext()) {
				if (!l.hasNext()) {
					return false;
				}
				try {
					// Sub-levels are always iterated as ENTRIES, so next() can project the key or
					// the value from the full-path Entry it receives.
					i = ((GenericMultiLevelMap)l.next()).iterator(ENTRIES,
						level + 1);
				} catch (ConcurrentModificationException e) {
					// Called from hasNext(), the exception is kept and true is returned, so that
					// the following next() or remove() throws it. Called from next(), it is thrown
					// at once.
					if (save) {
						exception = e;
						return true;
					} else {
						throw e;
					}
				}
			}
			return true;
		}

		public Object next() {
			if (exception != null) {
				throw exception;
			}
			if (!hasNext(false)) {
				throw new NoSuchElementException();
			}
			Object o = i.next();
			// Entries from sub-levels already carry their full path.
			if (o instanceof MultiLevelMap.Entry) {
				MultiLevelMap.Entry e = ((MultiLevelMap.Entry)o);
				return ((type == KEYS) ? e.getKey()
					: ((type == VALUES) ? e.getValue() : e));
			}
			Map.Entry e = ((Map.Entry)o);
			if (type == KEYS) {
				// Same path derivation as Entry.getKey().
				Object[] key = new Object[level];
				System.arraycopy(GenericMultiLevelMap.this.key,
					GenericMultiLevelMap.this.key.length - level, key, 0,
					key.length - 1);
				key[key.length - 1] = e.getKey();
				return key;
			} else if (type == VALUES) {
				return e.getValue();
			} else {
				return new Entry(e, level);
			}
		}

		public void remove() {
			if (exception != null) {
				throw exception;
			}
			// After the iterator has advanced into a sub-level, i belongs to that sub-level, so
			// the removal happens there.
			i.remove();
		}
	}
}
