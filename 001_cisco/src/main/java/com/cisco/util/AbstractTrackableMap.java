/*
 * Wraps a backing Map so that each stored value sits inside a TrackableObject, and keeps in the
 * field modified a running count of the wrappers that report a change. put, remove, clear, the
 * setModified methods and the removal paths of the views each adjust that count when a wrapper's
 * state flips. Because of that count, isModified() on the whole map is only a test for count > 0.
 * The key, value and entry views are created lazily on first request and delegate to the outer map
 * and its backing map. Their iterators unwrap values and can be narrowed through FilterIterator to
 * modified or unmodified entries.
 */
package com.cisco.util;

import com.cisco.lang.Trackable;
import com.cisco.lang.TrackableObject;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AbstractTrackableMap implements TrackableMap, Serializable {

   /**
    * Map holding key/value pairs
    */
   protected Map map;

   /**
    * Private, so callers must supply a backing map through the protected constructor.
    */
   private AbstractTrackableMap() {
      this.map = null;
   }

   /**
    * Create a <code>Map</code> of <code>Trackable</code>
    * <code>Object</code>s.
    */   
   protected AbstractTrackableMap(Map map) {
      // The given map is stored as is, not copied, and must hold only TrackableObject values,
      // since every read casts to that type.
      this.map = map;
   }

   // size query ops

   
   public int size() {
      return map.size();
   }

   public boolean isEmpty() {
      return map.isEmpty();
   }

   // value query ops, based on Object.equals(Object)
   public boolean containsValue(Object obj) {
      // The argument is wrapped, so the lookup compares wrapper against wrapper using
      // TrackableObject's equals.
      return map.containsValue(new TrackableObject(obj));
   }

   // key query ops
   public boolean containsKey(Object key) {
      return map.containsKey(key);
   }

   // general purpose get
   public Object get(Object key) {
      // A missing key gives null; otherwise the stored wrapper is unwrapped.
      TrackableObject to = (TrackableObject) map.get(key);
      return to == null ? null : to.getObject();
   }

   // general purpose put
   public Object put(Object key, Object value) {
      // An existing wrapper is updated in place, and the count rises only when this call moves it
      // from unmodified to modified, so repeated puts to a changed key count once. Example: key k
      // is clean and put(k, v2) leaves it modified, so the count goes up by 1; a later put(k, v3)
      // finds it already modified and adds nothing.
      TrackableObject to = (TrackableObject) map.get(key);
      if (to != null) {
         boolean modified = to.isModified();
         Object o = to.setObject(value);
         if (!modified && to.isModified()) {
            incModified();
         }
         return o;
      } else {
         // A new key is counted as one modification whatever the fresh wrapper's own flag is.
         map.put(key, new TrackableObject(value));
         incModified();
         return null;
      }
   }

   // basic remove
   public Object remove(Object key) {
      // The count drops only if the removed wrapper was modified, which keeps it equal to the
      // number of modified wrappers still held.
      TrackableObject to = (TrackableObject) map.remove(key);
      if (to == null) return null;
      if (to.isModified()) decModified();
      return to.getObject();
   }

   // bulk ops
   public void putAll(Map m) {
      // Goes through put, so each copied entry updates the count on its own.
      for (Iterator i = m.entrySet().iterator(); i.hasNext();) {
         Map.Entry e = (Map.Entry) i.next();
         put(e.getKey(), e.getValue());
      }
   }

   /**
    * Used by the entry view. It returns whether a key was removed and detaches the entry from this
    * map.
    */
   private boolean remove(TrackableMap.TrackableEntry obj) {
      TrackableObject to = (TrackableObject) map.remove(obj.getKey());
      if (to == null) return false;
      if (to.isModified()) decModified();
      // Only the nested TrackableEntry has removed(), which clears its back-reference so that
      // later changes made through it no longer touch this map's count.
      if (obj instanceof TrackableEntry) {
         // snap the TrackableEntry from its map
         ((TrackableEntry) obj).removed();
      }
      return true;
   }

   public void clear() {
      // No wrappers remain, so the count is reset to zero outright rather than decremented.
      map.clear();
      setModified(0);
   }

   // Views

   protected transient Set keySet = null;
   /**
    * The views are transient and built lazily, so after deserialization each one is recreated on
    * its first call.
    */
   protected transient Set entrySet = null;
   protected transient Collection values = null;

   public Set keySet() {
      if (keySet == null) {
         keySet = new AbstractTrackableSet() {
            public Iterator iterator() {
               // Walks entries rather than keys so that the iterator can keep each key's wrapper
               // for its remove step.
               return iterator(map.entrySet().iterator());
            }

            public int size() {
               return AbstractTrackableMap.this.size();
            }

            public boolean contains(Object o) {
               return AbstractTrackableMap.this.containsKey(o);
            }

            // containsKey is checked first because the outer remove returns the old value, and
            // null there cannot tell an absent key from a null value.
            public boolean remove(Object o) {
               if (!AbstractTrackableMap.this.containsKey(o)) return false;
               AbstractTrackableMap.this.remove(o);
               return true;
            }

            public void clear() {
               AbstractTrackableMap.this.clear();
            }

            public boolean isModified() {
               return AbstractTrackableMap.this.isModified();
            }

            public boolean isModified(Object obj) {
               return AbstractTrackableMap.this.isModified(obj);
            }

            public void setModified(boolean modify) {
               AbstractTrackableMap.this.setModified(modify);
            }

            public void setModified(Object obj, boolean modify) {
               AbstractTrackableMap.this.setModified(obj, modify);
            }

            // Entries are filtered by their wrapper's modified flag, and then only their keys are
            // returned.
            public Iterator iterator(boolean modified) {
               return iterator(new FilterIterator(
                  map.entrySet().iterator(),
                  TrackableEntryFilter.filter(modified)));
            }

            private Iterator iterator(final Iterator i) {
               return new Iterator() {
                  private TrackableObject prev;

                  public boolean hasNext() {
                     return i.hasNext();
                  }

                  public Object next() {
                     Map.Entry e = (Map.Entry) i.next();
                     prev = (TrackableObject) e.getValue();
                     return e.getKey();
                  }

                  // The removal goes through the backing iterator, and the count drops if the
                  // wrapper last returned by next was modified.
                  public void remove() {
                     i.remove();
                     if (prev.isModified()) decModified();
                  }
               };
            }
         };
      }
      return keySet;
   }

   /**
    * Adapts Trackable.Filter, which judges a single value, to Map.Entry objects by testing the
    * entry's value. It returns the entry itself or INVALID_OBJECT.
    */
   private static class TrackableEntryFilter extends Trackable.Filter {
      /**
       * There is one shared instance per flag, so filter(boolean) returns the same object on each
       * call.
       */
      private static Trackable.Filter modifiedFilter = new TrackableEntryFilter(true);
      private static Trackable.Filter unmodifiedFilter = new TrackableEntryFilter(false);

      public static com.cisco.util.Filter filter(boolean modified) {
         return modified ? modifiedFilter : unmodifiedFilter;
      }

      public TrackableEntryFilter(boolean modified) {
         super(modified);
      }

      public Object filter(Object o) {
         return super.filter(((Map.Entry) o).getValue()) == INVALID_OBJECT
            ? INVALID_OBJECT : o;
      }
   }

   public Collection values() {
      if (values == null) {
         values = new AbstractTrackableCollection() {
            public Iterator iterator() {
               return iterator(map.values().iterator());
            }

            public int size() {
               return AbstractTrackableMap.this.size();
            }

            public boolean contains(Object o) {
               // Goes through containsValue, so a raw value is matched against wrapped ones.
               return AbstractTrackableMap.this.containsValue(o);
            }

            public void clear() {
               AbstractTrackableMap.this.clear();
            }

            public boolean isModified() {
               return AbstractTrackableMap.this.isModified();
            }

            // Scans the wrappers in turn and compares each one to obj with TrackableObject's
            // equals. The first match decides the result, and no match gives false.
            public boolean isModified(Object obj) {
               Iterator i = map.values().iterator();
               while (i.hasNext()) {
                  TrackableObject obj2 = (TrackableObject)i.next();
                  if (obj2.equals(obj)) {
                     return obj2.isModified();
                  }
               }
               return false;
            }

            public void setModified(boolean modify) {
               AbstractTrackableMap.this.setModified(modify);
            }

            // Only the first matching wrapper is changed, and only if its flag differs, so the
            // count moves by at most one.
            public void setModified(Object obj, boolean modify) {
               Iterator i = map.values().iterator();
               while (i.hasNext()) {
                  TrackableObject obj2 = (TrackableObject)i.next();
                  if (obj2.equals(obj)) {
                     if (obj2.isModified() != modify) {
                        obj2.setModified(modify);
                        if (modify) AbstractTrackableMap.this.incModified();
                        else AbstractTrackableMap.this.decModified();
                     }
                     return;
                  }
               }
            }

            // Uses Trackable.Filter directly, because the elements here are wrappers rather than
            // map entries.
            public Iterator iterator(boolean modified) {
               return iterator(new FilterIterator(
                  map.values().iterator(),
                  Trackable.Filter.filter(modified)));
            }

            private Iterator iterator(final Iterator i) {
               return new Iterator() {
                  private TrackableObject prev;

                  public boolean hasNext() {
                     return i.hasNext();
                  }

                  // The wrapper is kept for remove, and the caller receives the unwrapped object.
                  public Object next() {
                     prev = (TrackableObject) i.next();
                     return prev.getObject();
                  }

                  public void remove() {
                     i.remove();
                     if (prev.isModified()) AbstractTrackableMap.this.decModified();
                  }
               };
            }
         };
      }
      return values;
   }

   public Set entrySet() {
      if (entrySet == null) {
         entrySet = new AbstractTrackableSet() {
            public Iterator iterator() {
               return iterator(map.entrySet().iterator());
            }

            public boolean contains(Object o) {
               // The key must be present with a value equal to the entry's.
               if (!(o instanceof TrackableMap.TrackableEntry)) return false;
               TrackableMap.TrackableEntry e = (TrackableMap.TrackableEntry) o;
               // containsKey is checked as well because get also returns null for an absent key,
               // which would otherwise match an entry whose value is null.
               Object v = AbstractTrackableMap.this.get(e.getKey());
               return AbstractTrackableMap.this.containsKey(e.getKey())
                  && (v == null ? e.getValue() == null : v.equals(e.getValue()));
            }

            public boolean remove(Object o) {
               if (!contains(o)) return false;
               // Delegates to the private remove, which also detaches the entry.
               return AbstractTrackableMap.this.remove((TrackableMap.TrackableEntry) o);
            }

            public int size() {
               return AbstractTrackableMap.this.size();
            }

            public void clear() {
               AbstractTrackableMap.this.clear();
            }

            public boolean isModified() {
               return AbstractTrackableMap.this.isModified();
            }

            // Looks up by the entry's key, so an entry from any iteration reports the current
            // state of that key.
            public boolean isModified(Object o) {
               if (!(o instanceof TrackableMap.TrackableEntry)) return false;
               return AbstractTrackableMap.this.isModified(((TrackableMap.TrackableEntry) o).getKey());
            }

            public void setModified(boolean modify) {
               AbstractTrackableMap.this.setModified(modify);
            }

            public void setModified(Object o, boolean modify) {
               // Changes go through the entry, which adjusts the count only while it is still
               // attached to this map.
               if (o instanceof TrackableMap.TrackableEntry) {
                  ((TrackableMap.TrackableEntry) o).setModified(modify);
               }
            }

            public Iterator iterator(boolean modified) {
               return iterator(new FilterIterator(
                  map.entrySet().iterator(),
                  TrackableEntryFilter.filter(modified)));
            }

            private Iterator iterator(final Iterator i) {
               return new Iterator() {
                  private TrackableEntry prev;

                  public boolean hasNext() {
                     return i.hasNext();
                  }

                  public Object next() {
                     Map.Entry e = (Map.Entry) i.next();
                     // Each call creates a new TrackableEntry bound to this map. Entries from
                     // separate iterations are distinct objects but compare equal through their
                     // backing entries.
                     return prev = new TrackableEntry(e, AbstractTrackableMap.this);
                  }

                  public void remove() {
                     // The flag is read before i.remove(), because a Map.Entry is not guaranteed
                     // to be usable once the map has been structurally changed.
                     boolean mod = prev == null ? false : prev.isModified();
                     i.remove();
                     if (mod) decModified();
                     // snap the TrackableEntry from its map
                     prev.removed();
                  }
               };
            }
         };
      }
      return entrySet;
   }

   // Modification tracking, comparison and hashing

   public boolean isModified() {
      // The map counts as modified as long as at least one wrapper is modified.
      return getModified() > 0;
   }

   /**
    * An absent key reports false.
    */
   public boolean isModified(Object key) {
      TrackableObject to = (TrackableObject) map.get(key);
      return to == null ? false : to.isModified();
   }

   /**
    * Every wrapper is set first and then the count is overwritten. Example: with 5 entries, true
    * gives a count of 5 and false gives 0.
    */
   public void setModified(boolean modify) {
      for (Iterator i = map.values().iterator(); i.hasNext();) {
         ((TrackableObject) i.next()).setModified(modify);
      }
      setModified(modify ? size() : 0);
   }

   /**
    * The count changes only when the flag actually flips, so repeated calls with the same value do
    * nothing.
    */
   public void setModified(Object key, boolean modify) {
      TrackableObject to = (TrackableObject) map.get(key);
      if (to != null && to.isModified() != modify) {
         to.setModified(modify);
         if (modify) incModified();
         else decModified();
      }
   }

   /**
    * Compares the backing maps of wrappers, so equality rests on TrackableObject's equals, and the
    * modification count is ignored.
    */
   public boolean equals(Object o) {
      if (o == this) return true;
      if (!(o instanceof AbstractTrackableMap)) return false;
      return map.equals(((AbstractTrackableMap) o).map);
   }

   /**
    * Hashes the backing map, which matches how equals compares.
    */
   public int hashCode() {
      return map.hashCode();
   }

   public String toString() {
      // Appends the count in angle brackets; for example, a map with two changed entries ends in
      // "<2>".
      return map.toString() + "<" + getModified() + ">";
   }

   /**
    * These counter accessors are protected so that subclasses and the nested entry class can keep
    * the count in step.
    */
   protected void incModified() {
      modified++;
   }

   protected void decModified() {
      modified--;
   }

   protected void setModified(int mod) {
      this.modified = mod;
   }

   protected int getModified() {
      return modified;
   }

   /**
    * The number of modified wrappers. Unlike the views, it is not transient, so it is serialized
    * together with the map.
    */
   protected int modified = 0;

   /**
    * A view entry over one backing entry that unwraps its value. Its map back-reference becomes
    * null after removed(), after which setValue and setModified still change the wrapper but no
    * longer change any count.
    */
   private static class TrackableEntry implements TrackableMap.TrackableEntry {
      private AbstractTrackableMap map;
      private final Map.Entry entry;

      TrackableEntry(Map.Entry entry, AbstractTrackableMap map) {
         this.entry = entry;
         this.map = map;
      }

      void removed() {
         this.map = null;
      }

      public Object getKey() {
         return entry.getKey();
      }

      public Object getValue() {
         TrackableObject to = (TrackableObject) entry.getValue();
         return to == null ? null : to.getObject();
      }

      /**
       * Uses the same once-per-transition counting as the outer put.
       */
      public Object setValue(Object newValue) {
         TrackableObject to = (TrackableObject) entry.getValue();
         if (to != null) {
            boolean modified = to.isModified();
            Object o = to.setObject(newValue);
            if (!modified && to.isModified() && map != null) {
               map.incModified();
            }
            return o;
         } else {
            entry.setValue(new TrackableObject(newValue));
            return null;
         }
      }

      /**
       * Equal to any TrackableMap.TrackableEntry whose backing entry is equal, regardless of which
       * iteration created it.
       */
      public boolean equals(Object o) {
         if (!(o instanceof TrackableMap.TrackableEntry)) return false;
         return entry.equals(((TrackableMap.TrackableEntry) o).getEntry());
      }

      public int hashCode() {
         return entry.hashCode();
      }

      public String toString() {
         return entry.toString();
      }

      public boolean isModified() {
         TrackableObject to = (TrackableObject) entry.getValue();
         return to == null ? false : to.isModified();
      }

      /**
       * The count moves down on a change from true to false, up on a change from false to true,
       * and is left alone otherwise.
       */
      public void setModified(boolean modified) {
         TrackableObject to = (TrackableObject) entry.getValue();
         if (to != null) {
            boolean old = to.isModified();
            to.setModified(modified);
            if (map != null) {
               if (old && !modified) {
                  map.decModified();
               } else if (!old && modified) {
                  map.incModified();
               }
            }
         }
      }

      /**
       * Exposes the backing entry so that equals can compare entries across instances.
       */
      public Map.Entry getEntry() {
         return entry;
      }
   }
}
