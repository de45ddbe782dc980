package com.cisco.event;

/**
 * An {@link ActiveEvent} that runs a {@link Runnable} on an event dispatch
 * thread.
 *
 * <p>
 * When a <code>lock</code> is given, every thread waiting on it is woken once
 * the runnable has finished, which is how {@link EventQueue#invokeAndWait}
 * waits for it.
 *
 * @see EventQueue#invokeLater(Runnable)
 * @see EventQueue#invokeAndWait(Runnable)
 */
public class InvocationEvent extends Event implements ActiveEvent {

    /**
     * The runnable to run.
     */
    protected final Runnable runnable;

    /**
     * The object notified once the runnable has run, or <code>null</code>.
     */
    protected final Object lock;

    /**
     * Whether an exception of the runnable is kept for {@link #getException}
     * instead of being passed on to the dispatcher.
     */
    protected final boolean catchExceptions;

    /**
     * The exception thrown by the runnable, if caught.
     */
    private Exception exception = null;

    /**
     * Creates an event that runs the runnable, with no lock to notify.
     */
    public InvocationEvent(Runnable runnable) {
        this(runnable, null, false);
    }

    /**
     * Creates an event that runs the runnable and then notifies the lock.
     */
    public InvocationEvent(Runnable runnable, Object lock, boolean catchExceptions) {
        this.runnable = runnable;
        this.lock = lock;
        this.catchExceptions = catchExceptions;
    }

    public void dispatch() {
        try {
            if(catchExceptions) {
                try {
                    runnable.run();
                } catch(Exception e) {
                    exception = e;
                }
            } else
                runnable.run();
        } finally {
            if(lock != null) {
                synchronized(lock) {
                    lock.notifyAll();
                }
            }
        }
    }

    /**
     * Returns the exception the runnable threw, or <code>null</code>.
     */
    public Exception getException() {
        return exception;
    }
}
