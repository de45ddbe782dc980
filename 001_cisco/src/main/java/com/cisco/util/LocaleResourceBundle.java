package com.cisco.util;

import java.util.Enumeration;
import java.util.Locale;

/**
 * Special implementation of a <code>ResourceBundle</code> used to represent
 * a <code>Locale</code> inside the chain of <code>ResourceBundle</code>.
 * <p>
 * A <code>ResourceBundle</code> chain is represented in the following order
 * (from the beginning to the end): RequestedLocale followed by the Parent 
 * <code>ResourceBundle</code> . At this level we cannot simply use the
 * standard <code>ResourceBundle</code> since the parent method asks for
 * the <code>Locale</code> belonging to each bundle. So, for instance, 
 * the following situation might occur:
 * <p>
 * RequestedLocale1 -> ParentLocale (which is "" or "en" or "it" or "en_GB"
 * or "es_ES" and so on) This is the <code>PropertiesResourceBundle</code> we
 * want.
 * <p>
 * RequestedLocale2 -> ParentLocale (which is again the "" or "en" or "it" or 
 * "en_GB" or "es_ES" and so on...) This is the <code>PropertiesResourceBundle</code> we
 * want, BUT since the parent can be already resolved, we cannot know which
 * was the hierarchical order, so we must insert a spacer between each 
 * <code>ResourceBundle</code> pair.
 * 
 *
 * @see ResourceBundle
 */
public final class LocaleResourceBundle extends ResourceBundle {

	/**
	 * The requested <code>Locale</code> of this <code>ResourceBundle</code>.
	 */
	private final Locale locale;
	
	/**
	 * Creates a new <code>LocaleResourceBundle</code> instance.
	 */
	LocaleResourceBundle(final Locale locale, final ResourceBundle parent) {
		// parent is the field inherited from the superclass and must be non-null, because
		// getLocale() reads it.
		this.parent = parent;
		this.locale = locale;
	}
	
	/**
	 * Gets the <code>Locale</code> of the parent bundle.
	 *
	 * @return the <code>Locale</code> of the parent bundle
	 */
	public final Locale getLocale() {
		// This reports the parent's locale, not the requested one, which is available only through
		// getRequestedLocale().
		return this.parent.getLocale();
	}

	/**
	 * Gets an object for the given key. In this case we don't need to do
	 * anything.
	 *
	 * @param key	the key for the desired object
	 * @return	always null
	 */
	protected final Object handleGetObject(String key) {
		// This bundle holds no resources of its own.
		return null;
	}

	/**
	 * Gets an Enumeration of the keys of the bundle. In this case we 
	 * don't need to do anything.
	 *
	 * @return always null
	 */
	protected final Enumeration handleGetKeys() {
		// Returns null, not an empty Enumeration.
		return null;
	}
	
	/**
	 * Gets the requested <code>Locale</code> of the <code>ResourceBundle</code>.
	 *
	 * @return the requested <code>Locale</code> of the <code>ResourceBundle</code>
	 */
	Locale getRequestedLocale() {
		return this.locale;
	}
	
}
