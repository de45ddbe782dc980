/*
 * Indexes event listeners by event class and, optionally, by a specific source object, and answers
 * which listeners should receive a given event. Registrations for all sources go into event_map,
 * keyed by event class. Registrations for one source go into event_source_map, keyed by class and
 * then by source. Every registration is also recorded in the listener's own reference set, so
 * removal by listener does not scan every event. The main add, remove and lookup methods
 * synchronize on the instance so the maps change together, and lookups also match listeners
 * registered for superclasses below Event.
 */
package com.cisco.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EventListenerMapImpl extends EventListenerMap {

  /**
   * Initial capacity of every listener set and reference set created here.
   */
  private static final int DEFAULT_SET_SIZE = 12;

	/* event class => list of its class hierarchy */
	private final Map event_classes = new HashMap();

	/* event class => listeners registered for all sources */
	private final Map event_map = new HashMap();

	// needed for removeAllEventListeners
	private final Map event_source_map = new HashMap();
	/* key == listener, value = set of (event, source) references */

	private final Map listener_ref_map = new HashMap();

  /**
   * Same as add with ALL_SOURCES, so the listener hears this class from any source.
   */
  public void add(EventListener l, Class event) {

    add(l, event, ALL_SOURCES);
  }

	public synchronized void add(EventListener l, Class event, Object source) {

		// A null class is rejected before any map is touched.
		if (event == null) {
			throw new NullPointerException("event cannot be null");
		}
		// An all-sources listener joins the class's set in event_map; otherwise the inner source
		// map and set are created on first use. Adding a listener already in the set leaves that
		// set unchanged.
		if (source == ALL_SOURCES) {
			Set set = (Set) event_map.get(event);
			if (set == null) {
				set = new HashSet(DEFAULT_SET_SIZE);
				event_map.put(event, set);
			}
			set.add(l);
		} else {
			Map source_map = (Map) event_source_map.get(event);
			if (source_map == null) {
				source_map = new HashMap();
				Set set = new HashSet(DEFAULT_SET_SIZE);
				set.add(l);
				source_map.put(source, set);
				event_source_map.put(event, source_map);
			} else {
				Set set = (Set) source_map.get(source);
				if (set == null) {
					set = new HashSet(DEFAULT_SET_SIZE);
					source_map.put(source, set);
				}
				set.add(l);
			}
		}

		/* register a reference to the listener */

		Set ref_set = (Set) listener_ref_map.get(l);
		if (ref_set == null) {
			ref_set = new HashSet(DEFAULT_SET_SIZE);
			listener_ref_map.put(l, ref_set);
		}
		// EvListenerKeyRef keeps Object equality, so each call adds a new reference, even for a
		// repeated listener, class and source.
		ref_set.add(new EvListenerKeyRef(event, source));
	}

	public boolean remove(EventListener l) {

		// With ALL_EVENTS and ALL_SOURCES, every reference recorded for the listener matches and
		// is removed.
		return remove(l, ALL_EVENTS, ALL_SOURCES);
	}

	public boolean remove(EventListener l, Class event) {

		// Removes the listener's registrations for this class, both all-source and per-source
		// ones.
		return remove(l, event, ALL_SOURCES);
	}

	public boolean removeAll(Class event, Object source) {
    
		// Only listeners registered under this exact source are dropped; those in event_map stay.
		return remove(ALL_LISTENERS, event, source);
	}

	public boolean removeAll(Object source) {

		return remove(ALL_LISTENERS, ALL_EVENTS, source);
	}

  /**
   * Chooses a branch by which arguments are wildcards: one listener with one class and source, one
   * listener across all sources, or all listeners of one source. Returns whether any registration
   * or reference was removed.
   */
  public synchronized boolean remove(EventListener l, Class event, Object source) {

		boolean removed = false;
		Set ref_set = null;

		// single listener with source and event
		if (l != ALL_LISTENERS && source != ALL_SOURCES && event != ALL_EVENTS) {
			ref_set = (Set) listener_ref_map.get(l);
			// A listener that was never added has no reference set, so the call returns false at
			// once.
			if (ref_set == null) return false; // no references for this listener

			Iterator ilref = ref_set.iterator();
			while (ilref.hasNext()) {
				EvListenerKeyRef ref_obj = (EvListenerKeyRef) ilref.next();
				Object l_source = ref_obj.getEventSource();
				Class l_event = ref_obj.getEventClass();

				// Source and class are matched with ==, not equals.
				if (l_source == source && event == l_event) {

				  /* if source is null = event:listener as key */

					if (source == null) {
						// A reference with a null source is looked up in event_map; any other is
						// looked up in the class's source map.
						Set set = (Set) event_map.get(l_event);
						if (set != null)
							removed = set.remove(l);
					} else {
						Map source_map = (Map) event_source_map.get(l_event);
						if (source_map != null) {
							Set set = (Set) source_map.get(l_source);
							if (set != null) {
								removed |= set.remove(l);
								// Emptied per-source sets are removed so source maps keep no keys
								// without listeners.
								if (set.size() == 0)
									source_map.remove(l_source);
							}
						}
					}

					/* drop the listener's reference */

					if (removed)
						ilref.remove();

					// cleaning time
					if (ref_set.size() == 0) {
						// Dropping an empty reference set keeps listener_ref_map limited to
						// listeners that still have registrations.
						listener_ref_map.remove(l);
					}
				}
			}
		}

		// single listener, all sources
		if (l != ALL_LISTENERS && source == ALL_SOURCES) {

			// get the listener's references
			ref_set = (Set) listener_ref_map.get(l);
			if (ref_set == null) return false;

			Iterator i = ref_set.iterator();
			while (i.hasNext()) {
				EvListenerKeyRef ref_obj = (EvListenerKeyRef) i.next();
				Object l_source = ref_obj.getEventSource();
				Class l_event = ref_obj.getEventClass();
				// ALL_EVENTS matches every reference, so remove(l) clears all the listener's
				// registrations.
				boolean match = event == l_event || event == ALL_EVENTS;

				// listeners without a source are kept in event_map
				if (l_source == null && match) {
					Set set = (Set) event_map.get(l_event);
					if (set != null)
						removed |= set.remove(l);
				}

				// we have source (event, * source)
				if (l_source != null && match) {
					Map source_map = (Map) event_source_map.get(l_event);
					if (source_map != null) {
						Set set = (Set) source_map.get(l_source);
						if (set != null) {
							removed |= set.remove(l);
							if (set.size() == 0)
								source_map.remove(l_source);
						}
					}
				}

				// The reference goes on any match, even if the listener was already missing from
				// its set.
				if (match)
					i.remove();

				// cleaning time
				if (ref_set.size() == 0) {
					listener_ref_map.remove(l);
				}
			}

		}

		// Clears one source's listeners; listeners registered for all sources are untouched.
		if (l == ALL_LISTENERS && source != ALL_SOURCES) {

			// all events
			if (event == ALL_EVENTS) {

			    // For listeners A and B on source S for classes X and Y, both sets are emptied, S
			    // leaves both source maps, and the (X,S) and (Y,S) references go. A listener left
			    // with no references also leaves listener_ref_map.
			    Set key_set = event_source_map.keySet();

        	    Iterator ils = key_set.iterator();

			    while(ils.hasNext()) {

				    /* get all listeners for this event class and source */
				    Class l_event = (Class) ils.next();
					Map source_map = (Map) event_source_map.get(l_event);

					Set source_set = (Set) source_map.get(source);
					if ( source_set != null) {
						Iterator il = source_set.iterator();
						while (il.hasNext()) {
							EventListener ler = (EventListener) il.next();
							/* now lets remove from set and ref */
							ref_set = (Set) listener_ref_map.get(ler);
							Iterator ilref = ref_set.iterator();
							while (ilref.hasNext()) {
								EvListenerKeyRef ref = (EvListenerKeyRef) ilref.next();
								// Only references for this class and source go; the listener's
								// other registrations remain.
								if (ref.getEventClass() == l_event && ref.getEventSource() == source) {

									ilref.remove();

									removed = true;
								}
							}

							/* listener reference without event reference */
							il.remove();

							if (ref_set.size() == 0) {
								listener_ref_map.remove(ler);
							}
						}

						/* remove the set of listeners associated with this source */
						if (source_set.size() == 0) {
							// The class entry stays in event_source_map even when its source map
							// becomes empty.
							source_map.remove(source);
						}
					}
				}
			} else {

				/* get the source map associated with this event */
				Map source_map = (Map) event_source_map.get(event);
				// With no source map or no set for the source, nothing changes and false is
				// returned.
				Set source_set = source_map == null ? null : (Set) source_map.get(source);

				if (source_set != null) {

					/* remove all listeners associated with this map */
					Iterator il = source_set.iterator();
					while (il.hasNext()) {
						EventListener ler = (EventListener) il.next();

						/* now lets remove from listener ref */
						ref_set = (Set) listener_ref_map.get(ler);
						Iterator ilref = ref_set.iterator();
						while (ilref.hasNext()) {
							EvListenerKeyRef ref = (EvListenerKeyRef) ilref.next();
							if (ref.getEventClass() == event && ref.getEventSource() == source) {

								removed = true;
								ilref.remove();
							}
						}

						if (ref_set.size() == 0) {
							listener_ref_map.remove(ler);
						}
					}

					// The set is cleared only after iterating it, because its contents were needed
					// to find each listener's references.
					source_set.clear();
					source_map.remove(source);

				}
			}
		}

		return removed;
	}

	/**
	 * A fresh set merges the matches, so a listener found under several classes, or under both
	 * all-sources and this source, appears once. Later add or remove calls do not change the
	 * returned iterator.
	 */
	protected synchronized Iterator get(Event event) {

		List eventSet = getEventKeys(event);

		final Set set = new HashSet(DEFAULT_SET_SIZE);  // the return object

		final Object source = event.getSource();

		Iterator i = eventSet.iterator();
		while (i.hasNext()) {
			Class e = (Class) i.next();
			Set s = (Set) event_map.get(e);
			if (s != null)
				set.addAll(s);

			Map source_map = (Map) event_source_map.get(e);
			if (source_map != null) {
				// The source is found by the source map's key equality with the event's source.
				Set ssource = (Set) source_map.get(source);
				if (ssource != null)
					set.addAll(ssource);
			}
		}

		return set.iterator();
	}

	/**
	 * Hierarchy lists are cached in event_classes on the first call for each class. A null event
	 * caches an empty list under a null key.
	 */
	protected List getEventKeys(Event event) {

		final Class clazz = (event != null) ? event.getClass() : null;
		List set = (List) event_classes.get(clazz);

		if (set == null) {
			set = new ArrayList(5);

			// a null event gets an empty key list

			if (event != null)
				getClassHierarchy(clazz, set);
			event_classes.put(clazz, set);
		}

		return set;
	}

	/** collects the class and its superclasses below Event */
	private final void getClassHierarchy(Class clazz, List set) {
		// The class comes first, then each superclass, stopping before Event. For C extends B
		// extends Event, the list is [C, B].
		do {
			set.add(clazz);
			clazz = clazz.getSuperclass();
		} while (clazz != Event.class);
	}

	///////////// Extras not in the Interface ////////////////////////////////////

	/** Utility and Debugging **/

  public synchronized void printMap() {

    // Debug dump to standard output, taken under the map's lock.
    System.out.println("event_map " + event_map);

    System.out.println("event_source_map " + event_source_map);

    System.out.println("listener_ref_map " + listener_ref_map);

    // After the raw maps, each listener's references are printed as source and class pairs.
    Set key_set = listener_ref_map.keySet();

            Iterator key = key_set.iterator();

            while(key.hasNext()){

        Set ref_set = (Set)listener_ref_map.get(key.next());

              Iterator i = ref_set.iterator();

              while(i.hasNext()){

                EvListenerKeyRef ref_obj = (EvListenerKeyRef)i.next();

        Object l_source = ref_obj.getEventSource();

        Class l_event = ref_obj.getEventClass();

        System.out.println("l_source: "+l_source + "l_event: " + l_event);

      }

    }

  }

  /**
   * Prints entry counts of each index to standard output, under the map's lock.
   */
  public synchronized void sizeMap() {

    // Prints each map's entry count, then each listener set's size, each source map's key count
    // and each listener's reference count.
    System.out.println(" ---- calculating size of EventListenerMap -------\n");

    System.out.println("event_map size: " + event_map.size());

    Set key_set0 = event_map.keySet();

            Iterator key0 = key_set0.iterator();

            while(key0.hasNext()){

        Set ev_set = (Set)event_map.get(key0.next());

        System.out.println("---event_map_set size: " + ev_set.size());

      }



    System.out.println("event_source_map size: " + event_source_map.size());

    Set key_set = event_source_map.keySet();

            Iterator ils = key_set.iterator();

      while(ils.hasNext()) {

                    /* get the source map for this event class */

        Class l_event = (Class) ils.next();

              Map source_map = (Map) event_source_map.get(l_event);

        Set key_set_source = source_map.keySet();

        System.out.println("---source_map size: " + key_set_source.size());

      }



    System.out.println("listener_ref_map size: " + listener_ref_map.size());

    Set key_set2 = listener_ref_map.keySet();

            Iterator key = key_set2.iterator();

            while(key.hasNext()){

              Set ref_set = (Set)listener_ref_map.get(key.next());

        System.out.println("---ref_set size: " + ref_set.size());

      }



  }

  void ll(int obj){

    System.out.println("debug: "+ obj);

  }

	/** Internal class **/

	private class EvListenerKeyRef {
		private Class _event = null;

		private Object _source = null;

		/**
		 * Records the class and source of one add call; remove compares both with == against its
		 * arguments.
		 */
		EvListenerKeyRef(Class event, Object source) {
			_event = event;
			_source = source;
		}

		Class getEventClass() {
			return _event;
		}

		Object getEventSource() {
			return _source;
		}

	}
}
