package com.cisco.lang.sync;

import com.cisco.util.Collections;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A {@link Sync} uniformly accessing two or more {@link Async}s.
 * <p>
 * To <b>avoid deadlocks</b> the components in a <tt>MultiSync</tt> should be
 * identical in all such <tt>MultiSync</tt> instances. In addition, the order
 * of such components should be consistent among these instances.
 */
public class MultiSync extends Sync {
    /**
     * A List of the contained {@link Async}s.
     */
    private final List asyncs = Collections.synchronizedList(new ArrayList(5));
    /**
     * A list of {@link AsyncPermit} groups acquired by a thread.
     */
    private final MultiPermits group;
	/**
	 * Mutable name for this {@link MultiSync}.
	 */
	private String name = null;

    /**
     * Creates an empty <tt>MultiSync</tt>.
     */
    public MultiSync() { this((MultiPermits)null); }

    /**
     * Creates an empty <tt>MultiSync</tt> that when acquired will add the
     * {@link AsyncPermit} groups acquired into <b>group</b>.
     *
     * @param group the MultiPermits instance to use; it can be
     * <code>null</code> in which case no groups will be collected.
     */
    public MultiSync(MultiPermits group) { this.group = group; }

    /**
     * Creates a <tt>MultiSync</tt> containing the specified array of
     * {@link Async}s.
     *
     * @param asyncs an array of Asyncs composing the contained Syncs.
     */
    public MultiSync(Async[] asyncs) { this(null, asyncs); }

    /**
     * Creates a <tt>MultiSync</tt> containing the specified array of
     * {@link Async}s, that when acquired will add the {@link AsyncPermit}
     * groups acquired into <b>group</b>.
     *
     * @param group the MultiPermits instance to use; it can be
     * <code>null</code> in which case no groups will be collected.
     * @param asyncs an array of Asyncs composing the contained Syncs.
     */
    public MultiSync(MultiPermits group, Async[] asyncs) {
        // Null elements are skipped, and the caller's array is copied, so later changes to it do
        // not affect this MultiSync.
        this.group = group;
        if(asyncs != null)
            synchronized(this.asyncs) {
                for(int i = 0; i < asyncs.length; i++) {
                    Async async = asyncs[i];
                    if(async != null) this.asyncs.add(async);
                }
            }
    }

    /**
     * Creates a <tt>MultiSync</tt> containing the specified list of
     * {@link Async}s.
     *
     * @param asyncs a list of Asyncs composing the contained Syncs.
     */
    public MultiSync(List asyncs) { this(null, asyncs); }

    /**
     * Creates a <tt>MultiSync</tt> containing the specified list of
     * {@link Async}s, that when acquired will add the {@link AsyncPermit}
     * groups acquired into <b>group</b>.
     *
     * @param group the MultiPermits instance to use; it can be
     * <code>null</code> in which case no groups will be collected.
     * @param asyncs a list of Asyncs composing the contained Syncs.
     */
    public MultiSync(MultiPermits group, List asyncs) {
        this.group = group;
        if(asyncs != null)
            synchronized(this.asyncs) {
                for(Iterator i = asyncs.iterator(); i.hasNext();) {
                    Async async = (Async)i.next();
                    if(async != null) this.asyncs.add(async);
                }
            }
    }

    /**
     * Adds a {@link Async} to <tt>this</tt> list of {@link Sync}s.
     *
     * @param async the Async to be added.
     */
    public void add(Async async) {
        if(async != null)
        	synchronized(asyncs) {
        		// Every change to the component list resets the cached name under the list lock.
        		name = null;
        		asyncs.add(async);
        	}
    }

    /**
     * Clears the contained {@link Async}s.
     */
    public void clear() {
    	synchronized(asyncs) {
    		name = null;
    		asyncs.clear();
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
    @Override
    protected Object acquire(PermitCollection.Collector collector)
    throws InterruptedException {
        AsyncPermit permits[];
        Async asyncs[];
        synchronized(this.asyncs) {
            // A snapshot taken under the lock, so add() or clear() during an acquisition has no
            // effect on it.
            asyncs = (Async[])this.asyncs.toArray(new Async[this.asyncs.size()]);
        }
        RequesterImpl req = new RequesterImpl(asyncs);
        try {
            // Requests go out to every async without waiting in between, so all are pending at
            // once. The list order is the request order.
            for(int i = 0; i < asyncs.length; i++)
                req.acquire(i, asyncs[i], collector);
            // acquired() notifies only when the last permit arrives. With no components, left
            // starts at 0 and an empty array is returned at once.
            synchronized(req) {
                while((permits = req.getPermits()) == null)
                    req.wait();
                if(group != null) group.acquired(permits);
                return permits;
            }
        } catch(InterruptedException e) {
            try {
                // unacquireAll withdraws what is still pending. If that completes the set, the
                // permits are kept and the interrupt status is set again.
                if((permits = req.unacquireAll(collector)) != null) {
                    Thread.currentThread().interrupt();
                    if(group != null) group.acquired(permits);
                    return permits;
                }
            } catch(AttemptTimeoutException ate) {
                throw new AttemptInterruptedException(ate);
            }
            throw new AttemptInterruptedException(this, e);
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
    @Override
    protected Object attempt(
        long timeout, PermitCollection.Collector collector
    ) throws AttemptTimeoutException, InterruptedException {
        long end = System.currentTimeMillis();
        if(timeout > 0) end += timeout;
        AsyncPermit permits[];
        Async asyncs[];
        synchronized(this.asyncs) {
            asyncs = (Async[])this.asyncs.toArray(new Async[this.asyncs.size()]);
        }
        RequesterImpl req = new RequesterImpl(asyncs);
        InterruptedException error = null;
        try {
            for(int i = 0; i < asyncs.length; i++)
                req.acquire(i, asyncs[i], collector);
            synchronized(req) {
                try {
                    // The deadline is shared by all components and counted from the start of the
                    // call.
                    while(true) {
                        if((permits = req.getPermits()) != null) {
                            if(group != null) group.acquired(permits);
                            return permits;
                        }
                        long waitTime = end - System.currentTimeMillis();
                        // This must come before wait, since wait(0) would not return at the
                        // deadline.
                        if(waitTime <= 0) break;
                        req.wait(waitTime);
                    }
                } catch(InterruptedException e) {
                    // If every permit arrived despite the interrupt, they are kept and the
                    // interrupt status is set again.
                    if((permits = req.getPermits()) != null) {
                        Thread.currentThread().interrupt();
                        if(group != null) group.acquired(permits);
                        return permits;
                    } else
                        error = e;
                }
            }
        } catch(InterruptedException e) {
            error = e;
        }
        AttemptTimeoutException aterror = null;
        try {
            if((permits = req.unacquireAll(collector)) != null) {
                if(error != null) Thread.currentThread().interrupt();
                if(group != null) group.acquired(permits);
                return permits;
            }
        } catch(AttemptTimeoutException e) {
            aterror = e;
        }
        // A timeout from unacquireAll is passed on unchanged. An interrupt takes precedence over a
        // plain timeout.
        if(error == null)
			if(aterror != null)
				throw aterror;
			else
            	throw new AttemptTimeoutException(this);
        else
        if(aterror != null)
        	throw new AttemptInterruptedException(aterror);
        else
        	throw new AttemptInterruptedException(this, error);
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
            clazz.getComponentType() == AsyncPermit.class
        ) {
            Permit[] permits = (Permit[])permit;
            StringBuffer buf = new StringBuffer("["); boolean first = true;
            for(int i = 0; i < permits.length; i++) {
                Permit p = permits[i];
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
	 * Releases the specified permit.
	 */
    @Override
    public void release(Object permit) {
        // A null permit fails on getClass(). The same array instance is passed to group.released
        // so its identity-based removal matches.
        final Class clazz = permit.getClass();
        if(clazz.isArray()) {
            if(clazz.getComponentType() == AsyncPermit.class) {
				AsyncPermit permits[] = (AsyncPermit[])permit;
				for(int i = 0; i < permits.length; i++)
				    permits[i].release();
				if(group != null) group.released(permits);
				return;
			}
			throw new IllegalArgumentException("invalid permit type: " + clazz);
		}
		throw new IllegalArgumentException("invalid permit type: " + clazz);
    }

	/**
	 * {@inheritDoc} Built from the names of the components, separated by
	 * ampersands.
	 * <p>
	 * Note that this may block.
	 */
	@Override
	public String getName() {
	    // The cache is reset by add() and clear(). Component names are read while holding the list
	    // lock, which is why this may block.
	    String name = this.name;
	    if(name == null) {
            synchronized(asyncs) {
                StringBuffer buf = null;

                for(Iterator i = asyncs.iterator(); i.hasNext();) {
                    Async async = (Async)i.next();
                    String n = async.getName();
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
                        buf.append(" & ").append(n);
                }
                name = this.name = (buf != null)? buf.toString(): null;
            }
	    }
		return name;
	}

    /**
     * A class used internally to collect {@link AsyncPermit}s acquired from
     * the contained {@link Async}s.
     */
    private final class RequesterImpl implements Async.Requester {
        /**
         * Useful for debugging.
         */
        private final String name;

        /**
         * The acquired permits.
         */
        private AsyncPermit[] permits = null;

        /**
         * The Asyncs this requester is still waiting on.
         */
        private Async[] asyncs = null;

        /**
         * Indicates the number of acquires left.
         */
        private int left;

        /**
         * Bogus constructor.
         *
         * @throws IllegalStateException always.
         */
        private RequesterImpl() {
            throw new IllegalStateException("invalid constructor");
        }

        /**
         * Constructs a RequesterImpl.
         *
         * @param asyncs the set of asyncs from which to acquire.
         */
        public RequesterImpl(Async asyncs[]) {
            // left counts components not yet granted. A slot in asyncs is set only while a request
            // on it is pending.
            name = Thread.currentThread().getName();
            left = asyncs.length;
            permits = new AsyncPermit[left];
            this.asyncs = new Async[left];
        }

        /**
         * Indicates the position of the specified async in the list of asyncs
         * that this requester is still waiting on.
         *
         * @param async the async to search for.
         *
         * @return the index of the specified async, or -1 if it was not found.
         */
        private synchronized int indexOf(Async async) {
            // Identity comparison; cleared slots never match.
            for(int i = 0; i < asyncs.length; i++)
                if(asyncs[i] == async) return i;
            return -1;
        }

        /**
         * Acquires the specified async at the given position.
         *
         * @param index the position of the async.
         * @param async the async to acquire from.
         * @param collector the registered collector to notify if this is an
         * attempt or accept operation and a permit acquired or rejected.
         *
         * @throws InterruptedException if the current thread is interrupted
         * while waiting.
         */
        synchronized void acquire(
            int index, Async async, PermitCollection.Collector collector
        ) throws InterruptedException {
            try {
                Object permit;
                // This method holds the requester's monitor, so an acquired() callback for this
                // async waits until its slot is recorded and can be found.
                if((permit = async.acquire(this, collector)) == null) {
                    asyncs[index] = async;
                } else {
                    permits[index] = new AsyncPermit(async, permit);
                    left--;
                }
            } catch(AttemptInterruptedException e) {
                // Already attributed to a component; a bare interrupt is wrapped with the async.
                throw e;
            } catch(InterruptedException e) {
                throw new AttemptInterruptedException(async, e);
            }
        }

        /**
         * Determines which permits have been acquired.
         *
         * @return the permits acquired, or <code>null</code> if not all of
         * them have been acquired yet.
         */
        synchronized AsyncPermit[] getPermits() {
            // Only a complete set is returned. This same array instance is what gets recorded in
            // the group.
            if(left == 0) return permits;
            return null;
        }

        /**
         * Receives the unacquired permits from all contained Asyncs carrying a
         * permit.
         *
         * @param collector the registered collector to notify if this is an
         * attempt or accept operation and a permit acquired or rejected.
         *
         * @return the permits, if all of them were obtained.
         *
         * @throws AttemptTimeoutException if not all the permits were
         * obtained; the permits obtained are released.
         */
        AsyncPermit[] unacquireAll(PermitCollection.Collector collector)
        throws AttemptTimeoutException {
        	AsyncPermit toBeReleased[] = null;
            try { 
                synchronized(this) {
                    AttemptTimeoutException error = null;
                    for(int i = 0; i < asyncs.length; i++) {
                        Async async = asyncs[i];
                        if(async != null) {
                            try {
                                Object permit = async.unacquire(this, collector);
                            	// Set it immediately to null so that it
                            	// doesn't get double-assigned.
                                asyncs[i] = null;
            					if(permit != null) {
            						// The async was held for an unknown period;
            						// collect the permit.
            						permits[i] = new AsyncPermit(async, permit);
            						left--;
                                }
                            } catch(AttemptTimeoutException e) {
                                asyncs[i] = null;
                                // The slot is cleared even on timeout, and only the first timeout
                                // is kept as the cause.
                                if(error == null) error = e;
                            }
                        }
            		}
                    // The collected permits are swapped out and released in finally, after the
                    // monitor is left. The cause may be null when no withdrawal timed out.
                    if(left != 0) {
                    	// Prepare to release the collected permits and throw.
                    	toBeReleased = permits;
                    	permits = new AsyncPermit[toBeReleased.length];
                        throw new AttemptTimeoutException(MultiSync.this, error);
                    }
                    return permits;
                }
			} finally {
                if(toBeReleased != null)
                    for(int i = 0; i < toBeReleased.length; i++) {
                        AsyncPermit toBeR = toBeReleased[i];
                        if(toBeR != null) toBeR.release();
                    }
			}
        }

        /**
         * Called by an Async indicating it accepted this request.
         */
        @Override
        public synchronized boolean acquired(Async async, Object permit) {
            int index = indexOf(async);
            if(index == -1) return false;

            // Clearing the slot makes a repeated delivery from the same async return false, so
            // left drops once per component.
            asyncs[index] = null;
            permits[index] = new AsyncPermit(async, permit);
            if(--left == 0) notify();

            return true;
        }

        /**
         * Used solely for information and debugging purposes.
         */
        @Override
        public String toString() { return "MS:" + name; }
    }
}
