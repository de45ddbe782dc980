package com.cisco.util;

import EDU.oswego.cs.dl.util.concurrent.Channel;

/**
 * QueuedExecutor whose execute and attempt methods keep retrying when
 * interrupted, and restore the interrupt status of the calling thread
 * afterwards.
**/

public class QueuedExecutor extends EDU.oswego.cs.dl.util.concurrent.QueuedExecutor
{

  /**
   * Create a QueuedExecutor using the given channel.
   * @param queue              The channel used to hold execute requests
  **/
  public QueuedExecutor(Channel queue) {
    super(queue);
  }

  /**
   * Create a QueuedExecutor using the default channel.
  **/

  public QueuedExecutor() {
    super();
  }

  /**
   * This retries until the command is queued. Any interrupt seen is restored in finally, not lost.
   */
  public void execute(Runnable command) {
    boolean interrupted = false;
    try {
      for (;;) {
        try {
          super.execute(command);
          return;
        }
        catch (InterruptedException e) { 
          interrupted = true;
        }
      }
    }
    finally {
      if (interrupted) {
        Thread.currentThread().interrupt();
      }
    }
  }

  public boolean attempt(Runnable command, long timeout) {
    // The deadline is fixed at the start, so each retry waits only for the remaining time. With a
    // 500 ms timeout and an interrupt after 200 ms, the retry gets about 300 ms.
    long end = System.currentTimeMillis() + timeout;
    boolean interrupted = false;
    try {
      for (;;) {
        try {
          // As super.execute does, but offering to the queue for at most the remaining time.
          restart();
          return queue_.offer(command, timeout);
        }
        catch (InterruptedException e) { 
          interrupted = true;
          timeout = end - System.currentTimeMillis();
          // Once the deadline has passed, this returns false without queuing. A remaining time of
          // exactly zero still retries once.
          if (timeout < 0) {
            return false;
          }
        }
      }
    }
    finally {
      if (interrupted) {
        Thread.currentThread().interrupt();
      }
    }
  }

}
