/*
 * Callbacks for each attempt's start and failure, and for job completion, with attempts numbered
 * from 1.
 */
package com.cisco.util;

public interface ResilientJobExecutionListener<T> {

    public void jobExecutionStarted(int attemptNumber);


    public void jobExecutionFailed(int attemptNumber, Throwable th);


    public void jobExecutionCompleted(boolean succeeded, T result, int attemptNumber);

}
