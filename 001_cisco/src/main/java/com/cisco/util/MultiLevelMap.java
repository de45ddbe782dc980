package com.cisco.util;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * A multi-level map is a generalization of an indexed container, where indexes
 * can be any {@link Object} and are organized by levels. Like {@link Map}, it
 * maps keys to values. The difference between a {@link Map} and a {@link
 * MultiLevelMap} is that a key on a {@link MultiLevelMap} is represented by a
 * complex (array) of keys, one for each level, so that we can reach one or
 * more levels of other {@link MultiLevelMap}s.
 * 
 * <pre>
 * MultiLevelMap mlevelmap = new MultiLevelHashMap();
 * mlevelmap.put("a", "b", "existingValue");
 * mlevelmap.get("a", "b")  -->  "existingValue"
 * mlevelmap.get("a", "c")  -->  null
 * </pre>
 * 
 * The {@link MultiLevelMap} could be seen as a tree of {@link Map}s indexed
 * by {@link Object} at each level, where the most internal level of the map
 * contains the requested value:
 * 
 * <pre>
 *   MultiLevelMap.get(key1, key2, key3) --> SAME AS:
 *   MultiLevelMap.subLevelMap(key1, key2).levelMap().get(key3)
 * </pre>
 *
 * @see com.cisco.util.AbstractMultiLevelMap
 *
 * @see GenericMultiLevelMap
 * @see MultiLevelHashMap
 * @see MultiLevelSoftHashMap
 * @see MultiLevelTimedHashMap
 */
public interface MultiLevelMap {

	/**
	 * Returns the number of top-level keys, plus the sub-levels, in this
	 * multi-level map. If a <tt>MultiLevelMap</tt> contains more than
	 * <tt>Integer.MAX_VALUE</tt> elements, returns
	 * <tt>Integer.MAX_VALUE</tt>.
	 *
	 * @return the number of key-value mappings in this map.
	 */
	public int size();

	/**
	 * Returns <tt>true</tt> if this multi-level map contains no key-value
	 * mappings.
	 *
	 * @return <tt>true</tt> if this map contains no key-value mappings.
	 */
	public boolean isEmpty();

	/**
	 * Returns <tt>true</tt> if this multi-level map contains a mapping for a
	 * given complex.
	 *
	 * @param key the key to check for.
	 * @return <tt>true</tt> if this map contains a mapping for the given
	 *         sub-key.
	 */
	public boolean containsKey(final Object[] key);

	/**
	 * Returns <tt>true</tt> if this multi-level map contains a mapping for a
	 * given level-key.
	 *
	 * @param key the key of the top-level to check for.
	 * @return <tt>true</tt> if this map contains a mapping for the given
	 *         sub-key.
	 */
	public boolean containsKey(final Object key);

	/**
	 * Returns <tt>true</tt> if this multi-level map contains a mapping for a
	 * given two-level key.
	 *
	 * @param key1 the key of the first level to check for.
	 * @param key2 the key of the second level within the first, to check for.
	 * @return <tt>true</tt> if this map contains a mapping for the given
	 *         sub-key.
	 */
	public boolean containsKey(final Object key1, final Object key2);

	/**
	 * Returns <tt>true</tt> if this multi-level map contains a mapping for a
	 * given three-level key.
	 *
	 * @param key1 the key of the first level to check for.
	 * @param key2 the key of the second level within the first, to check for.
	 * @param key3 the key of the third level within the second, to check for.
	 * @return <tt>true</tt> if this map contains a mapping for the given
	 *         sub-key.
	 */
	public boolean containsKey(final Object key1, final Object key2,
			final Object key3);

	/**
	 * Returns <tt>true</tt> if this multi-level map contains the given value.
	 * More formally, returns <tt>true</tt> if and only if this map contains at
	 * least one mapping to the given value or at least one of its sub-levels
	 * contains one mapping to the given value.
	 *
	 * @param value the value to check for.
	 * @return <tt>true</tt> if this map maps one or more key to this value.
	 */
	public boolean containsValue(final Object value);

	/**
	 * Returns the value to which this map maps a given sub-key, or
	 * <tt>null</tt> if the map contains no mapping for this key.
	 *
	 * @param key the key complex whose associated value is to be returned.
	 * @return the value to which this map maps the specified key, or
	 *         <tt>null</tt> if the map contains no mapping for this key.
	 */
	public Object get(final Object[] key);

	/**
	 * Returns the value to which this map maps a given sub-key, or
	 * <tt>null</tt> if the map contains no mapping for this key.
	 *
	 * @param key the key whose associated value is to be returned.
	 * @return the value to which this map maps the specified key, or
	 *         <tt>null</tt> if the map contains no mapping for this key.
	 */
	public Object get(final Object key);

	/**
	 * Returns the value to which this map maps a given sub-key, or
	 * <tt>null</tt> if the map contains no mapping for this key.
	 *
	 * @param key1 the key to the first level.
	 * @param key2 the key to the second level.
	 * @return the value to which this map maps the specified key, or
	 *         <tt>null</tt> if the map contains no mapping for this key.
	 */
	public Object get(final Object key1, final Object key2);

	/**
	 * Returns the value to which this map maps a given sub-key, or
	 * <tt>null</tt> if the map contains no mapping for this key.
	 *
	 * @param key1 the key to the first level.
	 * @param key2 the key to the second level.
	 * @param key3 the key to the third level.
	 * @return the value to which this map maps the specified key, or
	 *         <tt>null</tt> if the map contains no mapping for this key.
	 */
	public Object get(final Object key1, final Object key2, final Object key3);
	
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
	public Object put(final Object[] key, final Object value);

	/**
	 * Associates the specified value with the specified key in this map.
	 * If the map previously contained a mapping for this key, the old value
	 * is replaced.
	 *
	 * @param key key to the first level with which the specified value is
	 *		       to be associated.
	 * @param value value to be associated with the specified key.
	 * @return previous value associated with specified key, or <tt>null</tt>
	 *         if there was no mapping for key.  A <tt>null</tt> return can
	 *         also indicate that the map previously associated <tt>null</tt>
	 *         with the specified key.
	 */
	public Object put(final Object key, final Object value);

	/**
	 * Associates the specified value with the specified keys in this map.
	 * Missing levels will be automatically created. If the map previously
	 * contained a mapping for this set of keys, the old value is replaced.
	 *
	 * @param key1 key to the first level with which the specified value is to
	 *             be associated.
	 * @param key2 key to the second level with which the specified value is
	 *             to be associated.
	 * @param value value to be associated with the specified key.
	 * @return previous value associated with specified key, or <tt>null</tt>
	 *         if there was no mapping for key.  A <tt>null</tt> return can
	 *         also indicate that the map previously associated <tt>null</tt>
	 *         with the specified key.
	 * @see #putAll(MultiLevelMap)
	 */
	public Object put(final Object key1, final Object key2, final Object value);

	/**
	 * Associates the specified value with the specified keys in this map.
	 * Missing levels will be automatically created. If the map previously
	 * contained a mapping for this set of keys, the old value is replaced.
	 *
	 * @param key1 key to the first level with which the specified value is to
	 *             be associated.
	 * @param key2 key to the second level with which the specified value is
	 *             to be associated.
	 * @param key3 key to the third level with which the specified value is
	 *             to be associated.
	 * @param value value to be associated with the specified key.
	 * @return previous value associated with specified key, or <tt>null</tt>
	 *         if there was no mapping for key.  A <tt>null</tt> return can
	 *         also indicate that the map previously associated <tt>null</tt>
	 *         with the specified key.
	 * @see #putAll(MultiLevelMap)
	 */
	public Object put(final Object key1, final Object key2, final Object key3,
			final Object value);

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
	public Object remove(final Object[] key);

	/**
	 * Removes the mapping for the given top-level key from this multi-level
	 * map if present.
	 *
	 * @param key key of the top-level whose mapping is to be removed from the
	 *            map.
	 * @return previous value associated with specified key, or <tt>null</tt>
	 *	       if there was no mapping for key.  A <tt>null</tt> return can
	 *         also indicate that the map previously associated <tt>null</tt>
	 *         with the specified key.
	 */
	public Object remove(final Object key);

	/**
	 * Removes the mapping for the given two-level key from this multi-level
	 * map if present.
	 *
	 * @param key1 key to the first level whose mapping is to be removed from
	 *             the map.
	 * @param key2 key to the second level whose mapping is to be removed from
	 *             the map.
	 * @return previous value associated with specified key, or <tt>null</tt>
	 *	       if there was no mapping for key.  A <tt>null</tt> return can
	 *         also indicate that the map previously associated <tt>null</tt>
	 *         with the specified key.
	 */
	public Object remove(final Object key1, final Object key2);

	/**
	 * Removes the mapping for the given three-level key from this multi-level
	 * map if present.
	 *
	 * @param key1 key to the first level whose mapping is to be removed from
	 *             the map.
	 * @param key2 key to the second level whose mapping is to be removed from
	 *             the map.
	 * @param key3 key to the third level whose mapping is to be removed from
	 *             the map.
	 * @return previous value associated with specified key, or <tt>null</tt>
	 *	       if there was no mapping for key.  A <tt>null</tt> return can
	 *         also indicate that the map previously associated <tt>null</tt>
	 *         with the specified key.
	 */
	public Object remove(final Object key1, final Object key2,
			final Object key3);

	// Bulk Operations
	
	/**
	 * Copies all of the mappings from the specified map to this map.
	 * These mappings will replace any mappings that this map had for any of
	 * the keys currently in the specified map.
	 *
	 * @param t Mappings to be stored in this map.
	 * @see #put(Object, Object)
	 */
	public void putAll(final Map t);

	/**
	 * Copies all of the mappings from the specified multi-level map to this
	 * map. The mappings will replace any mappings that this map had for any
	 * of the keys and levels currently in the specified map.
	 *
	 * @param t mappings to be stored in this map.
	 * @see #put(Object, Object)
	 */
	public void putAll(final MultiLevelMap t);

	/**
	 * Removes all mappings including levels from this multi-level map.
	 */
	public void clear();

	// Views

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
	public Set keySet();
	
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
	public Collection values();
	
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
	public Set entrySet();
	
	/**
	 * Returns the map on which the values are stored for the keys at this
	 * level.
	 *
	 * @return the map on which the values are stored for the keys at this
	 *         level.
	 */
	public Map levelMap();
	
	/**
	 * Returns a {@link Set} view of the keys of the sub-levels contained in
	 * this multi-level map, one for each different sub-level. The set is
	 * backed by the map, so changes to the map are reflected in the set, and
	 * vice-versa.
	 *
	 * @return a set view of the keys of the sub-levels contained in this map.
	 */
	public Set subLevelKeySet();
	
	/**
	 * Returns the sub-level of the multi-level map, identified by the key
	 * complex. The levels are automatically created on the map in case they
	 * are not present, so the operation will always respond with a
	 * non-<tt>null</tt> object. The sub-level returned is backed by this map.
	 *
	 * @param key the complex of {@link Object} identifying a level target of
	 *        the request operation.
	 * @return the multi-level map for the given key complex.
	 */
	public MultiLevelMap subLevelMap(final Object[] key);

	/**
	 * Returns the sub-level of the multi-level map, identified by the key.
	 * The levels are automatically created on the map in case they are not
	 * present, so the operation will always respond with a non-
	 * <tt>null</tt> object. The sub-level returned is backed by this map.
	 *
	 * @param key the key of the sub-level.
	 * @return the multi-level map for the given key.
	 */
	public MultiLevelMap subLevelMap(final Object key);

	/**
	 * Returns the sub-level of the multi-level map, identified by the two
	 * keys. The levels are automatically created on the map in case they are
	 * not present, so the operation will always respond with a non-
	 * <tt>null</tt> object. The sub-level returned is backed by this map.
	 *
	 * @param key1 the first key of the complex identifying a level target of
	 *        the request operation.
	 * @param key2 the last key of the complex identifying a level target of
	 *        the request operation.
	 * @return the multi-level map for the given key complex.
	 */
	public MultiLevelMap subLevelMap(final Object key1, final Object key2);

	/**
	 * Returns the sub-level of the multi-level map, identified by the three
	 * keys. The levels are automatically created on the map in case they are
	 * not present, so the operation will always respond with a non-
	 * <tt>null</tt> object. The sub-level returned is backed by this map.
	 *
	 * @param key1 the first key of the complex identifying a level target of
	 *        the request operation.
	 * @param key2 the second key of the complex identifying a level target of
	 *        the request operation.
	 * @param key3 the last key of the complex identifying a level target of
	 *        the request operation.
	 * @return the multi-level map for the given key complex.
	 */
	public MultiLevelMap subLevelMap(final Object key1, final Object key2,
			final Object key3);
	
	// Comparison and hashing
	
	/**
	 * Compares the specified object with this map for equality.  Returns
	 * <tt>true</tt> if the given object is also a multi-level map and the two
	 * maps represent the same mappings (included the level ones).
	 *
	 * @param o object to be compared for equality with this map.
	 */
	public boolean equals(final Object o);

	/**
	 * Returns the hash code value for this multi-level map.
	 */
	public int hashCode();
	
	// Map Entry Representation
	
	/**
	 * An entry representing a user's manipulation of a multi-level mapping.
	 * An <tt>Entry</tt> instance is valid only during the iteration.
	 */
	public interface Entry {
		
		/**
		 * Returns the complex corresponding to this entry. Each element in the
		 * complex represents one level of the multi-level map.
		 *
		 * @return the complex corresponding to this entry.
		 */
		public Object[] getKey();

		/**
		 * Returns the value corresponding to this entry. If the mapping has
		 * been removed from the multi-level map, the behavior of this method
		 * is undefined.
		 *
		 * @return the value corresponding to this entry.
		 */
		public Object getValue();

		/**
		 * Replaces the value corresponding to this entry with the specified
		 * value. If the mapping has been removed from the multi-level map,
		 * the behavior of this method is undefined.
		 *
		 * @param value new value to be stored in this entry.
		 * @return old value corresponding to the entry.
		 */
		public Object setValue(final Object value);

		/**
		 * Compares the specified object with this entry for equality. Returns
		 * <tt>true</tt> if the given object is also a multi-level map entry
		 * corresponding to a sub-key and the two contain the same mappings.
		 *
		 * @param o object to be compared for equality with this entry.
		 * @return <tt>true</tt> if the specified object is equal to this
		 *         entry.
		 */
		public boolean equals(Object o);

		/**
		 * Returns the hash code value for this entry.
		 *
		 * @return the hash code value for this entry.
		 */
		public int hashCode();

	}
	
}
