package com.cisco.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * This is the Decorator for the the Enumeration object.
 * <br>
 * The OrCompoundEnumeration class composes multiple Enumerations into
 * a single Enumeration.
 * A OrCompoundEnumeration encapsulates a (non-null)Enumeration object and
 * has an identical interface.
 * <br>
 * Guarantees: This class makes no guarantees about the returned elements.
 * <br>
 * <b>This class is not synchronized.</b>
 */ 
public final class OrCompoundEnumeration implements Enumeration, Serializable {

	/** Use serialVersionUID for interoperability 
	@see java.io.Serializable
	*/
	private static final long serialVersionUID = 9283736162L;
	
	/** The enumeration this object decorates. */
	private Enumeration _enum = null;

	/**
	 * Base constructor is private.
	 */
	private OrCompoundEnumeration() {}

	/**
	 * This creates a Decorator Enumeration of Or'ed objects.
         * This creates an enumeration that contains the objects of all
         * Enumeration objects in the passed array. The objects returned 
         * are guaranteed to not contain a duplicate (only one instance of the 
         * same, per equals()) among all Enumeration objects <em>if</em> the 
         * first Enumeration contains no duplicates.
	 *
	 * @param       enums an array of Enumeration objects to compose.
	 * @exception   java.lang.NullPointerException if the array is null.
	 */
	public OrCompoundEnumeration(Enumeration[] enums) {

		// Only the array itself must be non-null; null entries in it are skipped.
		if (enums == null) {
			throw new NullPointerException();
		}

		// All source enumerations are drained here, so they are exhausted afterwards and later
		// changes to their sources are not seen.
		List objects = new ArrayList(enums.length);
		// True until the first non-empty enumeration has been read; that one's elements are added
		// without a duplicate check.
		boolean first = true;

		for (int i=0; i<enums.length; i++) {
			Enumeration e = enums[i];	
			// Null and empty enumerations are skipped and never count as the first, so for {
			// empty, [x, x] } both x's are kept.
			if (e != null && e.hasMoreElements()) {
				while (e.hasMoreElements()) {
					Object o = e.nextElement();
					// Later elements are checked against everything collected: [a, a] then [a, b]
					// gives a, a, b. contains() is a linear scan, so building is quadratic in the
					// total element count.
					if (first || objects.contains(o) == false) {
						objects.add(o);
					}
				}
				first = false;
			}
		}

		// Still true only when every enumeration was null or empty.
		if (first) {
			_enum = EmptyEnumerator.enumeration;
		} else {
			_enum = new ArrayEnumeration(objects.toArray());
		}
	}

	/**
	 * This creates a Decorator Enumeration of Or'ed objects.
         * This creates an enumeration that contains the objects of all
         * Enumeration objects in the passed list. The objects returned 
         * are guaranteed to not contain a duplicate (only one instance of the 
         * same, per equals()) among all Enumeration objects <em>if</em> the 
         * first Enumeration contains no duplicates.
	 *
	 * @param       enum1 The first Enumeration object to compose.
	 * @param       enum2 The second Enumeration object to compose.
	 */
	public OrCompoundEnumeration(Enumeration enum1, Enumeration enum2) {
		// Either argument may be null; it is skipped like an empty enumeration.
		this(new Enumeration[] { enum1, enum2 });
	}

	/**
	 * This creates a Decorator Enumeration of Or'ed objects.
         * This creates an enumeration that contains the objects of all
         * Enumeration objects in the passed list. The objects returned 
         * are guaranteed to not contain a duplicate (only one instance of the 
         * same, per equals()) among all Enumeration objects <em>if</em> the 
         * first Enumeration contains no duplicates.
	 *
	 * @param       enum1 The first Enumeration object to compose.
	 * @param       enum2 The second Enumeration object to compose.
	 * @param       enum3 The third Enumeration object to compose.
	 */
	public OrCompoundEnumeration(Enumeration enum1, 
					Enumeration enum2,
					Enumeration enum3) {
		this(new Enumeration[] { enum1, enum2, enum3 });
	}

	/**
	 * This creates a Decorator Enumeration of Or'ed objects.
         * This creates an enumeration that contains the objects of all
         * Enumeration objects in the passed list. The objects returned 
         * are guaranteed to not contain a duplicate (only one instance of the 
         * same, per equals()) among all Enumeration objects <em>if</em> the 
         * first Enumeration contains no duplicates.
	 *
	 * @param       enum1 The first Enumeration object to compose.
	 * @param       enum2 The second Enumeration object to compose.
	 * @param       enum3 The third Enumeration object to compose.
	 * @param       enum4 The fourth Enumeration object to compose.
	 */
	public OrCompoundEnumeration(Enumeration enum1, 
					Enumeration enum2,
					Enumeration enum3,
					Enumeration enum4) {
		this(new Enumeration[] { enum1, enum2, enum3, enum4 });
	}

	/**
	 * This method returns true if and only if this enumeration contains at 
	 * least one more element to provide; returns false otherwise.
	 */
	public final boolean hasMoreElements() {
		return _enum.hasMoreElements();
	}

	/**
	 * Returns the next element of this enumeration if this enumeration 
	 * object has at least one more element to provide.
	 * @exception 	NoSuchElementException 
	 *		If no more elements exist.
	 */
	public final Object nextElement() {
        try {
		return _enum.nextElement();
        } catch(java.util.NoSuchElementException e) {
            // Rethrown with this class's message; the original exception is not attached.
            throw new java.util.NoSuchElementException("Or Compound Enumeration");
        }
	}

	/**
	 * This method returns a String representation of the decorated
	 * enumeration.
	 * @return	A String representing the object.
	 */
	public String toString() {
		// Delegates to the backing enumeration, EmptyEnumerator.enumeration or an
		// ArrayEnumeration.
		return _enum.toString();
	}

}
