package com.cisco.util;

import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Every lookup scans entrySet() in full, so it costs time in step with size. Subclasses supply the
 * entry set and level views, and override put(Object[], Object) if the map is to be modifiable.
 */
public abstract class AbstractMultiLevelMap implements MultiLevelMap {
    /**
     * Sole constructor.  (For invocation by subclass constructors,
     * typically implicit.)
     */
    protected AbstractMultiLevelMap() {
    }
    
    public int size() {
        return entrySet().size();
    }
    
    public boolean isEmpty() {
        return size() == 0;
    }
    
    public boolean containsKey(Object[] key) {
        Iterator i = entrySet().iterator();
        // A null or empty key is treated as the one-element key {null}, so containsKey(null),
        // containsKey(new Object[0]) and containsKey((Object) null) all match the same entry.
        if (key == null || key.length == 0) key = new Object[] { null };

        while (i.hasNext()) {
            MultiLevelMap.Entry e = (MultiLevelMap.Entry) i.next();
            // Arrays.equals compares element by element, so length counts: {a} never matches {a,
            // null}.
            if (Arrays.equals(key, e.getKey())) return true;
        }
        return false;
    }
    
    public boolean containsKey(Object key1) {
        // An Object[] passed as a single argument is taken as the whole key, not wrapped, so
        // containsKey(new Object[] {a, b}) equals containsKey(a, b). An array of primitives is not
        // an Object[], and the cast throws ClassCastException.
        if (key1 != null && key1.getClass().isArray())
            return containsKey((Object[]) key1);
        return containsKey(new Object[] { key1 });
    }
    
    public boolean containsKey(Object key1, Object key2) {
        return containsKey(new Object[] { key1, key2 });
    }
    
    public boolean containsKey(Object key1, Object key2, Object key3) {
        return containsKey(new Object[] { key1, key2, key3 });
    }

    public boolean containsValue(Object value) {
        Iterator i = entrySet().iterator();
        // Null is matched on its own branch so equals is never called on null.
        if (value == null) {
            while (i.hasNext()) {
                MultiLevelMap.Entry e = (MultiLevelMap.Entry) i.next();
                if (e.getValue() == null)
                    return true;
            }
        } else {
            while (i.hasNext()) {
                MultiLevelMap.Entry e = (MultiLevelMap.Entry) i.next();
                if (value.equals(e.getValue()))
                    return true;
            }
        }

        return false;
    }

    /**
     * Returns null both when no key matches and when the matching entry holds null; containsKey
     * tells the two apart.
     */
    public Object get(Object[] key) {
        Iterator i = entrySet().iterator();
        if (key == null || key.length == 0) key = new Object[] { null };

        while (i.hasNext()) {
            MultiLevelMap.Entry e = (MultiLevelMap.Entry) i.next();
            if (Arrays.equals(key, e.getKey())) return e.getValue();
        }

        return null; 
    }
    
    public Object get(Object key1) {
        if (key1 != null && key1.getClass().isArray())
            return get((Object[]) key1);
        return get(new Object[] { key1 });
    }
    
    public Object get(Object key1, Object key2) {
        return get(new Object[] { key1, key2 });
    }
    
    public Object get(Object key1, Object key2, Object key3) {
        return get(new Object[] { key1, key2, key3 });
    }
    
    /**
     * Every other put overload funnels here, so a modifiable subclass needs to override only this
     * one.
     */
    public Object put(Object[] key, Object value) {
        throw new UnsupportedOperationException();
    }
    
    public Object put(Object key1, Object value) {
        if (key1 != null && key1.getClass().isArray())
            return put((Object[]) key1, value);
        return put(new Object[] { key1 }, value);
    }
    
    public Object put(Object key1, Object key2, Object value) {
        return put(new Object[] { key1, key2 }, value);
    }
    
    public Object put(Object key1, Object key2, Object key3, Object value) {
        return put(new Object[] { key1, key2, key3 }, value);
    }

    public Object remove(Object[] key) {
        Iterator i = entrySet().iterator();
        MultiLevelMap.Entry orig = null;
        if (key == null || key.length == 0) key = new Object[] { null };

        // Stops at the first match, leaving the iterator on that entry so i.remove() deletes
        // exactly it. The entry set's iterator must support remove.
        while (orig == null && i.hasNext()){
            MultiLevelMap.Entry e = (MultiLevelMap.Entry) i.next();
            if (Arrays.equals(key, e.getKey())) orig = e;
        }

        if (orig != null) {
            Object val = orig.getValue();
            i.remove();
                        
            return val;
        }

        return null;     
    }
    
    public Object remove(Object key1) {
        if (key1 != null && key1.getClass().isArray())
            return remove((Object[]) key1);
        return remove(new Object[] { key1 });
    }
    
    public Object remove(Object key1, Object key2) {
        return remove(new Object[] { key1, key2 });
    }
    
    public Object remove(Object key1, Object key2, Object key3) {
        return remove(new Object[] { key1, key2, key3 });
    }

    /**
     * Each entry of t must be a MultiLevelMap.Entry, or the cast throws ClassCastException.
     */
    public void putAll(Map t) {
        Iterator i = t.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry e = (Map.Entry) i.next();
            // A plain map's keys go to the top level through put(Object, Object).
            put(e.getKey(), e.getValue());
        }
    }
    
    public void putAll(MultiLevelMap t) {
        Iterator i = t.entrySet().iterator();
        while (i.hasNext()) {
            MultiLevelMap.Entry e = (MultiLevelMap.Entry) i.next();
            put(e.getKey(), e.getValue());
        }
    }

    public void clear() {
        // Clearing goes through the entry set, which must support clear.
        entrySet().clear();
    }

    /**
     * The set of keys. This set is backed by the multi-level map, so changes to
     * the multi-level map are reflected in the set, and vice-versa. If the
     * multi-level map is modified while an iteration over the set is in
     * progress, the results of the iteration are undefined. The set supports
     * element removal, which removes the corresponding mapping from the map,
     * via the Iterator.remove, Set.remove, removeAll, retainAll, and clear
     * operations. It does not support the add or addAll operations.
     */
    private transient Set keySet = null;

    /**
     * Created once and cached. Every call reads through entrySet(), so the view always reflects
     * the current map, and removing through its iterator removes the mapping.
     */
    public Set keySet() {
        if (keySet == null) {
            keySet = new AbstractSet() {

                public Iterator iterator() {
                    return new Iterator() {

                        private Iterator i = entrySet().iterator();

                        public boolean hasNext() {
                            return i.hasNext();
                        }

                        public Object next() {
                            return ((MultiLevelMap.Entry) i.next()).getKey();
                        }

                        public void remove() {
                            i.remove();
                        }
                    };
                }

                public int size() {
                    return AbstractMultiLevelMap.this.size();
                }

                public boolean contains(Object k) {
                    return AbstractMultiLevelMap.this.containsKey(k);
                }
            };
        }
        return keySet;
    }

    /**
     * The collection of values. This collection is backed by the map, so
     * changes to the multi-level map are reflected in the collection, and
     * vice-versa. If the multi-level map is modified while an iteration over
     * the collection is in progress, the results of the iteration are
     * undefined. The collection supports element removal, which removes the
     * corresponding mapping from the map, via the Iterator.remove,
     * Collection.remove, removeAll, retainAll and clear operations. It does not
     * support the add or addAll operations.
     */
    private transient Collection values = null;

    /**
     * Cached like keySet; removal through this view removes the whole mapping.
     */
    public Collection values() {
        if (values == null) {
            values = new AbstractCollection() {

                public Iterator iterator() {
                    return new Iterator() {

                        private Iterator i = entrySet().iterator();

                        public boolean hasNext() {
                            return i.hasNext();
                        }

                        public Object next() {
                            return ((MultiLevelMap.Entry) i.next()).getValue();
                        }

                        public void remove() {
                            i.remove();
                        }
                    };
                }

                public int size() {
                    return AbstractMultiLevelMap.this.size();
                }

                public boolean contains(Object v) {
                    return AbstractMultiLevelMap.this.containsValue(v);
                }
            };
        }
        return values;
    }
    
    /* see MultiLevelMap.entrySet */
    public abstract Set entrySet();
    
    /* see MultiLevelMap.levelMap */
    public abstract Map levelMap();
    
    /* see MultiLevelMap.subLevelKeySet */
    public abstract Set subLevelKeySet();
    
    /* see MultiLevelMap.subLevelMap */
    public abstract MultiLevelMap subLevelMap(Object[] prefix);
    
    /* see MultiLevelMap.subLevelMap */
    public MultiLevelMap subLevelMap(Object prefix1) {
        // Same array rule as get: an Object[] prefix is used whole.
        if (prefix1 != null && prefix1.getClass().isArray())
            return subLevelMap((Object[]) prefix1);
        return subLevelMap(new Object[] { prefix1 });
    }
    
    /* see MultiLevelMap.subLevelMap */
    public MultiLevelMap subLevelMap(Object prefix1, Object prefix2) {
        return subLevelMap(new Object[] { prefix1, prefix2 });
    }
    
    /* see MultiLevelMap.subLevelMap */
    public MultiLevelMap subLevelMap(Object prefix1, Object prefix2, 
                                                Object prefix3) {
        return subLevelMap(new Object[] { prefix1, prefix2, prefix3 });
    }
    
    
    // Comparison and hashing
    
    /**
     * Compares the specified object with this multi-level map for equality.
     * Returns <tt>true</tt> if the specified object is also a multi-level map
     * and the two multi-level maps represent contain the same key-value
     * mappings. This ensures that the <tt>equals</tt> method works properly
     * across different implementations of the <tt>MultiLevelMap</tt> interface.
     * A multi-level map is roughly equivalent to another if their entry sets
     * are equal.
     * 
     * @return <code>true</code> if the specified object is equal to this
     *         map.
     */
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof MultiLevelMap)) return false;
        
        MultiLevelMap t = (MultiLevelMap) o;
        // Checking size first lets the loop test one direction only: with keys unique, equal size
        // plus every entry of this found in t means equal.
        if (t.size() != size()) return false;

        Iterator i = entrySet().iterator();
        while (i.hasNext()) {
            MultiLevelMap.Entry e = (MultiLevelMap.Entry) i.next();
            Object[] key = e.getKey();
            Object value = e.getValue();
            // For a null value, get alone cannot tell "mapped to null" from "absent", so
            // containsKey is also required.
            if (value == null) {
                if (!(t.get(key) == null && t.containsKey(key)))
                    return false;
            } else {
                if (!value.equals(t.get(key)))
                    return false;
            }
         }

         return true;
    }

    /**
     * Returns the hash code for this multi-level map.
     * <p>
     * The hashcode of a multi-level map is defined to be the sum of the
     * hashcodes of each entry in the entry set.
     * <p>
     * This ensures that <tt>t1.equals(t2)</tt> <blockquote> implies that
     * <tt>t1.hashCode()==t2.hashCode()</tt> </blockquote> for on any two
     * Maps <tt>t1</tt> and <tt>t2</tt>, as required by the general
     * contract of Object.hashCode.
     * 
     * @return the hash code value for this multi-level map.
     * @see Entry#hashCode()
     * @see #equals(Object)
     */
    public int hashCode() {
        // A sum does not depend on iteration order, matching equals. Overflow just wraps around.
        Iterator i = entrySet().iterator();
        int h = 0;
        while (i.hasNext()) h += i.next().hashCode();
        return h;
    }

    /**
     * Returns a string representation of this multi-level map.
     * 
     * @return a String representation of this abstract map.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer("{");
        Iterator i = entrySet().iterator();
        boolean done = false;

        while (i.hasNext()) {
            MultiLevelMap.Entry e = (MultiLevelMap.Entry) i.next();
            Object[] key = e.getKey();
            // With keys {a, b} mapped to 1 and {c} mapped to 2, the output is {[a | b]=1, [c]=2},
            // in entry set order.
            if (done) buf.append(", "); else done = true;
            buf.append('[');
            for (int j = 0; j < key.length; j++) {
                if (j > 0) buf.append(" | ");
                buf.append(key[j]);
            }
            buf.append("]=").append(e.getValue());
        }
        buf.append("}");
            
        return buf.toString();
    }

}
