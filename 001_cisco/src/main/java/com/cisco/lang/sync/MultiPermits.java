package com.cisco.lang.sync;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A reference object for holding {@link AsyncPermit}s acquired from different
 * {@link Async}s via a {@link MultiSync}.
 */
public class MultiPermits {
	/**
	 * A List containing the acquired permit groups.
	 */
	private final List groups = new LinkedList();

	/**
	 * Determines that the specified group of permits was acquired.
	 */
	synchronized void acquired(AsyncPermit permits[]) {
		// LinkedList.remove uses equals, which for arrays is identity, so released() must receive
		// the same array instance that was passed here.
		groups.add(permits);
	}

	/**
	 * Determines that the specified group of permits was released.
	 */
	synchronized void released(AsyncPermit permits[]) {
		groups.remove(permits);
	}

	/**
	 * Removes all collected permits.
	 */
	public synchronized void clear() { groups.clear(); }

	/**
	 * Returns an iterator over the contained permits.
	 */
	public synchronized Iterator iterator() { return new LinkedList(groups).iterator(); }
}
