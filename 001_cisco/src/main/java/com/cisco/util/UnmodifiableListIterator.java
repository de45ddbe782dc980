/*
 * Read-only ListIterator that passes navigation calls to the ListIterator given to the
 * constructor, cast back from the superclass's plain iterator field.
 */
package com.cisco.util;

import java.util.ListIterator;

/**
 * <p>Title: UnmodifiableListIterator</p>
 */
public class UnmodifiableListIterator extends UnmodifiableIterator implements ListIterator{

	public UnmodifiableListIterator(ListIterator i) {
		super(i);
	}
	public boolean hasPrevious() {
		return ((ListIterator) i).hasPrevious();
	}
	public Object previous() {
		return ((ListIterator) i).previous();
	}
	public int nextIndex() {
		return ((ListIterator) i).nextIndex();
	}
	public int previousIndex() {
		return ((ListIterator) i).previousIndex();
	}
	/**
	 * set and add both refuse changes with UnsupportedOperationException.
	 */
	public void set(Object element) {
		throw new UnsupportedOperationException("Unmodifiable Iterator");
	}
	public void add(Object element) {
		throw new UnsupportedOperationException("Unmodifiable Iterator");
	}
}
