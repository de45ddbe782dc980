package com.cisco.util;

import java.util.Iterator;

/**
 * An Iterator that passes the elements of another through but refuses remove().
 */
public class UnmodifiableIterator implements Iterator {

	/**
	 * The wrapped iterator; subclasses read it to pass further calls through.
	 */
	protected final Iterator i;

	public UnmodifiableIterator(Iterator i) {
		this.i = i;
	}
	public boolean hasNext() {
		return i.hasNext();
	}
	public Object next() {
		return i.next();
	}
	public void remove() {
		throw new UnsupportedOperationException("Unmodifiable Iterator");
	}
}
