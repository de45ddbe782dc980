package com.cisco.util;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

/**
 * <h1>MultiLevelWeakHashMap</h1>
 * <p/>
 * MultiLevelWeakHashMap is an implementation of MultiLevelMap built on
 * MultiLevelHashMap.
 * <p/>
 * It makes use of almost all of MultiLevelHashMap's methods, and adds to it the use
 * of the WeakHashMap for its scopes.  This allows the application to garbage
 * collect scopes that it no longer needs.
 * <p/>
 * Since hash maps do not guarantee an order because they are not sorted, the order
 * in which Map.Entry objects are traversed is undefined.
 *
 * @see MultiLevelHashMap
 * @see MultiLevelMap
 * @see GenericMultiLevelMap
 * @see WeakHashMap
 */
public class MultiLevelWeakHashMap extends MultiLevelHashMap implements MultiLevelMap, Cloneable, Serializable {
    /**
     * Constructs a new, empty map backed by the given map, with the specified
     * initial capacity and load factor.
     *
     * @param map the top-level map
     * @param initialCapacity the initial capacity of the hash map.
     * @param loadFactor the load factor of the hash map
     * @throws IllegalArgumentException if the initial capacity is less
     * than zero, or if the load factor is nonpositive.
     */
    protected MultiLevelWeakHashMap(WeakHashMap map, int initialCapacity, float loadFactor) {
        // The weak map becomes the top-level map handed to MultiLevelHashMap; the public
        // constructors always build it from the same capacity and load factor they pass along.
        super(map, initialCapacity, loadFactor);
    }

    /**
     * Constructs a new, empty map with the specified initial capacity and
     * load factor.
     *
     * @param initialCapacity the initial capacity of the hash map.
     * @param loadFactor the load factor of the hash map
     * @throws IllegalArgumentException if the initial capacity is less
     * than zero, or if the load factor is nonpositive.
     */
    public MultiLevelWeakHashMap(int initialCapacity, float loadFactor) {
        this(new WeakHashMap(initialCapacity, loadFactor), initialCapacity, loadFactor);
    }

    /**
     * Constructs a new, empty map with the specified initial capacity and
     * default load factor, which is <tt>0.75</tt>.
     *
     * @param initialCapacity the initial capacity of the <tt>MultiLevelHashMap</tt>.
     * @throws IllegalArgumentException if the initial capacity is less
     * than zero.
     */
    public MultiLevelWeakHashMap(int initialCapacity) {
        this(initialCapacity, 0.75F);
    }

    /**
     * Constructs a new, empty map with a default capacity and load factor,
     * which is <tt>0.75</tt>.
     * A large initial capacity is chosen to avoid rehash collisions.
     */
    public MultiLevelWeakHashMap() {
        this(101, 0.75F);
    }

    /**
     * Constructs a new map with the same mappings as the
     * specified Map, and a default load factor, which is <tt>0.75</tt>.
     * <p/>
     * <b>Note</b>: The default capacity is choosen to be twice the number of
     * mappings we are copying in order to avoid rehash collisions.
     *
     * @param m the map whose mapping are to be placed in this map.
     */
    public MultiLevelWeakHashMap(Map m) {
        // Capacity is twice the source size but never below 11: 3 mappings give 11, 20 mappings
        // give 40. A null map throws NullPointerException here.
        this(Math.max(2*m.size(), 11), 0.75F);
        putAll(m);
    }

    /**
     * <p/>
     * Constructs a new map with the same mappings as the
     * specified MultiLevelMap, and a default load factor, which is <tt>0.75</tt>.
     * <p/>
     * <b>Note</b>: The default capacity is chosen to be twice the number of
     * mappings we are copying in order to avoid rehash collisions.
     *
     * @param m the map whose mapping are to be placed in this map.
     */
    public MultiLevelWeakHashMap(MultiLevelMap m) {
        // Same sizing rule as the Map constructor; putAll then copies every level of the source.
        this(Math.max(2*m.size(), 11), 0.75F);

        // put all of the values in the map in the entire map
        putAll(m);
    }

    /**
     * Creates a new, empty MultiLevelWeakHashMap with the same initial
     * capacity and load factor as this map.
     *
     * @return new MultiLevelWeakHashMap level
     */
    protected GenericMultiLevelMap newLevel() {
        // Every nested level is again a MultiLevelWeakHashMap, so its scopes are held weakly too;
        // clone() relies on that when it casts each level.
        return new MultiLevelWeakHashMap(initialCapacity, loadFactor);
    }

    public Object clone() {
    	// super.clone() is shallow, so the copy starts out sharing map and levels with this
    	// instance; both references are replaced below.
    	MultiLevelWeakHashMap m = (MultiLevelWeakHashMap) super.clone();
        
    	Iterator i = levels.entrySet().iterator();

    	m.map = (Map) ((WeakHashMap) map).clone();
    	// Sized like the copy constructors: 4 levels give 11, 10 levels give 20.
    	m.levels = new WeakHashMap(Math.max(2*levels.size(), 11), loadFactor);
    	while (i.hasNext()){
    		Map.Entry e = (Map.Entry) i.next();
    		// Each level is cloned in turn, so the copy's nested levels are separate objects from
    		// this map's; a level of any other class would throw ClassCastException.
    		m.levels.put(e.getKey(), ((MultiLevelWeakHashMap) e.getValue()).clone());
    	}
    	return m;
    }
}
