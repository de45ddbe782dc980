/*
 * An abstract HashMap that stores each non-null value wrapped in a ReferenceValue from the
 * subclass factories, and unwraps it on every read. put, remove and clear first drain the shared
 * ReferenceQueue and drop the table entry named by each polled reference's key. A reference
 * leaving the table through replacement, removal, clear, an iterator or Entry.setValue is cleared
 * and re-keyed to nullKey, so a later purge cannot hit a newer mapping under the same key. The
 * three views all walk the raw table through TableIterator and a Filter that maps each entry to
 * the view's element or to INVALID_OBJECT for a cleared referent.
 */
package com.cisco.util;

import java.lang.ref.ReferenceQueue;
import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A HashMap whose values are held through references created by subclasses.
 * Entries whose referents have been cleared are hidden from lookups and views
 * and are purged from the map as their references are enqueued.
 * A null value is stored as-is and always counts as present.
 */
public abstract class ReferenceHashMap extends HashMap implements Cloneable {

    /**
     * Private sentinel that no caller can hold, so super.remove(nullKey) during a purge matches
     * nothing.
     */
    private static final Object nullKey = new Object();

    /**
     * Compares two ReferenceValues by their referents; cleared references
     * never compare equal unless they are the same object.
     */
    protected static boolean equals(Object o1, Object o2) {
        // Identity also covers the same cleared reference and two nulls, which are the only ways
        // null or cleared values compare equal.
        if(o1 == o2) {
            return true;
        }

        // Any argument that is not a ReferenceValue compares unequal unless it is the identical
        // object, e.g. equals(null, x) is false.
        if(o1 instanceof ReferenceValue  &&
           o2 instanceof ReferenceValue)
        {
            Object g1 = ((ReferenceValue) o1).get();
            Object g2 = ((ReferenceValue) o2).get();

            // A cleared referent is unknown, so it never matches, even against another cleared
            // reference.
            if(g1 == null || g2 == null) {
                return false;
            }
            if(g1 == g2) {
                return true;
            }
            return g1.equals(g2);
        } 
        return false;
    }

    /**
     * Shared by every reference made in put and Entry.setValue; clone gives the copy its own queue
     * so the two maps never purge each other.
     */
    private ReferenceQueue queue = new ReferenceQueue();


    public ReferenceHashMap(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
    }

    public ReferenceHashMap(int initialCapacity) {
        super(initialCapacity);
    }

    public ReferenceHashMap() {
        super();
    }

    /**
     * The queue field is already set here, because field initialisers run right after super(), so
     * putAll can wrap each value.
     */
    public ReferenceHashMap(Map t) {
        super();
        putAll(t);
    }

    /**
     * Removes the entries whose references have been enqueued.
     */
    private void processQueue(){
        ReferenceValue sv;
        // poll() does not block; the loop drains whatever is enqueued and stops at the first null.
        while((sv = (ReferenceValue) queue.poll()) != null) {
            super.remove(sv.getKey());
        }
    }

    /**
     * The temporary reference is not tied to the queue; its equals decides containsValue, since
     * HashMap compares the argument against each stored reference.
     */
    protected abstract ReferenceValue createTempReferenceValue(Object referent);
    protected abstract ReferenceValue createReferenceValue(Object key, Object referent, ReferenceQueue queue);

    /* ---------- Public methods ----------- */

    public int size() {
        // Counts by walking the filtered entry set, so the cost is linear and cleared entries not
        // yet purged are left out.
        return entrySet().size();
    }

    public boolean isEmpty() {
        return entrySet().isEmpty();
    }

    public boolean containsValue(Object value) {
        // A null argument matches only keys put with a null value, because null is stored
        // unwrapped.
        return super.containsValue
        (value == null ? null : createTempReferenceValue(value));
    }

    public boolean containsKey(Object key) {
        if(super.containsKey(key)) {
            ReferenceValue sv = (ReferenceValue) super.get(key);
            // A key put with a null value has a null wrapper and counts as present; otherwise it
            // is present only while its referent is uncleared.
            return (sv == null) ? true : sv.get() != null;
        } else {
            return false;
        }
    }

    public Object get(Object key) {
        ReferenceValue sv = (ReferenceValue) super.get(key);
        // Returns null alike for an absent key, a null value and a cleared referent; containsKey
        // tells them apart.
        return (sv == null) ? null : sv.get();
    }

    public Object put(Object key, Object value) {
        // Purging first keeps dead entries from building up in the table as new ones arrive.
        processQueue();
        ReferenceValue sv = (ReferenceValue) super.put(key, value == null ? null :
                createReferenceValue(key, value, queue));
        // Example: after put(k, a) then put(k, b), the reference to a now points at nullKey, so if
        // it is enqueued later the purge leaves k mapped to b; the result is a, or null if a was
        // cleared.
        return (sv == null) ? null : release(sv);
    }

    public Object remove(Object key) {
        processQueue();
        ReferenceValue sv = (ReferenceValue) super.remove(key);
        return (sv == null) ? null : release(sv);
    }

    /**
     * Clears a reference that left the table and re-keys it to nullKey, as Entry.setValue does,
     * so purging it later cannot remove a newer value put under its key. Returns its referent.
     */
    private static Object release(ReferenceValue sv) {
        // The referent must be read before clear(), after which get() would give null.
        Object o = sv.get();
        sv.clear();
        sv.setKey(nullKey);
        return o;
    }

    public void putAll(Map t) {
        // HashMap.putAll does not go through put(), so each value is wrapped here.
        Iterator i = t.entrySet().iterator();
        while(i.hasNext()) {
            Map.Entry e = (Map.Entry) i.next();
            // Each put purges the queue and wraps the value; null values stay unwrapped.
            put(e.getKey(), e.getValue());
        }
    }

    public void clear() {
        // Dead entries are dropped first so that only references still in the table are released
        // below.
        processQueue();
        // The references leave the table, so each is released as remove does.
        Iterator i = super.values().iterator();
        while(i.hasNext()) {
            ReferenceValue sv = (ReferenceValue) i.next();
            if(sv != null) {
                release(sv);
            }
        }
        clearTable();
    }

    /**
     * Empties the table without releasing anything, which clone needs because the copied
     * references still belong to the original map.
     */
    private void clearTable() {
        super.clear();
    }

    public Object clone() {
        ReferenceHashMap map = (ReferenceHashMap) super.clone();
        // super.clone() copies the table, whose references are still this map's. It is emptied
        // without releasing them and then refilled below with fresh references.
        map.clearTable();
        // The copy's references must enqueue on its own queue, or the original would purge by
        // their keys.
        map.queue = new ReferenceQueue();
        // The cached views are inner classes bound to the original map through
        // ReferenceHashMap.this, so they are reset and rebuilt lazily for the copy.
        map.keySet = null; map.entrySet = null; map.values = null;
        // super.size() is the raw table count, skipping the filtered traversal that this.size()
        // does.
        if(super.size() > 0){
            Iterator i = super.entrySet().iterator();
            while(i.hasNext()) {
                Map.Entry e = (Map.Entry) i.next();
                // Cleared referents are not copied, null values are, and map.put wraps each live
                // value freshly on the copy's queue.
                ReferenceValue sv = (ReferenceValue)(e.getValue());
                if(sv == null) {
                    map.put(e.getKey(), null);
                } else {
                    Object v = sv.get();
                    if(v != null) {
                        map.put(e.getKey(), v);
                    }
                }
            }
        }
        return map;
    }

    /**
     * Views are built on first use and reused; they read the live table, so they track later
     * changes.
     */
    private transient Set        keySet     = null;
    private transient Set        entrySet   = null;
    private transient Collection values     = null;

    public Set keySet() {
        if(keySet == null) {
            // A key is shown when its value is null or its referent is still uncleared.
            keySet =  new AbstractSet() {
                public Iterator iterator() {
                    return new FilterIterator
                    (new TableIterator(), 
                    new Filter() {
                        public Object filter(Object obj) {
                            if(obj instanceof Map.Entry) {
                                Map.Entry e = (Map.Entry) obj;
                                ReferenceValue v = (ReferenceValue) e.getValue();
                                if(v == null) {
                                    return e.getKey();
                                }
                                Object o = v.get();
                                if(o != null) {
                                    return e.getKey();
                                }
                            }
                            // Returned for cleared referents and for anything that is not a
                            // Map.Entry.
                            return INVALID_OBJECT;
                        }
                    }
                    );
                }

                public boolean isEmpty()   { 
                    return !iterator().hasNext(); 
                }

                // No count is kept, so size walks the whole filtered iterator each call.
                public int size() { 
                    int j = 0;
                    for(Iterator i = iterator(); i.hasNext(); ++j, i.next());
                    return j;
                }

                public boolean contains(Object o) {
                    return ReferenceHashMap.this.containsKey(o);
                }

                // Also returns true for a key mapped to null, since containsKey counts it as
                // present.
                public boolean remove(Object o) {
                    if(!ReferenceHashMap.this.containsKey(o)) {
                        return false;
                    }
                    ReferenceHashMap.this.remove(o);
                    return true;
                }

                public void clear() { 
                    ReferenceHashMap.this.clear(); 
                }

            // end of AbstractSet
            };
        }
        return keySet;
    }


    public Collection values() {
        if(values == null) {
            values = new AbstractCollection() {
                public Iterator iterator() {
                    return new FilterIterator
                    (new TableIterator(), 
                     new Filter() {
                        public Object filter(Object obj) {
                            // Null values pass through as null elements, and only uncleared
                            // referents are yielded otherwise.
                            obj = ((Map.Entry) obj).getValue();
                            if(obj == null) { 
                                return obj; 
                            }
                            if(obj instanceof ReferenceValue) {
                                ReferenceValue v = (ReferenceValue) obj;
                                Object o = v.get();
                                if(o != null) { 
                                    return o; 
                                }
                            }
                            return INVALID_OBJECT;
                        }
                    }
                    );
                }

                public boolean isEmpty() { 
                    return !iterator().hasNext(); 
                }

                public int size() { 
                    int j = 0;
                    for(Iterator i = iterator(); i.hasNext(); ++j, i.next());
                    return j;
                }

                // Delegates to the map, so matching depends on the equals of the subclass's
                // temporary reference.
                public boolean contains(Object o) {
                    return ReferenceHashMap.this.containsValue(o);
                }

                public void clear() { 
                    ReferenceHashMap.this.clear(); 
                }
            };
        }
        return values;
    }


    public Set entrySet()  {
        if(entrySet == null) {
            entrySet = new AbstractSet() {

                public Iterator iterator() {
                    return new FilterIterator
                    (new TableIterator(), new Filter() {
                        public Object filter(Object obj) {
                            if(obj instanceof Map.Entry) {
                                Map.Entry e  = (Map.Entry) obj;
                                ReferenceValue v = (ReferenceValue) e.getValue();
                                if(v == null) {
                                    // The Entry holds the dereferenced value strongly, so the
                                    // referent cannot be cleared while the Entry is in use.
                                    return new Entry(e, null);
                                }
                                Object o = v.get();
                                if(o != null) {
                                    return new Entry(e, o);
                                }
                            }
                            return INVALID_OBJECT;
                        }
                    }
                    );
                }

                public boolean isEmpty() { 
                    return !iterator().hasNext(); 
                }

                public int size() { 
                    int j = 0;
                    for(Iterator i = iterator(); i.hasNext(); ++j, i.next());
                    return j;
                }

                public boolean contains(Object o) {
                    if(!(o instanceof Map.Entry)) {
                        return false;
                    }
                    Map.Entry e = (Map.Entry) o;
                    // A null cur can mean absent, null-valued or cleared; e.g. for (k, null) with
                    // k stored as null, containsKey(k) is true and the entry counts as contained.
                    Object cur = ReferenceHashMap.this.get(e.getKey());
                    if(cur == null) {
                        return e.getValue() == null && ReferenceHashMap.this.containsKey(e.getKey());
                    }
                    return cur.equals(e.getValue());
                }

                public boolean remove(Object o) {
                    if(!(o instanceof Map.Entry)) {
                        return false;
                    }
                    if(!contains(o)) {
                        return false;
                    }
                    // Removal goes by key only after contains has checked that the value matches
                    // too.
                    ReferenceHashMap.this.remove(((Map.Entry) o).getKey());
                    return true;
                }

                public void clear() { 
                    ReferenceHashMap.this.clear(); 
                }
            };
        }
        return entrySet;
    }

    /* ------------- Inner Classes --------------- */

    /**
     * Iterates over the table's entries. remove() releases the removed reference as
     * remove(key) does.
     */
    private class TableIterator implements Iterator {
        /**
         * Walks HashMap's own entry set, skipping this class's filtering overrides, so it sees
         * cleared entries too.
         */
        private final Iterator i = ReferenceHashMap.super.entrySet().iterator();
        /**
         * Remembered so remove() can read the reference before it leaves the table; remove() needs
         * a prior next().
         */
        private Map.Entry last;

        public boolean hasNext() {
            return i.hasNext();
        }

        public Object next() {
            return last = (Map.Entry) i.next();
        }

        public void remove() {
            // Read before i.remove(), since after that the entry no longer belongs to the table.
            ReferenceValue sv = (ReferenceValue) last.getValue();
            i.remove();
            if(sv != null) {
                release(sv);
            }
        }
    }

    /**
     * A view entry pairing the raw table entry with the referent seen when it was made; setValue
     * writes through to the table.
     */
    private class Entry implements Map.Entry {
        private final Map.Entry entry;
        private Object value;

        Entry(Map.Entry entry, Object value) {
            this.entry = entry;
            this.value  = value;
        }

        public Object getKey() {
            return entry.getKey();
        }

        public Object getValue() {
            return value;
        }

        public Object setValue(Object value) {
            // The old reference is released inline as release does, but setValue returns the
            // cached this.value rather than rereading it.
            Object v = entry.getValue();
            Object o = this.value;
            if(v != null) {
                ReferenceValue sv = (ReferenceValue) v;
                sv.clear();
                sv.setKey(nullKey);
            }

            this.value = value;
            // The new value gets a fresh reference on this map's queue; a null value is stored
            // unwrapped.
            entry.setValue(value == null ? null :
                    ReferenceHashMap.this.createReferenceValue(getKey(), value, queue));
            return o;
        }

        private final boolean valEquals(Object o1, Object o2) {
            return (o1 == null) ? (o2 == null) : o1.equals(o2);
        }

        public boolean equals(Object o) {
            if(!(o instanceof Map.Entry)) {
                return false;
            }
            Map.Entry e = (Map.Entry) o;
            // Keys and dereferenced values are compared, so it can equal any Map.Entry holding the
            // same pair.
            return valEquals(getKey(), e.getKey()) && valEquals(value, e.getValue());
        }

        public int hashCode() {
            return entry.hashCode();
        }

        public String toString() {
            return entry.toString();
        }

    // end of Entry
    }

    /* ----------- Inner Interfaces ----------- */

    protected interface ReferenceValue
    {
        /**
         * getKey lets processQueue find the table entry a reference belongs to, and setKey lets a
         * released reference point at nullKey.
         */
        Object getKey();
        void setKey(Object key);
        Object get();
        void clear();
    }
}
