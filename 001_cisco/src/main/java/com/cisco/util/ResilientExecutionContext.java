/*
 * Runs one retryable Callable at a time, each on a fresh single-thread scheduled executor.
 * submitJob schedules a ResilientJob after the strategy's initial delay; each failed attempt asks
 * the strategy whether to retry and schedules a successor on the same executor, sharing one
 * ResilientJobResult and listener. currentJob tracks the attempt last scheduled, so submitJob and
 * cancelJob can complete it when shutdownNow drops it from the queue. Completion shuts the
 * executor down, fills the result and calls the listener; that shut-down executor lets a DECLINE
 * strategy accept the next job.
 */
package com.cisco.util;

import com.cisco.util.system.Logger;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class ResilientExecutionContext {

    /**
     * Numbers job thread names across all contexts, starting at 1.
     */
    private static volatile int jobCounter = 1;

    /**
     * Daemon threads keep pending retries from holding the JVM open.
     */
    private static ThreadFactory jobThreadFactory = new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ResilientJob-"+(jobCounter++));
            t.setDaemon(true);
            return t;
        }
    };

    private final Logger logger;
    /**
     * Null until the first submission, then replaced by each one.
     */
    private ScheduledExecutorService resilientJobExecutor;
    /**
     * Written by job threads when they schedule a retry and read under the context lock, hence
     * volatile.
     */
    private volatile ResilientJob<?> currentJob;

    private ResilientExecutionContext(Logger logger) {
        this.logger = logger;
    }

    public static ResilientExecutionContext withLogger(Logger log) {
        return new ResilientExecutionContext(log);
    }
    
    /**
     * Submits a new job for execution. 
     * Some important points to consider - 
     *      - only one job can be active at any point of time 
     *      - if a previous job is still running and the strategy declines resubmissions,
     *      an ExecutionException is thrown; otherwise the previous job is cancelled
     *      - if a previous job was cancelled, the additional resubmit delay of the
     *      strategy is added to the initial delay of the new job
     */
    public synchronized <T> ResilientJobResult<T> submitJob(String jobName, Callable<T> job, ResilienceStrategy strategy,
                                   ResilientJobExecutionListener<T> listener) throws ExecutionException {
        logger.debug("Attempting to submit a new Job for the ResilientExecutionContext. Job Name: "+jobName);
        logger.debug("Checking resilientJobExecutor state. Job Name: "+jobName);
        int initialDelayInSeconds = strategy.initialDelayInSeconds();
        if(resilientJobExecutor != null) {
            ResilienceStrategy.Resubmit resubmitStrategy = strategy.onResubmit();            
            // DECLINE rejects only while the previous executor is live; once a job completes and
            // shuts it down, a new submission is accepted.
            if(resubmitStrategy == ResilienceStrategy.Resubmit.DECLINE
                    && !resilientJobExecutor.isShutdown()) {
                logger.debug("ERROR: This is a job resubmission scenario and the strategy is to decline resubmissions. Job Name: "+jobName);
                throw new ExecutionException(new IllegalStateException("An Active Job is already running. No more jobs can be submitted."));
            } else {
                logger.debug("WARN: This is a job rebumission scenario and the strategy is to allow resubmissions. New Job Name: "+jobName);
                // Terminate the previous executor if it is still active.
                if(!resilientJobExecutor.isShutdown()) {
                    // fire a ShutdownNow()
                    logger.debug("ResilientExecutionContext ShutdownNow  : Attempting to terminate currently executing job and cancel all scehduled jobs.");
                    // shutdownNow returns tasks that never started; a non-empty list means an
                    // attempt was still waiting, so it is completed here as failed, while a
                    // running attempt is interrupted and sees the executor shut down.
                    if(!resilientJobExecutor.shutdownNow().isEmpty() && currentJob != null) {
                        currentJob.completeJob(false, null);
                    }
                    // The extra delay applies only when a live job was terminated, not after one
                    // that had finished.
                    initialDelayInSeconds += strategy.additionalInitialDelayInSecondsForResubmit();
                }
            }
        }

        logger.debug("ResilientExecutionContext : Creating a new ResilientJobExecutor and submitting the job. Job Name: "+jobName+"Initial Delay (seconds) : "+initialDelayInSeconds);
        resilientJobExecutor = Executors.newSingleThreadScheduledExecutor(jobThreadFactory);
        ResilientJobResult<T> jobResult = new ResilientJobResult<T>();
        // Attempt numbers start at 1, and the initial delay becomes the prior delay the strategy
        // is given on the first retry.
        ResilientJob<T> resilientJob = new ResilientJob<T>(job, jobName, strategy, listener, 1, initialDelayInSeconds, jobResult, resilientJobExecutor);
        currentJob = resilientJob;
        try {
            // The result handle is returned before any attempt runs.
            resilientJobExecutor.schedule(resilientJob, initialDelayInSeconds, TimeUnit.SECONDS);
            return jobResult;
        } catch(RejectedExecutionException ree) {
            String errorMsg = "Failed to submit job for scheduling. Job Name: "+jobName;
            logger.log(errorMsg, ree);
            throw new ExecutionException(errorMsg, ree);
        }

    }

    /**
     * Completes a pending attempt as failed, like a resubmission; awaitTermination waits up to the
     * timeout even if the executor had already been shut down.
     */
    public synchronized void cancelJob(boolean awaitTermination, long cancelTimeoutInSeconds) {
        if(resilientJobExecutor != null) {
            if(!resilientJobExecutor.isShutdown()) {
                logger.debug("ResilientExecutionContext : Cancel Job : Terminating currently executing / scehduled job");
                if(!resilientJobExecutor.shutdownNow().isEmpty() && currentJob != null) {
                    currentJob.completeJob(false, null);
                }
            }
            if(awaitTermination) {
                try {
                    resilientJobExecutor.awaitTermination(cancelTimeoutInSeconds, TimeUnit.SECONDS);
                } catch(InterruptedException e) {
                    logger.log("Interrupted while awaiting terminateion of Jobs", e);
                }
            }
        }
    }

    private class ResilientJob<T> implements Callable<T> {
        final Callable<T> job;
        final String name;
        final ResilienceStrategy strategy;
        final ResilientJobExecutionListener<T> listener;
        final int attemptNumber;
        /**
         * The delay this attempt was scheduled with; e.g. starting at 10 seconds with a doubling
         * strategy, retries wait 20, then 40.
         */
        final int priorAttemptDelay;
        final ResilientJobResult<T> jobResult;
        final ScheduledExecutorService jobExecutor;

        public ResilientJob(Callable<T> job, String name, ResilienceStrategy strategy, ResilientJobExecutionListener<T> listener, int attemptNumber, int priorAttemptDelay, ResilientJobResult<T> jobResult, ScheduledExecutorService jobExecutor) {
            this.job = job;
            this.name = name;
            this.strategy = strategy;
            this.listener = listener;
            this.attemptNumber = attemptNumber;
            this.priorAttemptDelay = priorAttemptDelay;
            this.jobResult = jobResult;
            this.jobExecutor = jobExecutor;
        }


        public T call() throws Exception {
            logger.debug("ResilientExecutionContext::ResilientJob Starting a resilient Job. Job Name: "+this.name+" , Attempt #"+this.attemptNumber);
            T retVal = null;
            boolean succeeded = false;
            try {
                // Inside the try, so an exception from the listener counts as a failed attempt.
                listener.jobExecutionStarted(attemptNumber);
                retVal = job.call();
                succeeded = true;
            } catch(Throwable th) {
                logger.log("ResilientExecutionContext::ResilientJob Failed to run the resilient Job. Job Name: "+this.name+" , Attempt #"+this.attemptNumber,th);
                listener.jobExecutionFailed(attemptNumber, th);
                // Reset the retVal
                retVal = null;

                // A shut-down executor means the job was cancelled or replaced, so no retry is
                // scheduled; attempt 3 failing asks shouldRetry(3).
                if(this.strategy.shouldRetry(this.attemptNumber) && !jobExecutor.isShutdown()) {
                    int newRetryDelay = this.strategy.nextRetryDelayInSeconds(this.priorAttemptDelay);
                    logger.debug("ResilientExecutionContext::ResilientJob Scheduling another attempt of the job after "+newRetryDelay+" seconds. Job Name: "+this.name);
                    ResilientJob<T> newJob = new ResilientJob<T>(this.job,
                                                      this.name,
                                                      this.strategy,
                                                      this.listener,
                                                      this.attemptNumber +1,
                                                      newRetryDelay,
                                                      this.jobResult,
                                                      jobExecutor);
                    try {
                        // Do not finish the task as false as yet.
                        currentJob = newJob;
                        jobExecutor.schedule(newJob, newRetryDelay, TimeUnit.SECONDS);
                    } catch (RejectedExecutionException ree) {
                        // we were  not able to reschedule the job again and since
                        // this is the end of the line here, we need to finish it off
                        logger.log("Failed to schedule the Job again for retry. Marking the job as complete. Job Name: "+this.name+" , Attempt #"+this.attemptNumber, ree);
                        this.completeJob(false, retVal);
                    }
                } else {
                    this.completeJob(false, retVal);
                }
            }
            // Done outside the try, so an exception from completeJob is not treated as a failed
            // attempt and retried.
            if(succeeded) {
                this.completeJob(true, retVal);
                logger.debug("ResilientExecutionContext::ResilientJob Completed the resilient Job. Job Name: "+this.name+" , Attempt #"+this.attemptNumber);
            }
            return retVal;
        }

        private void completeJob(boolean succeeded, T retVal) {
            try {
                // Shutting down from the job's own thread does not wait; it ends the executor once
                // the current task returns.
                jobExecutor.shutdown();              
            } finally {
                // In finally so that the result and listener are reached even if shutdown throws.
                jobResult.complete(retVal);
                listener.jobExecutionCompleted(succeeded, retVal, attemptNumber);
            }
        }
    }
}
