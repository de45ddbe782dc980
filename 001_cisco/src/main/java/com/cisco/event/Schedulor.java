package com.cisco.event;

import EDU.oswego.cs.dl.util.concurrent.ClockDaemon;

/**
 * Provide access to the Task that are being held by scheduler. 
 * Only used internally and factored out for code clarity. 
 */
class Schedulor extends ClockDaemon {

  /**
   * The number of tasks held by the scheduler.
   * @return the number of tasks held by the scheduler.
   */
  public int size() {
    // Reads the inherited heap_ directly, so the count covers tasks held at the moment of the
    // call.
    return heap_.size();
  }
}
