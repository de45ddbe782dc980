/*
 * Gives the library one place to get enumeration, synchronized and unmodifiable wrappers, each
 * forwarded to java.util.Collections, and adds a lock-guarded MultiLevelMap. The MultiLevelMap
 * wrapper forwards every call to the backing map inside a synchronized block on one mutex. The
 * sub-level maps it hands out are wrapped again with that same mutex, so a whole tree of wrappers
 * shares the top-level wrapper's lock.
 */
package com.cisco.util;

import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

/**
 * The collection wrappers of {@link java.util.Collections} that this library
 * uses, plus a synchronized wrapper for a {@link MultiLevelMap}.
 */
public final class Collections
{
  /**
   * Private, and the class is final, so only the static methods are used.
   */
  private Collections()
  {
  }
  
  /**
   * Each of the five methods below passes its argument unchanged to the same-named method of
   * java.util.Collections and returns that result.
   */
  public static Enumeration enumeration(final Collection c)
  {
    return java.util.Collections.enumeration(c);
  }
  
  public static Map synchronizedMap(final Map m)
  {
    return java.util.Collections.synchronizedMap(m);
  }
  
  public static List synchronizedList(final List list)
  {
    return java.util.Collections.synchronizedList(list);
  }
  
  public static SortedMap synchronizedSortedMap(final SortedMap m)
  {
    return java.util.Collections.synchronizedSortedMap(m);
  }
  
  public static Map unmodifiableMap(final Map m)
  {
    return java.util.Collections.unmodifiableMap(m);
  }
  
  /**
   * Returns a multi-level map whose operations lock the returned map, so a caller can also
   * lock it to make several calls atomic. The sub-levels it returns lock the same map. The
   * views (keySet, values, entrySet, levelMap, subLevelKeySet) are those of the backing map:
   * the caller must hold the lock of the returned map while using them.
   * @param m the multi-level map to wrap
   * @exception NullPointerException if <code>m</code> is <code>null</code>
   */
  public static MultiLevelMap synchronizedMultiLevelMap(final MultiLevelMap m)
  {
    // A null mutex makes the new wrapper lock on itself, so the returned object is the lock
    // callers can hold.
    return new SynchronizedMultiLevelMap(m, null);
  }
  
  
  private static final class SynchronizedMultiLevelMap implements MultiLevelMap, java.io.Serializable
  {
    private final MultiLevelMap m;
    private final Object mutex;
    
    /**
     * mutex is null only for the top-level wrapper; sub-level wrappers receive the lock of the
     * wrapper that created them.
     */
    SynchronizedMultiLevelMap(final MultiLevelMap m, final Object mutex)
    {
      // Rejecting null here makes a bad argument fail at wrap time instead of on the first
      // delegated call.
      if(m == null) throw new NullPointerException();
      this.m = m;
      this.mutex = (mutex == null) ? this : mutex;
    }
    
    /**
     * Every method holds mutex for exactly one call on m, so a sequence of calls is atomic only if
     * the caller holds the same lock around it.
     */
    public int size() { synchronized(mutex) { return m.size(); } }
    public boolean isEmpty() { synchronized(mutex) { return m.isEmpty(); } }
    public boolean containsKey(final Object[] key) { synchronized(mutex) { return m.containsKey(key); } }
    public boolean containsKey(final Object key) { synchronized(mutex) { return m.containsKey(key); } }
    public boolean containsKey(final Object key1, final Object key2) { synchronized(mutex) { return m.containsKey(key1, key2); } }
    public boolean containsKey(final Object key1, final Object key2, final Object key3) { synchronized(mutex) { return m.containsKey(key1, key2, key3); } }
    public boolean containsValue(final Object value) { synchronized(mutex) { return m.containsValue(value); } }
    public Object get(final Object[] key) { synchronized(mutex) { return m.get(key); } }
    public Object get(final Object key) { synchronized(mutex) { return m.get(key); } }
    public Object get(final Object key1, final Object key2) { synchronized(mutex) { return m.get(key1, key2); } }
    public Object get(final Object key1, final Object key2, final Object key3) { synchronized(mutex) { return m.get(key1, key2, key3); } }
    public Object put(final Object[] key, final Object value) { synchronized(mutex) { return m.put(key, value); } }
    public Object put(final Object key, final Object value) { synchronized(mutex) { return m.put(key, value); } }
    public Object put(final Object key1, final Object key2, final Object value) { synchronized(mutex) { return m.put(key1, key2, value); } }
    public Object put(final Object key1, final Object key2, final Object key3, final Object value) { synchronized(mutex) { return m.put(key1, key2, key3, value); } }
    public Object remove(final Object[] key) { synchronized(mutex) { return m.remove(key); } }
    public Object remove(final Object key) { synchronized(mutex) { return m.remove(key); } }
    public Object remove(final Object key1, final Object key2) { synchronized(mutex) { return m.remove(key1, key2); } }
    public Object remove(final Object key1, final Object key2, final Object key3) { synchronized(mutex) { return m.remove(key1, key2, key3); } }
    public void putAll(final Map t) { synchronized(mutex) { m.putAll(t); } }
    public void putAll(final MultiLevelMap t) { synchronized(mutex) { m.putAll(t); } }
    public void clear() { synchronized(mutex) { m.clear(); } }
    public Set keySet() { synchronized(mutex) { return m.keySet(); } }
    public Collection values() { synchronized(mutex) { return m.values(); } }
    public Set entrySet() { synchronized(mutex) { return m.entrySet(); } }
    public Map levelMap() { synchronized(mutex) { return m.levelMap(); } }
    public Set subLevelKeySet() { synchronized(mutex) { return m.subLevelKeySet(); } }
    /**
     * The backing sub-level map is wrapped with this wrapper's mutex, not a fresh one; for
     * example, subLevelMap("a") called on the wrapper returned by subLevelMap("x") still locks the
     * top-level wrapper.
     */
    public MultiLevelMap subLevelMap(final Object[] key) { synchronized(mutex) { return new SynchronizedMultiLevelMap(m.subLevelMap(key), mutex); } }
    public MultiLevelMap subLevelMap(final Object key) { synchronized(mutex) { return new SynchronizedMultiLevelMap(m.subLevelMap(key), mutex); } }
    public MultiLevelMap subLevelMap(final Object key1, final Object key2) { synchronized(mutex) { return new SynchronizedMultiLevelMap(m.subLevelMap(key1, key2), mutex); } }
    public MultiLevelMap subLevelMap(final Object key1, final Object key2, final Object key3) { synchronized(mutex) { return new SynchronizedMultiLevelMap(m.subLevelMap(key1, key2, key3), mutex); } }
    /**
     * Comparing against itself answers true without asking m; otherwise the result is m's own
     * equals with o, and o is not locked.
     */
    public boolean equals(final Object o) { synchronized(mutex) { return this == o || m.equals(o); } }
    /**
     * hashCode and toString are those of m, so a wrapper hashes like its backing map.
     */
    public int hashCode() { synchronized(mutex) { return m.hashCode(); } }
    public String toString() { synchronized(mutex) { return m.toString(); } }
  }
}
