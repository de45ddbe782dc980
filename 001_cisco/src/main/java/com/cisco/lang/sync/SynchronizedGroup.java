/*
 * Provides reentrant, per-object exclusive locks keyed by object identity, all coordinated through
 * one shared map from each locked object to a record of its owning thread and hold count. The
 * acquire and attempt methods accept a single object, an array that is taken as a whole, or a
 * Requester that is asked for its set again on each try. They wait on the map's monitor, and the
 * release methods call notifyAll on it when a hold ends. Each acquisition is balanced by a release
 * from the same thread; a release from any other thread leaves a locked entry unchanged.
 */
package com.cisco.lang.sync;

import com.cisco.util.Filter;
import com.cisco.util.FilterIterator;
import com.cisco.util.SerializableIterator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SynchronizedGroup {

	/**
	 * Pairs a locked object with its ThreadInfo, as produced by iterator() for each entry
	 * currently held.
	 */
	public static class LockInfo {
		private final Object lock;
		private final ThreadInfo thread;

		public LockInfo(Object lock, ThreadInfo thread) {
			this.lock = lock;
			this.thread = thread;
		}

		public final Object getLock() {
			return lock;
		}

		public final ThreadInfo getThread() {
			return thread;
		}

	}

	/**
	 * Owner record for one map entry: the thread, its hold count and the creation time. A count of
	 * zero marks an unlocked placeholder that any thread may replace.
	 */
	public static class ThreadInfo {
		private final Thread thread;
		private int count;
		/**
		 * Set when the record is created, so elapsed time counts from the first hold or
		 * placeholder, not from later reentrant holds.
		 */
		private final long time = System.currentTimeMillis();
		public Object data = null;

		/**
		 * init false gives count 0, the placeholder form the array methods use while they check
		 * every object before taking any.
		 */
		private ThreadInfo(Thread thread, boolean init) {
			this.thread = thread;
			count = init ? 1 : 0;
		}

		private ThreadInfo(Thread thread) {
			this.thread = thread;
			count = 1;
		}

		/**
		 * Overload, not Object.equals: compares the owning thread by reference.
		 */
		public final boolean equals(Thread thread) {
			return this.thread == thread;
		}

		private final void increase() {
			count++;
		}

		/**
		 * Returns true once the last hold is gone; e.g. count 2 gives 1 and false, then 0 and
		 * true.
		 */
		private final boolean decrease() {
			return --count <= 0;
		}

		public final Thread getThread() {
			return thread;
		}

		public final boolean isLocked() {
			return count > 0;
		}

		public final long getElapsedTime() {
			return count > 0 ? (System.currentTimeMillis() - time) : 0;
		}

	}

	// Map key that matches the wrapped object by reference
	private static class Identity {
		private final Object ref;

		public Identity(Object ref) {
			this.ref = ref;
		}

		public final Object getReference() {
			return ref;
		}

		@Override
		public int hashCode() {
			// Hashes with the object's own hashCode while equals compares by reference, so equal
			// but distinct objects share a bucket yet stay separate keys.
			return ref.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			// Also matches the bare wrapped object, not only another Identity around it.
			return obj == ref
					|| obj == this
					|| (obj instanceof Identity && ((Identity) obj).ref == ref);
		}

	}

	/**
	 * Identity keys to ThreadInfo owners; its monitor guards every access and is the object all
	 * waits and notifications use.
	 */
	private final Map locks = new HashMap(50, (float) 0.6);

	public Iterator iterator() {
		synchronized (locks) {
			// Only the iterator's construction runs under the lock; count-0 entries map to
			// Filter.INVALID_OBJECT, locked ones to a LockInfo holding the unwrapped object.
			return new FilterIterator(new SerializableIterator(locks
					.entrySet().iterator()), new Filter() {

				public Object filter(Object o) {
					final Map.Entry e = (Map.Entry) o;
					ThreadInfo ti = (ThreadInfo) e.getValue();
					if (!ti.isLocked())
						return Filter.INVALID_OBJECT;
					return new LockInfo(((Identity) e.getKey()).getReference(),
							ti);
				}
			});
		}
	}

	/**
	 * Blocks until the object is free or already held by this thread; a null object is ignored.
	 */
	public void acquire(Object object) throws InterruptedException {
		if (object == null)
			return;
		Object ti;
		final Thread ct = Thread.currentThread();
		final Identity id = new Identity(object);
		synchronized (locks) {
			for (ti = null;;) {
				ti = locks.get(id);
				if (ti == null)
					break;
				// Reentrant path: the same owner only bumps the count, so two acquires give count
				// 2 and need two releases.
				if (((ThreadInfo) ti).equals(ct)) {
					((ThreadInfo) ti).increase();
					return;
				}
				// A count-0 placeholder counts as free and is overwritten below.
				if (!((ThreadInfo) ti).isLocked())
					break;
				if (ti != null)
					ti = null;
				// Gives up the map monitor while waiting; after a wakeup the entry is looked up
				// again because another thread may have taken it first.
				locks.wait();
			}
			locks.put(id, new ThreadInfo(ct));
		}
	}

	/**
	 * Takes every non-null element together, waiting while any one is held by another thread; null
	 * elements and a null array are skipped.
	 */
	public void acquire(Object[] objects) throws InterruptedException {
		if (objects == null)
			return;
		Object[] ti;
		final int length = objects.length;
		final Thread ct = Thread.currentThread();
		final Identity[] ids = new Identity[length];
		for (int i = 0; i < length; i++) {
			Object object = objects[i];
			ids[i] = object == null ? null : new Identity(objects[i]);
		}
		synchronized (locks) {
			for (;;) {
				boolean wait = false;
				// Rebuilt on each pass so records from before a wait are not reused.
				ti = new ThreadInfo[length];
				for (int i = 0; i < length; i++) {
					final Identity id = ids[i];
					if (id == null)
						continue;
					final ThreadInfo obj = (ThreadInfo) locks.get(id);
					if (obj == null) {
						// A free object gets a count-0 placeholder owned by this thread, so a
						// duplicate later in the array finds it through the owner check; for [a,
						// a] both slots share one record and the second phase raises it to 2.
						locks
								.put(id,
										ti[i] = new ThreadInfo(ct,
												false));
						continue;
					}
					if (obj.equals(ct)) {
						ti[i] = obj;
						continue;
					}
					if (!obj.isLocked()) {
						locks.put(id, ti[i] = new ThreadInfo(ct,
								false));
						continue;
					}
					// One object held elsewhere aborts the pass; placeholders already inserted
					// stay at count 0, which other threads treat as free.
					wait = true;
					break;
				}
				if (wait) {
					ti = null;
					locks.wait();
					continue;
				}
				break;
			}
			// Runs only once every object proved free or ours; each slot's record gains one hold.
			for (int i = 0; i < length; i++) {
				Identity id = ids[i];
				if (id == null)
					continue;
				Object ithread = ((ThreadInfo[]) ti)[i];
				if (ithread != null)
					((ThreadInfo) ithread).increase();
				else
					locks.put(id, new ThreadInfo(ct));
			}
		}
	}

	/**
	 * Repeats getObjects plus a zero-timeout attempt under the map lock until the whole set is
	 * taken, waiting between tries; an empty array comes back when the requester or its set is
	 * null.
	 */
	public Object[] acquire(Requester requester)
			throws InterruptedException {
		if (requester == null)
			return new Object[0];
		Object[] objects_;
		synchronized (locks) {
			for (objects_ = null;;) {
				objects_ = requester.getObjects();
				if (objects_ == null)
					return new Object[0];
				// Timeout 0 makes the nested call return false at once instead of waiting;
				// re-entering the map monitor is allowed because Java monitors are reentrant.
				if (attempt(objects_, 0))
					break;
				objects_ = null;
				locks.wait();
			}
		}
		return objects_;
	}

	/**
	 * Like acquire(Object) but returns false once timeout milliseconds pass; a null object returns
	 * true.
	 */
	public boolean attempt(Object object, long timeout)
			throws InterruptedException {
		if (object == null)
			return true;
		Object ti;
		long end = System.currentTimeMillis() + timeout;
		final Thread ct = Thread.currentThread();
		final Identity id = new Identity(object);
		synchronized (locks) {
			for (ti = null;;) {
				ti = locks.get(id);
				if (ti == null)
					break;
				if (((ThreadInfo) ti).equals(ct)) {
					((ThreadInfo) ti).increase();
					return true;
				}
				if (!((ThreadInfo) ti).isLocked())
					break;
				// Remaining time is measured against a fixed deadline, so early wakeups do not
				// extend the total; e.g. timeout 100 with a wakeup at 60 ms leaves 40.
				timeout = end - System.currentTimeMillis();
				if (timeout <= 0)
					return false;
				if (ti != null)
					ti = null;
				locks.wait(timeout);
			}
			locks.put(id, new ThreadInfo(ct));
		}
		return true;
	}

	/**
	 * Array form with the same two phases as acquire(Object[]); returns false when the deadline
	 * passes while some object is held elsewhere.
	 */
	public boolean attempt(Object[] objects, long timeout)
			throws InterruptedException {
		if (objects == null)
			return true;
		Object[] ti;
		long end = System.currentTimeMillis() + timeout;
		final int length = objects.length;
		final Thread ct = Thread.currentThread();
		final Identity[] ids = new Identity[length];
		for (int i = 0; i < length; i++) {
			Object object = objects[i];
			ids[i] = object == null ? null : new Identity(objects[i]);
		}
		synchronized (locks) {
			for (;;) {
				boolean wait = false;
				ti = new ThreadInfo[length];
				for (int i = 0; i < length; i++) {
					final Identity id = ids[i];
					if (id == null)
						continue;
					final ThreadInfo obj = (ThreadInfo) locks.get(id);
					if (obj == null) {
						locks
								.put(id,
										((ThreadInfo[]) ti)[i] = new ThreadInfo(
												ct, false));
						continue;
					}
					if (obj.equals(ct)) {
						((ThreadInfo[]) ti)[i] = obj;
						continue;
					}
					if (!obj.isLocked()) {
						locks.put(id, ((ThreadInfo[]) ti)[i] = new ThreadInfo(
								ct, false));
						continue;
					}
					wait = true;
					break;
				}
				if (wait) {
					timeout = end - System.currentTimeMillis();
					if (timeout <= 0)
						return false;
					ti = null;
					locks.wait(timeout);
					continue;
				}
				break;
			}
			for (int i = 0; i < length; i++) {
				final Identity id = ids[i];
				if (id == null)
					continue;
				final ThreadInfo obj = ((ThreadInfo[]) ti)[i];
				if (obj != null)
					obj.increase();
				else
					locks.put(id, new ThreadInfo(ct));
			}
		}
		return true;
	}

	/**
	 * Returns the taken objects, an empty array for a null requester or set, or null when the
	 * deadline passes.
	 */
	public Object[] attempt(Requester requester,
			long timeout) throws InterruptedException {
		if (requester == null)
			return new Object[0];
		long end = System.currentTimeMillis() + timeout;
		Object[] objects_;
		synchronized (locks) {
			for (objects_ = null;;) {
				objects_ = requester.getObjects();
				if (objects_ == null)
					return new Object[0];
				if (attempt(objects_, 0))
					break;
				timeout = end - System.currentTimeMillis();
				if (timeout <= 0)
					return null;
				locks.wait(timeout);
			}
		}
		return objects_;
	}

	/**
	 * Drops one hold by this thread; an unknown object or a non-owner changes nothing, while a
	 * count-0 placeholder is simply removed.
	 */
	public void release(Object object) {
		if (object == null)
			return;
		final Thread ct = Thread.currentThread();
		final Identity id = new Identity(object);
		synchronized (locks) {
			// Removes first and puts the record back only while it is still held.
			ThreadInfo obj = (ThreadInfo) locks.remove(id);
			if (obj == null)
				return;
			if (!obj.isLocked())
				return;
			if (obj.equals(ct)) {
				// Waiters are woken only when the last hold ends, leaving the entry removed.
				if (!obj.decrease())
					locks.put(id, obj);
				else
					locks.notifyAll();
			} else
				locks.put(id, obj);
		}
	}

	/**
	 * Same per-object rule as release(Object), with one notifyAll after the loop if any object
	 * became free.
	 */
	public void release(Object[] objects) {
		if (objects == null || objects.length == 0)
			return;
		boolean notify = false;
		boolean found = false;
		for (int i = 0; i < objects.length; i++) {
			if (objects[i] != null) {
				found = true;
				break;
			}
		}
		if (!found)
			return;
		final Thread ct = Thread.currentThread();
		synchronized (locks) {
			for (int i = 0; i < objects.length; i++) {
				Object object = objects[i];
				if (object == null)
					continue;
				final Identity id = new Identity(object);
				ThreadInfo obj = (ThreadInfo) locks.remove(id);
				if (obj == null)
					continue;
				if (!obj.isLocked())
					continue;
				if (obj.equals(ct)) {
					if (!obj.decrease())
						locks.put(id, obj);
					else
						notify = true;
				} else
					locks.put(id, obj);
			}
			if (notify)
				locks.notifyAll();
		}
	}

	/**
	 * Ends every hold this thread has on the object at once, whatever the count.
	 */
	public void releaseAll(Object object) {
		if (object == null)
			return;
		final Thread ct = Thread.currentThread();
		final Identity id = new Identity(object);
		synchronized (locks) {
			ThreadInfo obj = (ThreadInfo) locks.remove(id);
			if (obj == null)
				return;
			if (!obj.isLocked())
				return;
			if (obj.equals(ct))
				locks.notifyAll();
			else
				locks.put(id, obj);
		}
	}

	public void releaseAll(Object[] objects) {
		if (objects == null || objects.length == 0)
			return;
		boolean notify = false;
		boolean found = false;
		for (int i = 0; i < objects.length; i++) {
			if (objects[i] != null) {
				found = true;
				break;
			}
		}
		if (!found)
			return;
		final Thread ct = Thread.currentThread();
		synchronized (locks) {
			for (int i = 0; i < objects.length; i++) {
				Object object = objects[i];
				if (object == null)
					continue;
				final Identity id = new Identity(object);
				ThreadInfo obj = (ThreadInfo) locks.remove(id);
				if (obj == null)
					continue;
				if (!obj.isLocked())
					continue;
				if (obj.equals(ct))
					notify = true;
				else
					locks.put(id, obj);
			}
			if (notify)
				locks.notifyAll();
		}
	}

	/**
	 * Drops every count-0 placeholder and every entry held by the current thread, waking waiters
	 * if a hold ended.
	 */
	public void releaseAll() {
		if (locks.isEmpty())
			return;
		final Thread ct = Thread.currentThread();
		synchronized (locks) {
			boolean notify = false;
			for (Iterator i = locks.values().iterator(); i.hasNext();) {
				ThreadInfo ti = (ThreadInfo) i.next();
				if (!ti.isLocked()) {
					i.remove();
					continue;
				}
				if (ti.equals(ct)) {
					i.remove();
					notify = true;
				}
			}
			if (notify)
				locks.notifyAll();
		}
	}

	/**
	 * Asked again after each failed try, so it may return a different set each time.
	 */
	public static interface Requester {
		public Object[] getObjects();
	}
}
