package com.cisco.lang.sync;

import com.cisco.util.Collections;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An <tt>Async</tt> made up of a set of <i>child</i> asynchronous
 * synchronization points.
 * <P>
 * A permit of this class is a permit of exactly one of its children. Children
 * added earlier are preferred: when a permit of an earlier child arrives in
 * time, it replaces the permit of a later child, which is then released.
 * <P>
 * All methods are thread-safe.
 * 
 * @see MultiAsync
 */
public class ExclusiveAsync extends Async {

	/**
	 * Pending requests, keyed by the wrapped requester. done() adds an entry when acquire returns
	 * null. Whichever runs first of unacquireAll or the dispatching callback removes it.
	 */
	private final Map requesters;
	private final List asyncs;
	private final long timeout;

	/**
	 * Cached display name. add and clear reset it to null under the asyncs lock so that getName
	 * rebuilds it.
	 */
	private String name = null;

	/**
	 * Creates a new <tt>ExclusiveAsync</tt>.
	 */
	public ExclusiveAsync() {
		this.requesters = Collections.synchronizedMap(new HashMap(12));
		this.asyncs = Collections.synchronizedList(new ArrayList(3));
		// Default wait for a preferred child, in milliseconds.
		this.timeout = 100;
	}

	/**
	 * Creates a new <tt>ExclusiveAsync</tt> and populates it with the
	 * parameter.
	 * 
	 * @param asyncs
	 *            an array of <tt>Async</tt> synchronization points.
	 */
	public ExclusiveAsync(Async[] asyncs) {
		this(asyncs, 100);
	}

	/**
	 * Creates a new <tt>ExclusiveAsync</tt> and populates it with the
	 * collection.
	 * 
	 * @param asyncs
	 *            a collection of <tt>Async</tt> synchronization points.
	 */
	public ExclusiveAsync(List asyncs) {
		this(asyncs, 100);
	}

	/**
	 * Creates a new <tt>ExclusiveAsync</tt> and populates it with the
	 * parameter.
	 * 
	 * @param asyncs
	 *            an array of <tt>Async</tt> synchronization points.
	 * @param timeout
	 *            how long, in milliseconds, to wait for a permit of a
	 *            preferred child once another permit is available.
	 */
	public ExclusiveAsync(Async[] asyncs, long timeout) {
		this.requesters = Collections.synchronizedMap(new HashMap(12));
		this.timeout = timeout;
		this.asyncs = Collections.synchronizedList(new ArrayList(3));
		if (asyncs != null)
			synchronized (this.asyncs) {
				for (int i = 0; i < asyncs.length; i++) {
					Async async = asyncs[i];
					if (async != null)
						this.asyncs.add(async);
				}
			}
	}

	/**
	 * Creates a new <tt>ExclusiveAsync</tt> and populates it with the
	 * collection.
	 * 
	 * @param asyncs
	 *            a collection of <tt>Async</tt> synchronization points.
	 * @param timeout
	 *            how long, in milliseconds, to wait for a permit of a
	 *            preferred child once another permit is available.
	 */
	public ExclusiveAsync(List asyncs, long timeout) {
		this.requesters = Collections.synchronizedMap(new HashMap(12));
		this.timeout = timeout;
		this.asyncs = Collections.synchronizedList(new ArrayList(3));
		if (asyncs != null)
			synchronized (this.asyncs) {
				for (Iterator i = asyncs.iterator(); i.hasNext();) {
					Async async = (Async) i.next();
					if (async != null)
						this.asyncs.add(async);
				}
			}
	}

	// Public instance methods

	/**
	 * Adds an <tt>Async</tt> synchronization point to this
	 * <tt>ExclusiveAsync</tt>.
	 * 
	 * @param async
	 *            the new <tt>Async</tt> synchronization point.
	 */
	public void add(Async async) {
		if (async != null)
			synchronized (this.asyncs) {
				this.name = null;
				this.asyncs.add(async);
			}
	}

	/**
	 * Removes all <tt>Async</tt> synchronization points from this
	 * <tt>ExclusiveAsync</tt>.
	 */
	public void clear() {
		synchronized (this.asyncs) {
			this.name = null;
			this.asyncs.clear();
		}
	}

	// Protected instance methods

	/**
	 * Acquires a permit from this <tt>ExclusiveAsync</tt> on behalf of the
	 * given {@link Async.Requester}. This method returns immediately to the
	 * caller if the <tt>ExclusiveAsync</tt> can provide a permit. Otherwise,
	 * the method notifies the given requester once a permit is available.
	 * 
	 * @param requester
	 *            a {@link Requester}.
	 * @return the permit if the request could be satisfied, <tt>null</tt>
	 *         otherwise.
	 */
	protected Object acquire(Requester requester, PermitCollection.Collector collector) throws InterruptedException {
		if (requester == null)
			throw new NullPointerException("invalid null requester");

		Async[] asyncs;
		synchronized (this.asyncs) {
			// Snapshot taken under the list lock, so a request works on the children present when
			// it starts. A child's position in this array is its preference; 0 is the most
			// preferred.
			asyncs = (Async[]) this.asyncs.toArray(new Async[this.asyncs.size()]);
		}

		// unacquire wraps the same requester again to find this state in requesters.
		IdentityRequester ireq = new IdentityRequester(requester);
		RequesterImpl req = new RequesterImpl(ireq, asyncs, collector);

		try {

			// The first child that grants a permit at once ends the loop. unacquireAll then
			// cancels the earlier children still pending.
			for (int i = 0; i < asyncs.length; i++) {
				AsyncPermit asyncPermit = req.acquire(i, asyncs[i], collector);
				if (asyncPermit != null)
					try {
						// unacquireAll throws only when no permit is held, which is not the case
						// here.
						return req.unacquireAll(collector);
					} catch (AttemptTimeoutException ate) {
						// can be ignored in this case
					}
			}

			// Holding req's lock makes the wait and done() one step as seen by child callbacks.
			// wait() inside hasPermit releases the lock, so callbacks can still deliver meanwhile.
			synchronized (req) {
				if (!req.hasPermit()) {
					// Marks the request pending and registers it, so later callbacks dispatch to
					// the requester.
					req.done();

					return null;
				}
			}

			try {
				// A permit arrived during the wait: cancel the other pending children and return
				// it.
				return req.unacquireAll(collector);
			} catch (AttemptTimeoutException ate) {
				// can be ignored in this case
			}

			return null;

		} catch (InterruptedException ie) {
			// On interruption, a permit already held is still returned, with the interrupt flag
			// restored so the caller sees it. If cancelling leaves no permit, the failure is
			// wrapped as an interruption.
			try {
				AsyncPermit permit = req.unacquireAll(collector);
				if (permit != null) {
					Thread.currentThread().interrupt();

					return permit;
				}
			} catch (AttemptTimeoutException ate) {
				// cannot be ignored in this case
				throw new AttemptInterruptedException(ate);
			}
			throw new AttemptInterruptedException(this, ie);
		}
	}

	/**
	 * Unacquires a given permit to this <tt>ExclusiveAsync</tt> on behalf of
	 * the given {@link Async.Requester}.
	 * 
	 * This implementation works by releasing permits of other
	 * <tt>Async</tt>s if one has been acquired.
	 * 
	 * @param requester
	 *            a {@link Requester}.
	 * @return one of the permits used by the <tt>ExclusiveAsync</tt> or
	 *         <tt>null</tt> if none have been used so far.
	 */
	protected Object unacquire(Requester requester, PermitCollection.Collector collector) throws AttemptTimeoutException {
		RequesterImpl req = (RequesterImpl) this.requesters.get(new IdentityRequester(requester));
		if (req != null)
			return req.unacquireAll(collector);

		return null;
	}

	/**
	 * Returns a display name for a permit provided by this class.
	 * 
	 * @param permit
	 *            a permit provided by this class.
	 * @return the name as a string representation.
	 */
	protected String getPermitName(Object permit) {
		// Null entries are skipped, so p, null, q gives "[p, q]" using each entry's toString.
		Class clazz = permit.getClass();
		if (clazz.isArray() && clazz.getComponentType() == AsyncPermit.class) {
			AsyncPermit[] permits = (AsyncPermit[]) permit;

			StringBuffer buf = new StringBuffer("[");
			boolean first = true;
			for (int i = 0; i < permits.length; i++) {
				Permit p = permits[i];

				if (p != null) {
					if (!first)
						buf.append(", ");
					else
						first = false;

					buf.append(p);
				}
			}
			buf.append("]");

			return buf.toString();
		}

		return super.getPermitName(permit);
	}

	// Public methods
	
	/* (non-Javadoc)
	 * @see com.cisco.lang.sync.Async#release(java.lang.Object)
	 */
	public void release(Object permit) {
		// Anything but an AsyncPermit is refused. A null permit fails with a NullPointerException
		// while building the message.
		if(permit instanceof AsyncPermit) 
			((AsyncPermit)permit).release();
		else 
			throw new IllegalArgumentException("invalid permit type: "+permit.getClass());
	}

	/**
	 * Returns a display name for this ExclusiveAsync.
	 * 
	 * @return a display name for this exclusive composition.
	 */
	public String getName() {
		// Local copy, so a concurrent reset by add or clear cannot change what this call returns.
		String name = this.name;

		if (name == null)
			synchronized (this.asyncs) {
				StringBuffer buf = null;
				for (Iterator i = this.asyncs.iterator(); i.hasNext();) {
					String n = ((Async) i.next()).getName();
					// Empty names show as "?". Names containing ',', '|' or '&' are bracketed so
					// nesting stays readable: children "a" and "b & c" give "a | (b & c)".
					if (n == null || n.length() == 0)
						n = "?";
					else if (n.indexOf(',') != -1 || n.indexOf('|') != -1 || n.indexOf('&') != -1)
						n = '(' + n + ')';

					if (buf == null)
						buf = new StringBuffer(n);
					else
						buf.append(" | ").append(n);
				}
				// With no children the name stays null and is rebuilt on each call.
				this.name = (name = (buf != null) ? buf.toString() : null);
			}

		return name;
	}

	/**
	 * A per-request and per-asynchronous state for this asynchronous operation.
	 */
	private final class RequesterImpl implements Requester {
		private final IdentityRequester ireq;
		private final Async[] asyncs;
		private final PermitCollection.Collector collector;
		/**
		 * acquired[i] becomes true once child i's permit is owned by this request. Only an owned
		 * permit is released when a preferred one replaces it.
		 */
		private final boolean[] acquired;

		/**
		 * No permit yet. This value is larger than every index, so the first child asked always
		 * qualifies.
		 */
		private int index = Integer.MAX_VALUE;
		private AsyncPermit permit = null;
		private boolean done = false;
		private boolean dispatched = false;

		/**
		 * Deadline in milliseconds for a dispatching callback to wait for a preferred child; 0
		 * while unset.
		 */
		private long end = 0;
		/**
		 * How often unacquireAll handed out the permit. Once above 0, callbacks no longer replace
		 * it.
		 */
		private int returned = 0;

		// to avoid using the constructor
		private RequesterImpl() {
			// Throws so that only the public constructor builds instances.
			throw new IllegalStateException("invalid constructor");
		}

		/**
		 * Creates a new state for a request and a set of asynchronous
		 * synchronizations points.
		 */
		public RequesterImpl(IdentityRequester requester, Async[] asyncs, PermitCollection.Collector collector) {
			this.ireq = requester;
			// Starts all null. Slot i holds child i only while its request is pending, so indexOf
			// matches only pending children and unacquireAll cancels only those.
			this.asyncs = new Async[asyncs.length];
			this.acquired = new boolean[asyncs.length];
			this.collector = collector;
		}

		/**
		 * Maps an <tt>Async</tt> to an index.
		 * <p>
		 * It can be of course compute the index in constant time, but the array
		 * is probably small.
		 * 
		 * @param async
		 *            an asynchronous synchronization point.
		 * @return return the index in the set of asynchronous synchronization
		 *         points, and -1 if the <tt>Async</tt> does not apply to this
		 *         instance.
		 */
		private synchronized int indexOf(Async async) {
			for (int i = 0; i < this.asyncs.length; i++)
				if (this.asyncs[i] == async)
					return i;
			return -1;
		}

		synchronized void done() {
			this.done = true;
			requesters.put(this.ireq, this);
		}

		synchronized boolean hasPermit() throws InterruptedException {
			// Waits only while the most preferred child has not granted. A timeout of zero or
			// less skips the wait.
			if (this.index > 0 && timeout > 0)
				try {
					wait(timeout);
				} catch (InterruptedException e) {
					throw new AttemptInterruptedException(this.asyncs[0], e);
				}

			return (this.permit != null);
		}

		synchronized AsyncPermit acquire(int index, Async async, PermitCollection.Collector collector)
				throws InterruptedException {
			try {
				// Skips children not preferred over the permit already held.
				if (index < this.index) {
					Object permit = async.acquire(this, collector);
					// A null answer means the child will answer later through acquired().
					if (permit == null)
						this.asyncs[index] = async;
					else {
						this.permit = new AsyncPermit(async, permit);
						this.index = index;

						this.acquired[index] = true;
					}
				}

				return this.permit;
			} catch (AttemptInterruptedException aie) {
				// Already wrapped, so it is rethrown as is rather than wrapped twice.
				throw aie;
			} catch (InterruptedException ie) {
				throw new AttemptInterruptedException(async, ie);
			}
		}

		AsyncPermit unacquireAll(PermitCollection.Collector collector) throws AttemptTimeoutException {
			AsyncPermit[] toBeReleased = new AsyncPermit[this.asyncs.length];
			try {
				synchronized (this) {
					// Unregisters first, so a callback still waiting sees the request gone and
					// keeps its permit instead of dispatching it.
					boolean removed = (requesters.remove(this.ireq) != null);

					AttemptTimeoutException error = null;
					for (int i = 0; i < this.asyncs.length; i++) {
						Async async = this.asyncs[i];
						if (async == null)
							continue;

						try {
							// Cancels the child's pending request. A non-null result is a permit
							// that arrived meanwhile.
							Object p = async.unacquire(this, collector);
							this.asyncs[i] = null;
							if (p != null) {
								// A late permit from a preferred child replaces the current one
								// only while the request was still registered. Otherwise it is
								// released.
								if (i < this.index && removed) {
									if (this.permit != null && this.acquired[this.index])
										toBeReleased[this.index] = this.permit;
									this.permit = new AsyncPermit(async, p);
									this.index = i;

									this.acquired[i] = true;
								} else
									toBeReleased[i] = new AsyncPermit(async, p);
							}
						} catch (AttemptTimeoutException ate) {
							// A failed cancel still counts as answered; the first failure becomes
							// the cause.
							this.asyncs[i] = null;

							if (error == null)
								error = ate;
						}
					}
					// Fails only when no child supplied a permit.
					if (this.permit == null)
						throw new AttemptTimeoutException(ExclusiveAsync.this, error);

					this.returned++;
					return this.permit;
				}
			} finally {
				// Releases run outside the lock, so child release code never runs while this state
				// is locked.
				for (int i = 0; i < toBeReleased.length; i++) {
					AsyncPermit p = toBeReleased[i];
					if (p != null)
						p.release();
				}
			}
		}

		/**
		 * Called when a child grants a permit. The permit is kept if it comes
		 * from a child preferred over the one of the current permit, which is
		 * then released; once the request is pending, the permit is passed on
		 * to the requester.
		 */
		public boolean acquired(Async async, Object permit) {
			int index;

			AsyncPermit toBeReleased = null;
			try {
				synchronized (this) {
					// Once dispatched or handed out, the permit is fixed and the calling child
					// keeps its own.
					if (this.dispatched || this.returned > 0)
						return false;

					index = indexOf(async);
					// Not a pending child of this request, including one already answered or
					// cancelled.
					if (index == -1)
						return false;

					this.asyncs[index] = null;

					if (this.permit != null) {
						// Not preferred over the permit held, so the child keeps its own.
						if (index >= this.index)
							return false;
						// A permit from a callback that is still waiting is not owned yet. That
						// callback will see the index changed and return false.
						toBeReleased = (this.acquired[this.index]) ? this.permit : null;
					}
					this.index = index;
					this.permit = new AsyncPermit(async, permit);
					// The most preferred child has answered: nobody needs to wait any longer.
					if (index == 0)
						notifyAll();

					// Still inside acquire: the permit is kept and acquire returns it.
					if (!this.done) {
						this.acquired[index] = true;

						return true;
					}

					// Only the first dispatching callback sets the deadline. Later ones share it,
					// so the total wait stays within timeout.
					if (timeout > 0 && end == 0) {
						this.end = System.currentTimeMillis() + timeout;
					}
				}
			} finally {
				// Released outside the lock.
				if (toBeReleased != null)
					toBeReleased.release();
			}

			synchronized (this) {
				if (this.end > 0 && this.returned == 0) {
					long timeout = this.end - System.currentTimeMillis();
					// Waits only if a more preferred child may still answer. wait releases the
					// lock so that child can.
					if (this.index > 0 && timeout > 0) {
						try {
							wait(timeout);
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
						}
					}
				}

				// Replaced by a preferred child during the wait, so this child keeps its permit.
				if (index != this.index)
					return false;

				this.dispatched = true;
				// no longer registered or already returned: keep the permit here
				if (requesters.remove(this.ireq) == null || this.returned > 0) {
					this.acquired[index] = true;
					return true;
				}
			}

			try {
				// Cancels the other pending children and sets returned to 1. It cannot throw,
				// since a permit is held.
				unacquireAll(collector);
			} catch (AttemptTimeoutException ate) {
				// can be ignored
			}

			// Requester exceptions other than these fatal errors count as the permit not being
			// needed.
			boolean needed = false;
			try {
				needed = this.ireq.requester.acquired(ExclusiveAsync.this, this.permit);
			} catch (OutOfMemoryError error) {
				throw error;
			} catch (StackOverflowError error) {
				throw error;
			} catch (ThreadDeath death) {
				throw death;
			} catch (Throwable t) {
			}

			synchronized (this) {
				// A count above 1 means unacquire also handed the permit out, so it is kept even
				// if the requester declined.
				if (needed || this.returned > 1) {
					this.acquired[index] = true;
					return true;
				}
			}

			return false;
		}

		public String toString() {
			return "EX:" + this.ireq.requester.toString();
		}
	}
}
