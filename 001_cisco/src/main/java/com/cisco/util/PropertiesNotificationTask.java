/*
 * Runnable that, while holding the lock of an ObservableProperties, calls update on each observer
 * or, when the properties report no monitoring support, calls failure on the observer set fetched
 * for that case.
 */
package com.cisco.util;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Used by ObservableProperties to notify user of changes to properties file.
 */
final class PropertiesNotificationTask implements Runnable {

  private final ObservableProperties props;

  public PropertiesNotificationTask(ObservableProperties properties) {
    props = properties;
  }

  public void run() {
    synchronized (props) {
      boolean failure = !props.supportsMonitoring();
      HashSet obs = props.getObservers(failure);
      if (obs != null) {
        Iterator i = obs.iterator();
        while (i.hasNext()) {
          try {
	    if (failure) {
	      ((PropertiesObserver)i.next()).failure(props);
	    }
	    else {
	      ((PropertiesObserver)i.next()).update(props);
	    }
          }
          catch (ThreadDeath t) {
	    // Only these three errors escape; any other throwable from an observer is dropped so the
	    // remaining observers are still notified.
	    throw t;
          }
          catch (OutOfMemoryError t) {
	    throw t;
          }
          catch (StackOverflowError t) {
	    throw t;
          }
          catch (Throwable e) {
	    // ignore observer errors (user code)
          }
        }
      }
    }
  }

}
