package com.cisco.util;

import EDU.oswego.cs.dl.util.concurrent.Channel;
import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;
import EDU.oswego.cs.dl.util.concurrent.ThreadFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
	A thread factory that keeps idle threads in a pool and hands them out again.

	@see ThreadImpl
*/
public class ThreadPoolFactory implements ThreadFactory
{
	// Constructor data.
	public static final int DEFAULT_MAXIMUMPOOLSIZE = Integer.MAX_VALUE;
	public static final int DEFAULT_MINIMUMPOOLSIZE = 1;
	public static final long DEFAULT_KEEPALIVETIME = 60000; // one minute
	public static final int DEBUG_EXCEPTION = 1;
	public static final int DEBUG_NULLING_THREAD = 2;

	protected class ThreadImpl extends Thread
	{
		// Constructor data
		private final ThreadReference ref;
		private final Integer id;
		private Runnable command;

		protected ThreadImpl()
		{
			throw new IllegalStateException("invalid constructor");
		}

		protected ThreadImpl(Integer id, Runnable command)
		{
			this.id = id;
			this.command = command;
			// A thread created with a command starts out allocated, so its first pass through the
			// loop skips the idle wait and only waits for start().
			this.ref = new ThreadReference(this, command != null);
		}

		// Package accessible stuff
		void startThread()
		{
			// start() is overridden to release an allocated thread, so the real Thread.start() is
			// reached only through here, once per thread.
			super.start();
		}

		public void run()
		{
			Throwable failure = null;
			boolean disposed = false;
			try
			{
				try
				{
					// Each pass is one dispatch: wait to be allocated, wait for start(), run the
					// command, then go back to the idle queue or stop. waitForAllocation returning
					// false means the keep-alive ran out and the thread ends.
					for (;;)
					{
						// Wait for an allocation
						if (!ref.waitForAllocation()) break;

						// Wait for the start command
						ref.waitForStart();

						// Check if we need to disptacht something
						if (command != null)
						{
							Throwable runtimeFailure = null;
							try
							{
								command.run();
								// Reached only after a normal return. It resets the allocated and
								// started flags so the next pass waits for a new allocation.
								ref.release();
							}
							catch (Error e)
							{
								runtimeFailure = e;
								throw e;
							}
							catch (RuntimeException e)
							{
								runtimeFailure = e;
								throw e;
							}
							finally
							{
								// Cleanup the current status
								synchronized(ThreadPoolFactory.this)
								{
									// This runs even when the command throws. The reference goes
									// back into the idle queue only when there was no failure, so
									// a thread whose command failed is never handed out again.
									releaseThread(this, command, runtimeFailure);
								}
							}
						}

						// Do we really need this thread or should it stop?
						synchronized(ThreadPoolFactory.this)
						{
							// Lowering the maximum or shutting down takes effect here, only after
							// a dispatch. Idle threads are not stopped by it.
							int max = getMaximumPoolSize();
							if (shutdown || getPoolSize() > max)
							{
								if (isEnabled(DEBUG_NULLING_THREAD))
								{
									debug(DEBUG_NULLING_THREAD, shutdown ? "Thread pool factory is shutting down" : "Maximum number of threads lowered to: " + max);
								}
								ref.clearThread();
								disposeThread(this, null);
								// The flag stops the finally block from disposing this thread a
								// second time.
								disposed = true;
								break;
							}
						}
					}
				}
				catch (InterruptedException e)
				{
					failure = e;
					if (isEnabled(DEBUG_NULLING_THREAD)) debug(DEBUG_NULLING_THREAD, "Interrupted in mainloop");
				}
				catch (OutOfMemoryError e)
				{
					// Rethrown without calling the debug hooks. The failure is still recorded so
					// the finally block disposes the thread.
					failure = e;
					throw e;
				}
				catch (StackOverflowError e)
				{
					failure = e;
					throw e;
				}
				catch (Error e)
				{
					failure = e;
					if (isEnabled(DEBUG_EXCEPTION)) debug(DEBUG_EXCEPTION, "Error in mainloop", e);
					if (isEnabled(DEBUG_NULLING_THREAD) && ref.isCleared()) debug(DEBUG_NULLING_THREAD, "Error in mainloop");
					throw e;
				}
				catch (RuntimeException e)
				{
					failure = e;
					if (isEnabled(DEBUG_EXCEPTION)) debug(DEBUG_EXCEPTION, "Runtime exception in mainloop", e);
					if (isEnabled(DEBUG_NULLING_THREAD) && ref.isCleared()) debug(DEBUG_NULLING_THREAD, "Runtime exception in mainloop");
					throw e;
				}
			}
			finally
			{
				// A cleared reference left in the idle queue makes allocate() return null, so
				// callers skip this dead thread instead of handing it out.
				ref.clearThread();
				if (!disposed)
				{
					synchronized(ThreadPoolFactory.this)
					{
						disposeThread(this, failure);
					}
				}
			}
		}

		// Change the accociated runnable command
		public void setCommand(Runnable command)
		{
			this.command = command;
		}

		public final void start()
		{
			ref.start();
		}
	}

	public interface BlockedNewHandler
	{
		public ThreadImpl blockedNew();
	}

	/**
		A thread reference, tracking whether its thread is allocated and started.
	*/
	private class ThreadReference
	{
		// Constructor data
		private ThreadImpl thread;
		// Status data
		private boolean allocated;
		private boolean started = false;

		ThreadReference(ThreadImpl thread, boolean allocated)
		{
			this.thread = thread;
			this.allocated = allocated;
		}

		synchronized boolean waitForAllocation() throws InterruptedException
		{
			try
			{
				// A thread created with a command is already allocated. An interrupt that is
				// already pending is still turned into an InterruptedException here.
				if (allocated)
				{
					// The disptachment time
					if (Thread.interrupted()) throw new InterruptedException();
					return true;
				}

				long keepAliveTime = getKeepAliveTime();
				// Object.wait(0) waits without limit, so a keep-alive of 0 behaves like a negative
				// one: the idle thread never times out.
				if (keepAliveTime >= 0)
				{
					// Wait for allocation
					wait(keepAliveTime);
				}
				else
				{
					wait();
				}

				// There is no loop around the wait. Any return without an allocation is taken as
				// the keep-alive running out, and the thread is cleared.
				if (allocated) return true;

				if (isEnabled(DEBUG_NULLING_THREAD)) debug(DEBUG_NULLING_THREAD, "Timed out (" + keepAliveTime + " ms) waiting to be allocated");
				thread = null;
				return false;
			}
			catch (InterruptedException e)
			{
				if (isEnabled(DEBUG_NULLING_THREAD)) debug(DEBUG_NULLING_THREAD, "Interrupted while waiting to be allocated");
				thread = null;
				throw e;
			}
			catch (OutOfMemoryError e)
			{
				thread = null;
				throw e;
			}
			catch (StackOverflowError e)
			{
				thread = null;
				throw e;
			}
			catch (Error e)
			{
				if (isEnabled(DEBUG_EXCEPTION)) debug(DEBUG_EXCEPTION, "Error while waiting to be allocated", e);
				if (isEnabled(DEBUG_NULLING_THREAD) && thread != null) debug(DEBUG_NULLING_THREAD, "Error while waiting to be allocated");
				thread = null;
				throw e;
			}
			catch (RuntimeException e)
			{
				if (isEnabled(DEBUG_EXCEPTION)) debug(DEBUG_EXCEPTION, "Runtime exception while waiting to be allocated", e);
				if (isEnabled(DEBUG_NULLING_THREAD) && thread != null) debug(DEBUG_NULLING_THREAD, "Runtime exception while waiting to be allocated");
				thread = null;
				throw e;
			}
		}

		/**
		 * Returns null for a cleared reference. Every caller drops it and tries the next one.
		 */
		synchronized ThreadImpl allocate()
		{
			// Remove from pool?
			if (thread == null) return null;

			this.allocated = true;
			// started is reset so the caller must call start() on the returned thread before the
			// command runs.
			this.started = false; // force second start, see start()
			notify();
			return thread;
		}

		/**
		 * Called only by the worker thread itself, after its command returned normally.
		 */
		void release()
		{
			this.allocated = false;
			this.started = false;
		}

		synchronized boolean isCleared()
		{
			return thread == null;
		}

		synchronized ThreadImpl getThread()
		{
			return thread;
		}

		synchronized void clearThread()
		{
			thread = null;
		}

		// To set a thread into the waiting for start status.
		synchronized void waitForStart() throws InterruptedException
		{
			try
			{
				if (started)
				{
					// The disptachment time
					if (Thread.interrupted()) throw new InterruptedException();
					return;
				}

				// Wait for the start
				while (!started) wait();
			}
			catch (InterruptedException e)
			{
				if (isEnabled(DEBUG_NULLING_THREAD) && thread != null) debug(DEBUG_NULLING_THREAD, "Interrupted while waiting to be started");
				thread = null;
				throw e;
			}
		}

		// Releases the thread waiting in waitForStart.
		synchronized void start()
		{
			// Like Thread.start(), this may succeed only once per allocation. Starting a thread
			// that is not allocated, or starting it twice, throws IllegalThreadStateException.
			if (allocated && !started)
			{
				started = true;
				notify();
			}
			else
			{
				IllegalThreadStateException e = new IllegalThreadStateException();
				if (isEnabled(DEBUG_EXCEPTION)) debug(DEBUG_EXCEPTION, !allocated ? "Thread was not allocated" : "Thread was already started", e);
				throw e;
			}
		}
	}

	protected class WaitWhenBlocked implements BlockedNewHandler
	{
		public ThreadImpl blockedNew()
		{
			boolean interrupted = false;
			try
			{
				for (;;)
				{
					try
					{
						// Wait for a thread to become available
						ThreadReference t = (ThreadReference) queue.take();
						// take() blocks until some worker requeues itself. Cleared references give
						// null and are skipped.
						ThreadImpl thread = t.allocate();
						if (thread != null) return thread;
					}
					catch (InterruptedException e)
					{
						// The interrupt is remembered and the wait goes on. The flag is restored
						// on return so the caller still sees it.
						interrupted = true;
					}
				}
			}
			finally
			{
				if (interrupted) Thread.currentThread().interrupt();
			}
		}
	}

	protected class AbortWhenBlocked implements BlockedNewHandler
	{
		public ThreadImpl blockedNew()
		{
			// Reject by default
			throw new IllegalStateException("thread pool is blocked");
		}
	}

	// We put threads in here to get their status
	protected final Map threads;

	// This queue is the idle pool (fifo fashion)
	protected final Channel queue;

	private int threadNum = 0;

	protected int maximumPoolSize;
	protected int minimumPoolSize;
	// How long an idle thread waits to be allocated before it is discarded.
	protected long keepAliveTime;
	protected boolean shutdown;

	// Visible (maintained variables)
	protected int poolSize;

	// Handles blocked new status
	protected BlockedNewHandler blockedNewHandler;

	protected BlockedNewHandler getBlockedNewHandler()
	{
		return blockedNewHandler;
	}

	public void setBlockedNewHandler(BlockedNewHandler h)
	{
		this.blockedNewHandler = h;
	}

	public void waitWhenBlocked()
	{
		setBlockedNewHandler(new WaitWhenBlocked());
	}

	public void abortWhenBlocked()
	{
		setBlockedNewHandler(new AbortWhenBlocked());
	}

	public ThreadPoolFactory()
	{
		this(Integer.MAX_VALUE);
	}

	public ThreadPoolFactory(int max)
	{
		super();
		this.threads = new HashMap();
		this.queue = new LinkedQueue();
		this.maximumPoolSize = max;
		this.minimumPoolSize = DEFAULT_MINIMUMPOOLSIZE;
		this.keepAliveTime = DEFAULT_KEEPALIVETIME;
		this.shutdown = false;
		this.poolSize = 0;
		// By default a full pool makes newThread block until a worker frees up, instead of
		// failing.
		waitWhenBlocked(); // prepare our self for the worse
	}

	protected ThreadImpl newThread(Integer id, Runnable command)
	{
		return new ThreadImpl(id, command);
	}

	/**
	 * Always false here, so the debug methods are never called unless a subclass overrides this.
	 */
	protected boolean isEnabled(int level)
	{
		return false;
	}

	protected void debug(int level, String msg)
	{
		// Do nothing
	}

	protected void debug(int level, String msg, Throwable e)
	{
		// Do nothing
	}

	public int getMaximumPoolSize()
	{
		return maximumPoolSize;
	}

	/**
	 * Must be at least 1. Shutdown is the only path that sets it to 0.
	 */
	public void setMaximumPoolSize(int max)
	{
		if (max <= 0)
		{
			throw new IllegalArgumentException("invalid maximum pool size: " + max);
		}
		else
		{
			this.maximumPoolSize = max;
		}
	}

	public int getMinimumPoolSize()
	{
		return minimumPoolSize;
	}

	/**
	 * Zero is allowed. While the pool is below this size, every request creates a new thread even
	 * if idle ones are queued.
	 */
	public void setMinimumPoolSize(int min)
	{
		if (min < 0)
		{
			throw new IllegalArgumentException("invalid minimum pool size: " + min);
		}
		else
		{
			this.minimumPoolSize = min;
		}
	}

	public int getPoolSize()
	{
		return poolSize;
	}

	public long getKeepAliveTime()
	{
		return keepAliveTime;
	}

	/**
	 * Any value 0 or below makes idle threads wait forever for an allocation.
	 */
	public void setKeepAliveTime(long timeout)
	{
		this.keepAliveTime = timeout;
	}

	// This function creates a thread that will be allocated
	protected synchronized ThreadImpl createThread(Runnable command)
	{
		// Do allocation
		this.poolSize++;
		// The id comes from a counter and is the key into threads. poolSize counts threads created
		// and not yet disposed.
		ThreadImpl t = newThread(threadNum++, command);

		// Remember our allocated threads
		threads.put(t.id, t);

		return t;
	}

	// This framework function disposes a thread
	protected synchronized void disposeThread(ThreadImpl thread, Throwable error)
	{
		// Remove the reference
		if (this.threads.remove(thread.id) != null)
		{
			// remove() returns null for a thread already disposed, so poolSize drops only once per
			// thread.
			this.poolSize--;

			// We are shutting down?
			if (this.poolSize == 0 && this.shutdown)
			{
				// The last thread of a shut-down pool wakes the awaitTerminationAfterShutdown
				// callers.
				this.minimumPoolSize = this.maximumPoolSize = 0;
				notifyAll(); // tell everyone that we done
			}
		}
	}

	// Allocates a new worker thread
	protected synchronized ThreadImpl allocateThread(ThreadImpl thread, Runnable command)
	{
		// The returned thread is allocated but waits until its caller calls start().
		thread.setCommand(command);
		return thread;
	}

	// Release a worker thread
	protected synchronized void releaseThread(ThreadImpl thread, Runnable command, Throwable error) throws InterruptedException
	{
		// Disallow allocation
		thread.setCommand(null);

		// A thread that failed or was cleared stays out of the idle queue.
		if (error == null && !thread.ref.isCleared())
		{
			this.queue.put(thread.ref);
		}
	}

	/**
	 * Pre-starts idle threads with no command. Returns how many were created, which is fewer than
	 * num once the maximum is reached.
	 */
	public int createThreads(int num)
	{
		boolean interrupted = false;
		try
		{
			// Create threads
			int n = 0;
			for (int i=0; i<num; i++)
			{
				synchronized(this)
				{
					// Get a thread to process the command
					if (getPoolSize() < getMaximumPoolSize())
					{
						ThreadImpl t = createThread(null);
						t.startThread();
						for (;;)
						{
							try
							{
								queue.put(t.ref);
								n++;
								break;
							}
							catch (InterruptedException e)
							{
								interrupted = true;
							}
						}
					}
					else
					{
						break;
					}
				}
			}
			return n;
		}
		finally
		{
			if (interrupted) Thread.currentThread().interrupt();
		}
	}

	// This function makes sure that the link list does not
	// get polluted with dead nodes
	private synchronized void removeClearedLinkedNode() throws InterruptedException
	{
		// Only cleared references at the head of the queue are dropped. The scan stops at the
		// first live one.
		InterruptedException exception = null;
		try
		{
			for (;;)
			{
				ThreadReference t = (ThreadReference) queue.peek();
				if (t == null || !t.isCleared()) break;
				try
				{
					queue.poll(0);
				}
				catch (InterruptedException e)
				{
					exception = e;
				}
			}
		}
		finally
		{
			if (exception != null) throw exception;
		}
	}

	// Brutally interrupt all threads
	public synchronized void interruptAll()
	{
		for (Iterator i=threads.values().iterator(); i.hasNext(); )
		{
			Thread t = (Thread) i.next();
			t.interrupt();
		}
	}

	// Shuts down the pool and interrupts all threads.
	// No new commands will be accepted.
	public void shutdownNow()
	{
		// Interrupts every thread, including those running a command.
		shutdownNow(new AbortWhenBlocked());
	}

	// Set the thread pool in the shutdown state and interrupt all threads.
	// New commands are no longer dispatched.
	public synchronized void shutdownNow(BlockedNewHandler h)
	{
		// Set new eats up policy
		setBlockedNewHandler(h);

		// This will cause the factory to start shutting down
		this.shutdown = true;

		// This will stop the creation of new threads
		this.maximumPoolSize = 0;

		// This will make sure that untill all threads are disposed of.
		this.minimumPoolSize = 0;

		// Attempt to interrupt all
		interruptAll();
	}

	// Shuts down the pool; allocated threads finish their commands.
	// No new commands will be accepted.
	public void shutdownAfterProcessingAllocatedThreads()
	{
		// Idle threads are interrupted and exit. Allocated threads finish their command, then see
		// shutdown and dispose themselves.
		shutdownAfterProcessingAllocatedThreads(new AbortWhenBlocked());
	}

	// Cleanly shutdown the factory, processing all allocated threads.
	public synchronized void shutdownAfterProcessingAllocatedThreads(BlockedNewHandler h)
	{
		// Set new eats up policy
		setBlockedNewHandler(h);

		// This will cause the factory to start shutting down
		this.shutdown = true;

		// This will stop the creation of new threads
		this.maximumPoolSize = 0;

		// This will make sure that untill all threads are disposed of.
		this.minimumPoolSize = 0;

		// Take out all remaining threads an interrupt them
		boolean interrupted = false;
		// Only idle references in the queue are taken. Their threads are interrupted so they leave
		// waitForAllocation.
		for (;;)
		{
			try
			{
				ThreadReference t = (ThreadReference) queue.poll(0);
				if (t == null) break;
				synchronized(t)
				{
					ThreadImpl thread = t.getThread();
					if (thread != null) thread.interrupt();
				}
			}
			catch (InterruptedException e)
			{
				interrupted = true;
			}
		}
		if (interrupted) Thread.currentThread().interrupt();
	}

	// Check if the thread pool is really dead now
	public synchronized boolean isTerminatedAfterShutdown()
	{
		return this.shutdown && poolSize == 0;
	}

	/**
	 * A timeout of 0 or below returns false at once, even when the pool has already terminated.
	 */
	public synchronized boolean awaitTerminationAfterShutdown(long timeout) throws InterruptedException
	{
		// First thing, the pool needs to be shutdown
		if (!this.shutdown) throw new IllegalStateException("pool was not shutdown");

		// Check for timing out
		if (timeout <= 0) return false;

		// Calculate the end time
		long end = System.currentTimeMillis() + timeout;
		while (this.poolSize != 0)
		{
			// Compute for timing out
			timeout = end - System.currentTimeMillis();
			if (timeout <= 0) return false;
			wait(timeout);
		}
		return true;
	}

	public synchronized void awaitTerminationAfterShutdown() throws InterruptedException
	{
		// First thing, the pool needs to be shutdown
		if (!this.shutdown) throw new IllegalStateException("pool was not shutdown");

		while (this.poolSize > 0) wait();
	}

	// Like newThread, but waits at most the timeout for an idle thread and returns null otherwise
	public Thread attemptThread(Runnable command, long timeout)
	{
		// Check for timing out
		long end = System.currentTimeMillis() + timeout;
		// The order is: below the minimum, create a thread; else reuse an idle one; else create
		// one up to the maximum; else wait outside the lock. The caller must start() the result.
		boolean interrupted = false;
		try
		{
			synchronized(this)
			{
				// Get a thread to process the command
				if (getPoolSize() < getMinimumPoolSize())
				{
					// Remove any cleared nodes
					try
					{
						removeClearedLinkedNode();
					}
					catch (InterruptedException e)
					{
						interrupted = true;
					}

					// Create a new thread
					ThreadImpl t = createThread(command);
					t.startThread();
					return t;
				}
				for (;;)
				{
					ThreadReference ref;
					for (;;)
					{
						try
						{
							ref = (ThreadReference) queue.poll(0);
							break;
						}
						catch (InterruptedException e)
						{
							interrupted = true;
						}
					}
					if (ref != null && !shutdown)
					{
						ThreadImpl t = ref.allocate();
						if (t != null) return allocateThread(t, command);
					}
					else
					{
						break;
					}
				}
				if (getPoolSize() < getMaximumPoolSize())
				{
					// We will not block so create a new thread instead
					// Create a new thread
					ThreadImpl t = createThread(command);
					t.startThread();
					return t;
				}
			}

			// Wait for the timeout
			for (;;)
			{
				// The wait happens outside the factory lock. Workers need that lock in
				// releaseThread to requeue themselves. Returns null once the deadline passes.
				timeout = end - System.currentTimeMillis();
				if (timeout < 0) break;
				try
				{
					ThreadReference ref = (ThreadReference) queue.poll(timeout);
					if (ref == null) break;
					synchronized(this)
					{
						if (shutdown) break;
						ThreadImpl t = ref.allocate();
						if (t != null) return allocateThread(t, command);
					}
				}
				catch (InterruptedException e)
				{
					interrupted = true;
				}
			}
			return null;
		}
		finally
		{
			if (interrupted) Thread.currentThread().interrupt();
		}
	}

	/**
	 * Same order as attemptThread, but a full pool is handed to the blocked handler. That handler
	 * waits or throws.
	 */
	public Thread newThread(Runnable command)
	{
		boolean interrupted = false;
		try
		{
			synchronized(this)
			{
				// Get a thread to process the command
				if (getPoolSize() < getMinimumPoolSize())
				{
					// Remove any cleared nodes
					try
					{
						removeClearedLinkedNode();
					}
					catch (InterruptedException e)
					{
						interrupted = true;
					}

					// Create a new thread
					ThreadImpl t = createThread(command);
					t.startThread();
					return t;
				}
				for (;;)
				{
					ThreadReference ref;
					for (;;)
					{
						try
						{
							ref = (ThreadReference) queue.poll(0);
							break;
						}
						catch (InterruptedException e)
						{
							interrupted = true;
						}
					}
					if (ref != null && !shutdown)
					{
						ThreadImpl t = ref.allocate();
						if (t != null) return allocateThread(t, command);
					}
					else
					{
						break;
					}
				}
				if (getPoolSize() < getMaximumPoolSize())
				{
					// Create a new thread
					ThreadImpl t = createThread(command);
					t.startThread();
					return t;
				}
			}

			// Called without the factory lock so that workers can requeue themselves while the
			// handler waits.
			ThreadImpl t = getBlockedNewHandler().blockedNew();
			synchronized(this)
			{
				return allocateThread(t, command);
			}
		}
		finally
		{
			if (interrupted) Thread.currentThread().interrupt();
		}
	}
}
