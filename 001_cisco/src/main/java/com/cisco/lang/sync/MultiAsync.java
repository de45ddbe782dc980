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
 * A permit of this class is an array holding one permit of each of its
 * children; it is only granted once all of them have been obtained. Releasing
 * it releases each child permit. When a <tt>MultiPermits</tt> group is given,
 * it is told about every permit set acquired and released.
 * <P>
 * All methods are thread-safe.
 * 
 * @see ExclusiveAsync
 */
public class MultiAsync extends Async {

	/**
	 * Pending requests, keyed by the wrapped requester. acquire adds an entry when it returns
	 * null. Whichever comes first of unacquire or the final callback removes it.
	 */
	private final Map requesters;
	private final List asyncs;
	private final MultiPermits group;

	/**
	 * Cached display name, reset by add and clear under the asyncs lock.
	 */
	private String name = null;

	/**
	 * Creates a new <tt>MultiAsync</tt>.
	 */
	public MultiAsync() {
		this((MultiPermits) null);
	}

	/**
	 * Creates a new <tt>MultiAsync</tt>.
	 * 
	 * @param group
	 *            the group told about acquired and released permits, or
	 *            <tt>null</tt>.
	 */
	public MultiAsync(MultiPermits group) {
		this.requesters = Collections.synchronizedMap(new HashMap(12));
		this.asyncs = Collections.synchronizedList(new ArrayList(5));
		this.group = group;
	}

	/**
	 * Creates a new <tt>MultiAsync</tt> and populates it with the parameter.
	 * 
	 * @param asyncs
	 *            an array of <tt>Async</tt> synchronization points.
	 */
	public MultiAsync(Async[] asyncs) {
		this((MultiPermits) null, asyncs);
	}

	/**
	 * Creates a new <tt>MultiAsync</tt> and populates it with the parameter.
	 * 
	 * @param asyncs
	 *            an array of <tt>Async</tt> synchronization points.
	 */
	public MultiAsync(MultiPermits group, Async[] asyncs) {
		this.requesters = Collections.synchronizedMap(new HashMap(12));
		this.group = group;
		this.asyncs = Collections.synchronizedList(new ArrayList(5));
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
	 * Creates a new <tt>MultiAsync</tt> and populates it with the collection.
	 * 
	 * @param asyncs
	 *            a collection of <tt>Async</tt> synchronization points.
	 */
	public MultiAsync(List asyncs) {
		this((MultiPermits) null, asyncs);
	}

	/**
	 * Creates a new <tt>MultiAsync</tt> and populates it with the collection.
	 * 
	 * @param asyncs
	 *            a collection of <tt>Async</tt> synchronization points.
	 */
	public MultiAsync(MultiPermits group, List asyncs) {
		this.requesters = Collections.synchronizedMap(new HashMap(12));
		this.group = group;
		this.asyncs = Collections.synchronizedList(new ArrayList(5));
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
	 * <tt>MultiAsync</tt>.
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
	 * <tt>MultiAsync</tt>.
	 */
	public void clear() {
		synchronized (this.asyncs) {
			this.name = null;
			this.asyncs.clear();
		}
	}

	// Protected instance methods

	/**
	 * Acquires a permit from this <tt>MultiAsync</tt> on behalf of the given
	 * {@link Async.Requester}. This method returns immediately to the caller
	 * if the <tt>MultiAsync</tt> can provide a permit. Otherwise, the method
	 * notifies the given requester once a permit is available.
	 * 
	 * @param requester
	 *            a {@link Requester}.
	 * @return the permit if the request could be satisfied, <tt>null</tt>
	 *         otherwise.
	 */
	protected Object acquire(Requester requester, PermitCollection.Collector collector)
			throws InterruptedException {
		if (requester == null)
			throw new NullPointerException("invalid null requester");

		Async[] asyncs;
		synchronized (this.asyncs) {
			// Snapshot taken under the lock. Slot i of the permit array holds child i's permit.
			asyncs = (Async[]) this.asyncs.toArray(new Async[this.asyncs.size()]);
		}

		IdentityRequester ireq = new IdentityRequester(requester);
		RequesterImpl req = new RequesterImpl(ireq, asyncs, collector);

		try {
			// Every child is asked; one answering null stays pending and answers through
			// acquired().
			for (int i = 0; i < asyncs.length; i++)
				req.acquire(i, asyncs[i], collector);

			// done() and the put happen under req's lock. A final callback, which needs the same
			// lock, therefore sees the request both pending and registered and dispatches it.
			synchronized (req) {
				if (!req.hasAllPermits()) {
					// requester not answered yet.
					req.done();
					requesters.put(ireq, req);

					return null;
				}
			}

			// The group learns of every set handed out, whether here, through unacquire or through
			// a callback.
			if (this.group != null)
				this.group.acquired(req.getAllPermits());

			return req.getAllPermits();
		} catch (InterruptedException ie) {
			try {
				// On interruption, a set that the cancels complete is still returned, with the
				// interrupt flag restored. An incomplete set is released and the failure is
				// wrapped as an interruption.
				AsyncPermit[] permits = req.unacquireAll(collector);
				if (permits != null) {
					Thread.currentThread().interrupt();

					if (this.group != null)
						this.group.acquired(permits);

					return permits;
				}
			} catch (AttemptTimeoutException ate) {
				// cannot be ignored in this case
				throw new AttemptInterruptedException(ate);
			}

			throw new AttemptInterruptedException(this, ie);
		}
	}

	/**
	 * Unacquires a given permit to this <tt>MultiAsync</tt> on behalf of the
	 * given {@link Async.Requester}.
	 * 
	 * This implementation collects the permits still pending from the
	 * children.
	 * 
	 * @param requester
	 *            a {@link Requester}.
	 * @return the permits of all children, or <tt>null</tt> if the request is
	 *         not pending.
	 */
	protected Object unacquire(Requester requester, PermitCollection.Collector collector)
			throws AttemptTimeoutException {
		// Removing first makes a concurrent final callback find the request gone and keep its
		// permit, instead of dispatching the set as well.
		RequesterImpl req = (RequesterImpl) this.requesters.remove(new IdentityRequester(
				requester));
		if (req != null) {
			AsyncPermit[] permits = req.unacquireAll(collector);
			if (this.group != null)
				this.group.acquired(permits);

			return permits;
		}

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
		// Only an AsyncPermit array is accepted. Each child permit is released before the group is
		// told.
		Class clazz = permit.getClass();
		if(clazz.isArray()) {
			if(clazz.getComponentType()==AsyncPermit.class) {
				AsyncPermit[] permits = (AsyncPermit[]) permit;
				for(int i = 0; i < permits.length; i++)
					permits[i].release();
				
				if(group != null)
					group.released(permits);
			}
			else
				throw new IllegalArgumentException("invalid permit type: "+clazz);
		}
		else
			throw new IllegalArgumentException("invalid permit type: "+clazz);
	}

	/**
	 * Returns a display name for this MultiAsync.
	 * 
	 * @return a display name for this parallel-serial composition.
	 */
	public String getName() {
		String name = this.name;
		if (name == null)
			synchronized (this.asyncs) {
				StringBuffer buf = null;
				for (Iterator i = this.asyncs.iterator(); i.hasNext();) {
					String n = ((Async) i.next()).getName();
					// Same rules as ExclusiveAsync, joined with " & ": children "a" and "b | c"
					// give "a & (b | c)". With no children the name is null.
					if (n == null || n.length() == 0)
						n = "?";
					else if (n.indexOf(',') != -1 || n.indexOf('|') != -1
							|| n.indexOf('&') != -1)
						n = '(' + n + ')';

					if (buf == null)
						buf = new StringBuffer(n);
					else
						buf.append(" & ").append(n);
				}
				name = this.name = (buf != null) ? buf.toString() : null;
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
		 * Number of children whose permit is still missing; the set is complete at 0.
		 */
		private int left;
		private AsyncPermit[] permits;

		private boolean done = false;

		// to avoid using the constructor
		private RequesterImpl() {
			throw new IllegalStateException("invalid constructor");
		}

		/**
		 * Creates a new state for a request and a set of asynchronous
		 * synchronizations points.
		 */
		public RequesterImpl(IdentityRequester requester, Async[] asyncs, PermitCollection.Collector collector) {
			this.ireq = requester;
			this.left = asyncs.length;
			permits = new AsyncPermit[this.left];
			// Slot i holds child i only while its request is pending, so only those are matched or
			// cancelled.
			this.asyncs = new Async[this.left];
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
		}

		boolean hasAllPermits() {
			// Reads left without the lock; acquire calls it while holding req's lock.
			return (this.left == 0);
		}

		AsyncPermit[] getAllPermits() {
			// null until every child's permit is held.
			return (this.left == 0) ? this.permits : null;
		}

		synchronized void acquire(int index, Async async, PermitCollection.Collector collector)
				throws InterruptedException {
			try {
				Object permit = async.acquire(this, collector);
				
				if (permit == null)
					this.asyncs[index] = async;
				else {
					this.permits[index] = new AsyncPermit(async, permit);
					this.left--;
				}
			} catch (AttemptInterruptedException aie) {
				throw aie;
			} catch (InterruptedException ie) {
				throw new AttemptInterruptedException(async, ie);
			}
		}

		AsyncPermit[] unacquireAll(PermitCollection.Collector collector) throws AttemptTimeoutException {
			AsyncPermit[] toBeReleased = null;
			try {
				synchronized (this) {
					AttemptTimeoutException error = null;
					for (int i = 0; i < this.asyncs.length; i++) {
						Async async = this.asyncs[i];
						if (async == null)
							continue;

						try {
							// Cancels the pending request. A permit that arrived meanwhile fills
							// its slot.
							Object p = async.unacquire(this, collector);
							this.asyncs[i] = null;
							if (p != null) {
								this.permits[i] = new AsyncPermit(async, p);
								this.left--;
							}
						} catch (AttemptTimeoutException ate) {
							this.asyncs[i] = null;

							if (error == null)
								error = ate;
						}
					}
					// Incomplete: what was collected is released and the array replaced, so those
					// permits are never handed out by a later call.
					if (this.left != 0) {
						toBeReleased = this.permits;
						this.permits = new AsyncPermit[toBeReleased.length];
						
						throw new AttemptTimeoutException(MultiAsync.this, error);
					}

					return this.permits;
				}
			} finally {
				// Released outside the lock.
				if (toBeReleased != null)
					for (int i = 0; i < toBeReleased.length; i++) {
						AsyncPermit p = toBeReleased[i];
						if (p != null)
							p.release();
					}
			}
		}

		/**
		 * Called when a child grants a permit. Once all permits are held and
		 * the request is pending, they are passed on to the requester; if the
		 * requester does not take them, the other permits are released.
		 */
		public boolean acquired(Async async, Object permit) {
			int index;
			synchronized (this) {
				index = indexOf(async);
				// Not pending: never asked, already answered, or cancelled.
				if (index == -1)
					return false;

				this.asyncs[index] = null;
				this.permits[index] = new AsyncPermit(async, permit);
				this.left--;

				// Still inside acquire, which checks left itself.
				if (!this.done)
					return true;

				// Other children are still pending.
				if (this.left > 0)
					return true;

				// no longer registered: keep the permit here
				if (requesters.remove(this.ireq) == null)
					return true;
			}

			boolean needed = false;
			try {
				// Delivered outside the lock; the requester's answer decides who owns the permits.
				needed = this.ireq.requester.acquired(MultiAsync.this, this.permits);
				if (needed && MultiAsync.this.group != null)
					MultiAsync.this.group.acquired(this.permits);
			} catch (OutOfMemoryError error) {
				throw error;
			} catch (StackOverflowError error) {
				throw error;
			} catch (ThreadDeath death) {
				throw death;
			} catch (Throwable t) {}

			// Declined, including by a swallowed exception. The other children's permits are
			// released, and returning false leaves this child its own.
			if (!needed) {
				for (int i = 0; i < this.permits.length; i++)
					if (i != index)
						this.permits[i].release();

				return false;
			}

			return true;
		}

		public String toString() {
			return "MA:" + this.ireq.requester.toString();
		}
	}
}
