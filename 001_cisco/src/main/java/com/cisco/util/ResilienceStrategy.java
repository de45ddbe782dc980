package com.cisco.util;

/**
 * The executor calls shouldRetry before nextRetryDelayInSeconds. The first retry receives the
 * initial delay as its previous delay.
 */
public interface ResilienceStrategy {

    /**
     * DECLINE throws only while the previous job's executor is not shut down. REINIT cancels a
     * still-running job.
     */
    public enum Resubmit {REINIT, DECLINE};

    /**
     * Returns the initial delay to be passed to the first schedule run of a
     * resilient job
     */
    public int initialDelayInSeconds();
    
    /**
     * Returns an additional delay to be added to the initial delay when the
     * same strategy is used to resubmit another resilient job
     */
    public int additionalInitialDelayInSecondsForResubmit();
    
    /**
     * Returns the delay to be used for the next scheduled retry. 
     * NOTE: This method will not be called if shouldRetry returns false.
     */
    public int nextRetryDelayInSeconds(int previousRetryDelayInSeconds);

    /**
     * Returns true if the attempt corresponding to attemptNumber can be retried. 
     * Returns false if the strategy has exhausted all attempts.
     */
    public boolean shouldRetry(int attemptNumber);
    
    /**
     * Returns the strategy to use if a new job is sbmitted with the same strategy. 
     * Possible values are REINIT and DECLINE. 
     * 
     * REINIT : Reinitializes the strategy assuming that a different job with probably
     * the same retry interval is being submitted
     * 
     * DECLINE : This strategy allows only one handle to be provided back for any job 
     * submitted against this strategy. So if you have a case where multiple jobs can 
     * be submitted concurrently then that is not possible. Also useful only in a
     * singleton scheduled thread executor case.
     */
    Resubmit onResubmit();
        
}
