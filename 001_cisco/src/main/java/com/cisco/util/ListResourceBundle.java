package com.cisco.util;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 
 * A specialization of <code>ResourceBundle</code> which simplifies
 * representation and management of resources.
 *
 *
 * @see ResourceBundle
 * @see PropertyResourceBundle
 */
public abstract class ListResourceBundle extends ResourceBundle {

	/**
	 * The <code>Map</code> that holds the underlying list of resources.
	 */
	private Map lookup = null;
	
	private final Locale locale;
	
	/**
	 * Creates a new <code>ListResourceBundle</code> instance.
	 */
	public ListResourceBundle() {
		// A null locale makes getLocale() defer to the inherited one.
		this(null);
	}	

	/**
	 * Creates a new <code>ListResourceBundle</code> instance for the
	 * specified {@link java.util.Locale locale}.
	 */
	public ListResourceBundle(Locale locale) {
		this.locale = locale;
	}
	
	/**
	 * Gets the <code>Locale</code> of this bundle, falling back to the
	 * inherited one when none was given.
	 *
	 * @return the <code>Locale</code> of this bundle
	 */
	public Locale getLocale() {
		return (this.locale != null) ? this.locale : super.getLocale();
	}
	
	/**
	 * Gets an object for the given key from the underlying list
	 *
	 * @param key		The key for the desired object
	 * @return 		The desired object, or null
	 */
	protected final Object handleGetObject(String key) {
		// Contents are read through loadLookup() only on the first lookup, and the map is reused
		// afterwards.
		if (this.lookup == null) {
			this.lookup = loadLookup();
		}
		return this.lookup.get(key);
	}

	/**
	 * Gets an <code>Enumeration</code> of the keys of the bundle, without
	 * recursing through parents.
	 *
	 * @return an <code>Enumeration</code> of the keys of the bundle
	 */
	protected final Enumeration handleGetKeys() {
		if (this.lookup == null) {
			this.lookup = loadLookup();
		}
		return Collections.enumeration(this.lookup.keySet());
	}

	/**
	 * Returns a two-dimensional array of the resources in this
	 * <code>ListResourceBundle</code>.<p>
	 *
	 * Each resource is represented by a two element array - where the
	 * first element is the key (a <code>String</code> object) and the second
	 * element represents the value (an <code>Object</code> object).
	 *
	 * @return the two-dimensional array of resources
	 */
	protected abstract Object[][] getContents();

	/**
	 * Initializes the underlying resource <code>Map</code>.
	 */
	protected synchronized Map loadLookup() {
		if (lookup != null) {
			return lookup;
		}
		Object[][] contents = getContents();
		// The initial capacity equals the number of rows.
		Map map = new HashMap(contents.length);
		for (int i = 0; i < contents.length; i++) {
			// Every row needs at least one element, and two when the first is a String. Rows whose
			// key is not a String are skipped, and for a duplicate key the later row wins.
			if (contents[i][0] instanceof String) {
				// Will ignore unuseful resources.
				map.put(contents[i][0], contents[i][1]);
			}
		}
		// The map is returned rather than stored here, and the callers assign it.
		return map;
	}
}
