package com.cisco.util;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The result of a job submitted to a {@link ResilientExecutionContext}. It is completed once,
 * after the last attempt, with the job's value, or with null when every attempt failed.
 */
public class ResilientJobResult<T> {

    private boolean done = false;
    private T result;

    public ResilientJobResult() {
    }

    /**
     * Called on the job thread after the last attempt; wakes every waiting caller.
     */
    public synchronized void complete(T result) {
        this.result = result;
        this.done = true;
        notifyAll();
    }

    public synchronized boolean isDone() {
        return done;
    }

    /**
     * Waits until the job has completed and returns its result.
     */
    public synchronized T get() throws InterruptedException {
        while (!done) {
            wait();
        }
        return result;
    }

    /**
     * Waits at most the given time for the job to complete and returns its result.
     *
     * @throws TimeoutException if the job has not completed in time
     */
    public synchronized T get(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
        long end = System.nanoTime() + unit.toNanos(timeout);
        while (!done) {
            long left = end - System.nanoTime();
            if (left <= 0) {
                throw new TimeoutException("job not completed");
            }
            TimeUnit.NANOSECONDS.timedWait(this, left);
        }
        return result;
    }
}
