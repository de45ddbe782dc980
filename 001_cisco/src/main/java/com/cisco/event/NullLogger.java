/*
 * Implements every EventLogger hook with an empty body. It can be used wherever a logger is
 * required, and all posting, dispatch and error notifications are discarded.
 */
package com.cisco.event;

class NullLogger implements EventLogger {

  /* Does nothing at all */

  public void postingEvent(Event e) {};
  
  public void postedEvent(Event e) {};
  
  public void dispatchingEvent(Event e, long queue_time) {};

  public void dispatchedEvent(Event e, 
                              EventListener l, 
                              long queue_time, long dispatch_time) {};

  public void dispatchedEvent(Event e, long queue_time, long dispatch_time) {};
  
  public void dispatchError(Event e, EventListener l, Throwable t) {};

  public void dispatchError(ActiveEvent ae, Throwable t){};
  
}
