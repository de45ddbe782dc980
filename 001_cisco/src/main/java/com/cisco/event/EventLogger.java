/*
 * Declares hooks for an event's posting, its dispatch with long queue and dispatch times, per
 * listener or overall, and errors from a listener or an active event.
 */
package com.cisco.event;

public interface EventLogger {

  void postingEvent(Event e);
  
  void postedEvent(Event e);
  
  void dispatchingEvent(Event e, long queue_time);

  void dispatchedEvent(Event e, 
                       EventListener l, 
                       long queue_time, long dispatch_time);

  void dispatchedEvent(Event e, long queue_time, long dispatch_time);
  
  void dispatchError(Event e, EventListener l, Throwable t);

  void dispatchError(ActiveEvent ae, Throwable t);
  

}
