package com.cisco.event;

import java.lang.reflect.InvocationTargetException;
import java.util.Date;

/**
 * Posts, schedules and dispatches events to listeners registered by event class and, optionally,
 * by source. The remove methods return true when something was removed.
 */
public interface EventQueue {
  
  EventLogger getLogger();

  void setLogger(EventLogger l);

  int size();
  
  boolean isDispatchThread();

  void addEventListener(EventListener l, Class event);

  void addEventListener(EventListener l, Class event, Object source); 
  
  boolean removeEventListener(EventListener l);

  boolean removeEventListener(EventListener l, Class event);

  boolean removeEventListener(EventListener l, Class event, Object source);
  
  boolean removeAllEventListeners(Class event, Object source);

  boolean removeAllEventListeners(Object source); 
  
  void postEvent(Event e);

  /**
   * deley is a relative wait, where the Date overload takes an absolute time.
   */
  void scheduleEvent(Event e, long deley);

  void scheduleEvent(Event e, Date time);

  void invokeLater(Runnable run);
  
  /**
   * Blocks until run has finished on a dispatch thread.
   */
  void invokeAndWait(Runnable run) 
         throws InterruptedException, InvocationTargetException;
  /**
   * Clean up the event queue and its threads. Clients ought to call this method before they 
   * are done with the object.
   *
   */
  void destroy();
}
