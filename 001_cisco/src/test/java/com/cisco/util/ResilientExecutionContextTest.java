/*
 * Checks ResilientExecutionContext, which runs a named Callable, retries it as a
 * ResilienceStrategy allows, reports each attempt to a listener and hands the outcome out through
 * a ResilientJobResult. The strategies built here use zero retry delays so the tests finish
 * quickly. flaky() fails twice and then succeeds, which lets the tests count attempts. The tests
 * cover success after retries, a null result once retries run out, a second job refused while one
 * is running, a waiting job that is replaced or cancelled, and a listener that throws on
 * completion.
 */
package com.cisco.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import com.cisco.util.system.Logger;

import org.junit.Test;

public class ResilientExecutionContextTest {

    /**
     * Discards all log and debug output, so the failures the tests cause on purpose print nothing.
     */
    private static final Logger QUIET = new Logger() {
        public void log(String str, Throwable t) {
        }
        public void debug(String str) {
        }
    };

    /** Retries at once, for at most the given number of attempts. */
    private static ResilienceStrategy strategy(final int attempts, final ResilienceStrategy.Resubmit resubmit) {
        return strategy(attempts, resubmit, 0);
    }

    /** Starts after the given delay, then retries at once. */
    private static ResilienceStrategy strategy(final int attempts, final ResilienceStrategy.Resubmit resubmit, final int delay) {
        return new ResilienceStrategy() {
            public int initialDelayInSeconds() { return delay; }
            public int additionalInitialDelayInSecondsForResubmit() { return 0; }
            public int nextRetryDelayInSeconds(int previous) { return 0; }
            // With attempts set to 2, shouldRetry(1) is true and shouldRetry(2) is false, so the
            // job runs twice; that is the attempt number 2 in "done false null 2".
            public boolean shouldRetry(int attemptNumber) { return attemptNumber < attempts; }
            public Resubmit onResubmit() { return resubmit; }
        };
    }

    private static class Recorder implements ResilientJobExecutionListener<String> {
        /**
         * Callbacks arrive on the context's threads, hence the synchronized list.
         */
        final List events = Collections.synchronizedList(new ArrayList());
        /** The listener hears of completion just after the result is completed. */
        final java.util.concurrent.CountDownLatch completed = new java.util.concurrent.CountDownLatch(1);
        public void jobExecutionStarted(int attemptNumber) { events.add("start " + attemptNumber); }
        public void jobExecutionFailed(int attemptNumber, Throwable th) { events.add("fail " + attemptNumber); }
        public void jobExecutionCompleted(boolean succeeded, String result, int attemptNumber) {
            events.add("done " + succeeded + " " + result + " " + attemptNumber);
            completed.countDown();
        }
    }

    /** Fails until its third call. */
    private static Callable<String> flaky() {
        return new Callable<String>() {
            // calls keeps counting across retries of the same instance, so each job needs its own
            // flaky().
            int calls = 0;
            public String call() throws Exception {
                if (++calls < 3) throw new IllegalStateException("not yet " + calls);
                return "ok after " + calls;
            }
        };
    }

    @Test
    public void jobIsRetriedUntilItSucceedsAndReturnsItsResult() throws Exception {
        Recorder r = new Recorder();
        ResilientExecutionContext ctx = ResilientExecutionContext.withLogger(QUIET);
        ResilientJobResult<String> result = ctx.submitJob("flaky", flaky(), strategy(5, ResilienceStrategy.Resubmit.DECLINE), r);
        assertEquals("ok after 3", result.get(5, TimeUnit.SECONDS));
        assertTrue(result.isDone());
        assertTrue(r.completed.await(5, TimeUnit.SECONDS));
        // Three starts and two failures, then completion on attempt 3 with no "fail 3".
        assertEquals(java.util.Arrays.asList("start 1", "fail 1", "start 2", "fail 2", "start 3", "done true ok after 3 3"), r.events);
    }

    @Test
    public void exhaustedRetriesCompleteWithNull() throws Exception {
        Recorder r = new Recorder();
        ResilientExecutionContext ctx = ResilientExecutionContext.withLogger(QUIET);
        ResilientJobResult<String> result = ctx.submitJob("flaky", flaky(), strategy(2, ResilienceStrategy.Resubmit.REINIT), r);
        // get() without a timeout returns null, not an exception, when retries run out.
        assertNull(result.get());
        assertTrue(r.completed.await(5, TimeUnit.SECONDS));
        assertEquals("done false null 2", r.events.get(r.events.size() - 1));
    }

    @Test
    public void activeJobDeclinesResubmission() throws Exception {
        ResilientExecutionContext ctx = ResilientExecutionContext.withLogger(QUIET);
        final Object lock = new Object();
        Callable<String> slow = new Callable<String>() {
            public String call() throws Exception {
                synchronized (lock) {
                    // Blocks for up to 5 s until notified, which keeps the first job active while
                    // the second submission is tried.
                    lock.wait(5000);
                }
                return "slow";
            }
        };
        ResilientJobResult<String> first = ctx.submitJob("slow", slow, strategy(1, ResilienceStrategy.Resubmit.DECLINE), new Recorder());
        try {
            // The second job has a different name, yet submitJob refuses it with
            // ExecutionException while the first job is still running.
            ctx.submitJob("again", flaky(), strategy(1, ResilienceStrategy.Resubmit.DECLINE), new Recorder());
            fail();
        } catch (ExecutionException expected) {
        }
        try {
            // While the first job runs, a 50 ms get times out and isDone is false; notifyAll then
            // lets call return "slow".
            first.get(50, TimeUnit.MILLISECONDS);
            fail();
        } catch (TimeoutException expected) {
        }
        assertFalse(first.isDone());
        synchronized (lock) {
            lock.notifyAll();
        }
        assertEquals("slow", first.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void jobStillWaitingToStartCompletesWithNullWhenReplacedOrCancelled() throws Exception {
        Recorder r = new Recorder();
        ResilientExecutionContext ctx = ResilientExecutionContext.withLogger(QUIET);
        // The 60-second initial delay keeps the first job waiting. The second submission, under
        // REINIT, replaces it, so the first completes at once with null and its listener hears one
        // failed completion at attempt 1.
        ResilientJobResult<String> first = ctx.submitJob("later", flaky(), strategy(1, ResilienceStrategy.Resubmit.REINIT, 60), r);
        ResilientJobResult<String> second = ctx.submitJob("later", flaky(), strategy(1, ResilienceStrategy.Resubmit.REINIT, 60), new Recorder());
        assertNull(first.get(5, TimeUnit.SECONDS));
        assertEquals(java.util.Arrays.asList("done false null 1"), r.events);
        // Cancelling ends the second job, which is still waiting, with a null result.
        ctx.cancelJob(true, 5);
        assertNull(second.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void listenerFailingOnCompletionKeepsTheResult() throws Exception {
        Recorder r = new Recorder() {
            public void jobExecutionCompleted(boolean succeeded, String result, int attemptNumber) {
                super.jobExecutionCompleted(succeeded, result, attemptNumber);
                throw new IllegalStateException("listener");
            }
        };
        ResilientExecutionContext ctx = ResilientExecutionContext.withLogger(QUIET);
        ResilientJobResult<String> result = ctx.submitJob("flaky", flaky(), strategy(5, ResilienceStrategy.Resubmit.DECLINE), r);
        assertTrue(r.completed.await(5, TimeUnit.SECONDS));
        ctx.cancelJob(true, 5); // waits for the attempt to end
        // The listener threw after the result had been set, and get still returns that result.
        assertEquals("ok after 3", result.get(5, TimeUnit.SECONDS));
        assertEquals("done true ok after 3 3", r.events.get(r.events.size() - 1));
    }
}
