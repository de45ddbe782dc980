package com.cisco.lang.sync;

/**
 * A {@link Sync} that provides uniform permit access to two or more layered
 * {@link Sync Syncs} or {@link Async Asyncs}. Acquiring the permit will
 * result in lower-layered <tt>Syncs</tt> or <tt>Asyncs</tt> being acquired
 * before higher-layered ones. Releasing the permit releases the components
 * in the same order.
 */
public class MultiLayeredSync extends Sync {
	/**
	 * A {@link Sync} instance array holding the component Syncs.
	 */
	private final Sync[] syncs;
	/**
	 * An {@link Async} instance array holding the component Asyncs.
	 */
	private final Async[] asyncs;
	/**
	 * Mutable name for this {@link MultiLayeredSync}.
	 */
	private String name = null;

	/**
	 * Bogus constructor disallowed.
	 *
	 * @throws IllegalStateException always
	 */
	private MultiLayeredSync() {
		throw new IllegalStateException("invalid constructor");
	}

	/**
	 * Constructs a <tt>MultiLayeredSync</tt> for the specified {@link Sync}s.
	 *
	 * @param syncs the Syncs for this MultiLayeredSync. The one with the lowest
	 * index in the array is the bottom-most, and the one with the highest index
	 * is the top-most in the (sequentially) layered structure. Cannot be
	 * <code>null</code>.
	 */
	public MultiLayeredSync(Sync syncs[]) {
		// The array is kept as given, not copied. Exactly one of syncs and asyncs is non-null, and
		// acquire, attempt, release and getName all choose their path by testing syncs against
		// null.
		this.syncs = syncs;
		this.asyncs = null;
	}

	/**
	 * Constructs a <tt>MultiLayeredSync</tt> for the specified {@link Async}s.
	 *
	 * @param asyncs the Asyncs for this MultiLayeredSync. The one with the
	 * lowest index in the array is the bottom-most, and the one with the
	 * highest index is the top-most in the (sequentially) layered structure.
	 * Cannot be <code>null</code>.
	 */
	public MultiLayeredSync(Async asyncs[]) {
		this.asyncs = asyncs;
		this.syncs = null;
	}

	/**
	 * Acquires all component permits.
	 *
	 * @param collector the registered collector to notify if this is an
	 * attempt or accept operation and a permit acquired or rejected.
	 *
	 * @throws InterruptedException if the current thread is interrupted while
	 * waiting.
	 */
	private Object acquireSync(PermitCollection.Collector collector)
	throws InterruptedException {
		// The runtime type must be SyncPermit[]: releaseSync and getPermitName recognise a permit
		// only by its exact array component type.
		Permit permits[] = new SyncPermit[syncs.length];
		int i = 0;
		try {
			// i lives outside the loop so the handlers know how far it got: slots below i hold
			// permits, and syncs[i] is the component that failed.
			for(; i < syncs.length; i++)
				permits[i] = new SyncPermit(syncs[i], syncs[i].acquire(collector));

			return permits;
		} catch(AttemptInterruptedException e) {
			// Only slots 0..i-1 are released, top-most first, because syncs[i] never produced a
			// permit.
			for(i--; i >= 0; i--)
				permits[i].release();
			// The component already wrapped this interrupt, so only this layer is added. A bare
			// InterruptedException below is wrapped twice so that it names the failing sync.
			throw new AttemptInterruptedException(this, e);
		} catch(InterruptedException e) {
			// This is read before the loop decrements i.
			Sync sync = syncs[i];
			for(i--; i >= 0; i--)
				permits[i].release();
			throw new AttemptInterruptedException(this,
				new AttemptInterruptedException(sync, e)
			);
		}
	}

	/**
	 * Acquires all component permits.
	 *
	 * @param collector the registered collector to notify if this is an
	 * attempt or accept operation and a permit acquired or rejected.
	 *
	 * @throws InterruptedException if the current thread is interrupted while
	 * waiting.
	 */
	private Object acquireAsync(PermitCollection.Collector collector)
	throws InterruptedException {
		// One requester serves every async in turn. setAsync clears any earlier permit when a new
		// async is set, so getPermit only ever reports the async currently waited on.
		RequesterImpl requester = new RequesterImpl();
		// The runtime type must be AsyncPermit[] so that releaseAsync and getPermitName accept the
		// result.
		Permit permits[] = new AsyncPermit[asyncs.length];
		InterruptedException error = null;
		int i = 0;
		AttemptTimeoutException aterror = null;
		// Holding the requester's monitor keeps a concurrent acquired() out until setAsync has run
		// and wait() has released the monitor. Otherwise an early delivery would meet a mismatched
		// async and be refused.
		synchronized(requester) {
			try {
				// Attempt acquiring all the permits for all the asyncs.
				for(i = 0; i < asyncs.length; i++) {
					Object permit;
					if((permit = asyncs[i].acquire(requester, collector)) != null)
						permits[i] = new AsyncPermit(asyncs[i], permit);
					else {
						// Permit not yet acquired.
						requester.setAsync(asyncs[i]);
						// The loop guards against spurious wakeups. acquired() stores an
						// AsyncPermit, which is why the cast below holds.
						while((permit = requester.getPermit()) == null)
							requester.wait();
						permits[i] = (AsyncPermit)permit;
					}
				}
				return permits;
			} catch(InterruptedException e) {
				// Note: there's a chance that an interrupt comes at the very last
				// minutes and that before we set requester's async to null
				// potentially new permits get assigned to it. Similarly, the
				// last async in the list may have actually returned a permit,
				// which gets assigned to requester. Setting requester's async
				// to null before invoking unacquire() on that async will prevent
				// loss of that permit. Note that this does not race with the
				// concurrent invocation of acquired() since setting the async
				// to null will make it return false.
				requester.setAsync(null);
				// Recovery runs after the monitor is left. i still indexes the async that was
				// being waited on.
				error = e;
			}
		}

		// unacquire withdraws the pending request on asyncs[i]. A non-null result is a permit that
		// counts as acquired.
		try {
			// We are here because we were interrupted.
			Object permit;
			if(
				(permit = asyncs[i].unacquire(requester, collector))
				!= null
			) {
				// The async was held for an unknown period; grab the
				// permit and move on to the next async in the list, if any.
				permits[i] = new AsyncPermit(asyncs[i], permit);
				// Every layer is held, so the call succeeds, but the interrupt status is set again
				// so the caller still sees the interrupt.
				if(++i == asyncs.length) {
					// We were interrupted but managed to acquire (unacquire)
					// all the asyncs.
					Thread.currentThread().interrupt();
					return permits;
				}
			}
		} catch(AttemptTimeoutException e) {
			// Only the first timeout is kept.
			if(aterror == null)
				aterror = e;
		}
		Object permit;
		// A permit delivered through acquired() before setAsync(null) ran is still stored in the
		// requester and is taken here; one left from an earlier async is not.
		if(
			(permit = requester.getPermit()) != null &&
			((AsyncPermit)permit).async == asyncs[i]
		) {
			// It just so happens that the async gave us a permit
			// that may have been intended for us. Accept it.

			permits[i] = new AsyncPermit(asyncs[i], permit);
			if(++i == asyncs.length) {
				// We were interrupted but managed to acquire (unacquire)
				// all the asyncs.
				Thread.currentThread().interrupt();
				return permits;
			}
		}

		// We were interrupted and could not acquire (unacquire) one
		// of the asyncs; release acquired permits and throw.
		Async async = asyncs[i];
		// Permits below i are released in reverse order; asyncs[i] holds nothing for this call.
		for(i--; i >= 0; i--)
			permits[i].release();

		// An interrupt already wrapped by a component gets one layer. A timeout from unacquire is
		// reported as an interruption. A bare interrupt is wrapped twice so that it names the
		// async.
		if(error instanceof AttemptInterruptedException)
			throw new AttemptInterruptedException(this, error);
		if(aterror != null)
			throw new AttemptInterruptedException(this, aterror);
		throw new AttemptInterruptedException(this,
			new AttemptInterruptedException(async, error)
		);
	}

	/**
	 * Attempts to acquire all component permits.
	 *
	 * @param timeout the <tt>long</tt> type timeout value in milliseconds.
	 * @param collector the registered collector to notify if this is an
	 * attempt or accept operation and a permit acquired or rejected.
	 *
	 * @throws AttemptTimeoutException if the specified duration is elapsed.
	 * @throws InterruptedException if the current thread is interrupted while
	 * waiting.
	 */
	private Object attemptSync(
		long timeout, PermitCollection.Collector collector
	) throws AttemptTimeoutException, InterruptedException {
		// One deadline covers all components. With timeout 500 and a first sync taking 200 ms, the
		// second gets about 300. A timeout of zero or less leaves the deadline at now, so every
		// component is given a wait of zero or less.
		long waitTime, end = System.currentTimeMillis();
		if(timeout > 0) end += timeout;

		Permit permits[] = new SyncPermit[syncs.length];
		int i = 0;
		try {
			for(; i < syncs.length; i++) {
				waitTime = end - System.currentTimeMillis();
				permits[i] = new SyncPermit(syncs[i],
					syncs[i].attempt(waitTime, collector)
				);
			}

			return permits;
		} catch(AttemptTimeoutException e) {
			for(i--; i >= 0; i--)
				permits[i].release();
			throw new AttemptTimeoutException(this, e);
		} catch(AttemptInterruptedException e) {
			for(i--; i >= 0; i--)
				permits[i].release();
			throw new AttemptInterruptedException(this, e);
		} catch(InterruptedException e) {
			// This is read before the loop decrements i.
			Sync sync = syncs[i];
			for(i--; i >= 0; i--)
				permits[i].release();
			throw new AttemptInterruptedException(this,
				new AttemptInterruptedException(sync, e)
			);
		}
	}

	/**
	 * Attempts to acquire all component permits.
	 *
	 * @param timeout the <tt>long</tt> type timeout value in milliseconds.
	 * @param collector the registered collector to notify if this is an
	 * attempt or accept operation and a permit acquired or rejected.
	 *
	 * @throws AttemptTimeoutException if the specified duration is elapsed.
	 * @throws InterruptedException if the current thread is interrupted while
	 * waiting.
	 */
	private Object attemptAsync(
		long timeout, PermitCollection.Collector collector
	) throws AttemptTimeoutException, InterruptedException {
		long waitTime, end = System.currentTimeMillis();
		if(timeout > 0) end += timeout;
		RequesterImpl requester = new RequesterImpl();
		Permit permits[] = new AsyncPermit[asyncs.length];
		InterruptedException error = null;
		// permit is declared outside the loop so that, once the loop ends, it is non-null only if
		// the last async was obtained. A timeout break leaves it null.
		Object permit = null;
		int i = 0;
		AttemptTimeoutException aterror = null;
		synchronized(requester) {
			try {
				// Attempt acquiring all the permits for all the asyncs.
				for(i = 0; i < asyncs.length; i++) {
					if((permit = asyncs[i].acquire(requester, collector)) == null) {
						// Permit not yet acquired, set up requester and wait.
						requester.setAsync(asyncs[i]);
						while((permit = requester.getPermit()) == null) {
							// This must come before wait, since Object.wait(0) would wait with no
							// limit instead of returning at the deadline.
							if((waitTime = end - System.currentTimeMillis()) <= 0)
								break;
							requester.wait(waitTime);
						}
						if(permit != null)
							permits[i] = (AsyncPermit)permit;
						else
							break;
					} else
						permits[i] = new AsyncPermit(asyncs[i], permit);
				}

				// A non-null permit here means every async was obtained.
				if(permit != null)
					return permits;

				// Permit not acquired, and not obtainable in time. Unset the
				// async before unacquiring it below.
				requester.setAsync(null);
			} catch(InterruptedException e) {
				// Note: there's a chance that an interrupt comes at the very last
				// minutes and that before we set requester's async to null
				// potentially new permits get assigned to it. Similarly, the
				// last async in the list may have actually returned a permit,
				// which gets assigned to requester. Setting requester's async
				// to null before invoking unacquire() on that async will prevent
				// loss of that permit. Note that this does not race with the
				// concurrent invocation of acquired() since setting the async
				// to null will make it return false.
				requester.setAsync(null);
				error = e;
			}
		}

		// error is null on the timeout path and set on the interrupt path.
		try {
			// We are here because we were interrupted or timed out while
			// attempting.
			if(
				(permit = asyncs[i].unacquire(requester, collector)) != null
			) {
				// The async was held for an unknown period; grab the
				// permit and move on to the next async in the list, if any.
				permits[i] = new AsyncPermit(asyncs[i], permit);
				if(++i == asyncs.length) {
					// We managed to acquire (unacquire) all the asyncs.
					if(error != null) Thread.currentThread().interrupt();
					return permits;
				}
			}
		} catch(AttemptTimeoutException e) {
			aterror = e;
		}
		if(
			(permit = requester.getPermit()) != null &&
			((AsyncPermit)permit).async == asyncs[i]
		) {
			// It just so happens that the async gave us a permit
			// that may have been intended for us. Accept it.

			permits[i] = new AsyncPermit(asyncs[i], permit);
			if(++i == asyncs.length) {
				// We managed to acquire (unacquire) all the asyncs.
				if(error != null) Thread.currentThread().interrupt();
				return permits;
			}
		}

		// We either timed out or were interrupted and could not acquire
		// (unacquire) one of the asyncs; release acquired permits and
		// throw an exception.
		Async async = asyncs[i];
		// Permits below i are released in reverse order before the exception is chosen.
		for(i--; i >= 0; i--)
			permits[i].release();

		// Without an interrupt the result is a timeout, whose cause may be null. With an
		// interrupt, a timeout from unacquire becomes the cause. Otherwise the interrupt is
		// wrapped once or twice as above.
		if(error == null)
			throw new AttemptTimeoutException(this, aterror);
		if(aterror != null)
			throw new AttemptInterruptedException(this, aterror);
		if(error instanceof AttemptInterruptedException)
			throw new AttemptInterruptedException(this, error);
		throw new AttemptInterruptedException(this,
			new AttemptInterruptedException(async, error)
		);
	}

	/**
	 * Releases the specified permit.
	 */
	private void releaseSync(Object permit) {
		// A null permit fails on getClass(). Only arrays built by acquireSync or attemptSync pass.
		// They are released from index 0 upward, bottom layer first.
		final Class clazz = permit.getClass();
		if(clazz.isArray()) {
			// This compares the exact component type, so a Permit[] or Object[] holding
			// SyncPermits is rejected.
			if(clazz.getComponentType() == SyncPermit.class) {
				SyncPermit permits[] = (SyncPermit[])permit;
				for(int i = 0; i < permits.length; i++)
					permits[i].release();
				return;
			}
			throw new IllegalArgumentException("invalid permit type: " + clazz);
		}
		throw new IllegalArgumentException("invalid permit type: " + clazz);
	}

	/**
	 * Release the specified permit.
	 */
	private void releaseAsync(Object permit) {
		final Class clazz = permit.getClass();
		if(clazz.isArray()) {
			if(clazz.getComponentType() == AsyncPermit.class) {
				AsyncPermit permits[] = (AsyncPermit[])permit;
				for(int i = 0; i < permits.length; i++)
					permits[i].release();
				return;
			}
			throw new IllegalArgumentException("invalid permit type: " + clazz);
		}
		throw new IllegalArgumentException("invalid permit type: " + clazz);
	}

	/**
	 * {@inheritDoc} The returned permit gives uniform access to two or more
	 * component Sync or Async instances.
	 *
	 * @param collector the registered collector to notify if this is an
	 * attempt or accept operation and a permit acquired or rejected.
	 *
	 * @throws InterruptedException if the current thread is interrupted while
	 * waiting.
	 */
	@Override
	protected Object acquire(PermitCollection.Collector collector)
	throws InterruptedException {
		return (syncs != null)? acquireSync(collector)/* bottom up */: acquireAsync(collector);
	}

	/**
	 * {@inheritDoc} The returned permit gives uniform access to two or more
	 * component Sync or Async instances.
	 *
	 * @param collector the registered collector to notify if this is an
	 * attempt or accept operation and a permit acquired or rejected.
	 *
	 * @throws AttemptTimeoutException if the specified duration is elapsed.
	 * @throws InterruptedException if the current thread is interrupted while
	 * waiting.
	 */
	@Override
	protected Object attempt(
		long timeout, PermitCollection.Collector collector
	) throws AttemptTimeoutException, InterruptedException {
		return (syncs != null)?
			// bottom up
			attemptSync(timeout, collector):
			attemptAsync(timeout, collector);
	}

	/**
	 * {@inheritDoc} Used to better represent the names of the acquired
	 * permits.
	 */
	@Override
	protected String getPermitName(Object permit) {
		final Class clazz = permit.getClass();
		if(
			clazz.isArray() && 
			(
				clazz.getComponentType() == SyncPermit.class ||
				clazz.getComponentType() == AsyncPermit.class
			)
		) {
			Permit[] permits = (Permit[])permit;
			StringBuffer buf = new StringBuffer("["); boolean first = true;
			for(int i = 0; i < permits.length; i++) {
				Permit p = permits[i];
				// Null slots are skipped and add no separator.
				if(p == null) continue;
				if(!first) buf.append(", ");
				else first = false;
				buf.append(p);
			}
			buf.append("]");
			return buf.toString();
		} else
			return super.getPermitName(permit);
	}

	/**
	 * {@inheritDoc} Invoking <tt>release(null)</tt> isn't a nop.
	 */
	@Override
	public void release(Object permit) {
		if(syncs != null)
			releaseSync(permit);
		else
			releaseAsync(permit);
	}

	/**
	 * {@inheritDoc} Built from the names of the components, separated by
	 * commas.
	 */
	@Override
	public String getName() {
	    // The name is built once and cached. The component arrays never change, but later renames
	    // of components are not reflected.
	    if(name == null) {
    		StringBuffer buf = null;
    
    		if(syncs != null) {
    		    for(int i = 0; i < syncs.length; i++) {
    		        String n = syncs[i].getName();
    		        // Empty or null names show as "?". Names containing ',', '|' or '&' are
    		        // parenthesised so the composite stays unambiguous: components "a" and "b,c"
    		        // give "a, (b,c)".
    		        if(n == null || n.length() == 0)
    		            n = "?";
    		        else
    		        if(
    		            n.indexOf(',') != -1 ||
    		            n.indexOf('|') != -1 ||
    		            n.indexOf('&') != -1
    		        )
    		            n = '(' + n + ')';
    		        
    		        if(buf == null)
    		            buf = new StringBuffer(n);
    		        else
    		            buf.append(", ").append(n);
    		    }
    		} else {
    		    for(int i = 0; i < asyncs.length; i++) {
    		        String n = asyncs[i].getName();
    		        if(n == null || n.length() == 0)
    		            n = "?";
    		        else
    		        if(
    		            n.indexOf(',') != -1 ||
    		            n.indexOf('|') != -1 ||
    		            n.indexOf('&') != -1
    		        )
    		            n = '(' + n + ')';
    		        
    		        if(buf == null)
    		            buf = new StringBuffer(n);
    		        else
    		            buf.append(", ").append(n);
    		    }
    		}
    		// An empty array leaves name null, so it is rebuilt on every call.
    		name = (buf != null)? buf.toString(): null;
	    }
		return name;
	}

	/**
	 * A class used internally to collect {@link AsyncPermit}s acquired from
	 * the contained {@link Async}s.
	 */
	private final class RequesterImpl implements Async.Requester {
		/*
		 * Info useful while waiting as well as for creating permits.
		 */
		private final String name;

		/**
		 * Temporarily stores the acquired permit for an async.
		 */
		private Object permit = null;

		/**
		 * The Async this requester is currently waiting on.
		 */
		private Async async = null;

		/**
		 * Constructs a RequesterImpl.
		 */
		public RequesterImpl() {
			name = Thread.currentThread().getName();
		}

		/**
		 * Returns the permit acquired.
		 *
		 * @return the permit acquired or <code>null</code>.
		 */
		public Object getPermit() { return permit; }

		/**
		 * Marks the end of this requester.
		 */
		public synchronized void done() { async = null; }

		/**
		 * Indicates the Async for which this requester should wait to acquire.
		 */
		public synchronized void setAsync(Async async) {
			this.async = async;
			// Clearing permit when a new async is set means a delivery for a previous async can
			// never be read as belonging to the new one. setAsync(null) keeps a delivered permit
			// so that recovery can still read it.
			if(async != null)
				permit = null;
		}

		/**
		 * Stores the acquired permit and the async it is acquired from.
		 */
		@Override
		public synchronized boolean acquired(Async async, Object permit) {
			// Identity check: deliveries from an async other than the current one, or after
			// setAsync(null), are refused with false.
			if(this.async != async)
				return false;

			this.permit = new AsyncPermit(async, permit);
			// Clearing async makes any second delivery from the same async return false.
			this.async = null;
			// notify() suffices because only the thread that created this requester waits on it.
			notify();
			return true;
		}

		/**
		 * Used solely for information and debugging purposes.
		 */
		@Override
		public String toString() { return name; }
	}
}
