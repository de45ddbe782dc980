/*
 * Runs on the notification pool under the monitor's lock. It takes the observers to tell and calls
 * update(null) on each, or failure(null) if monitoring has failed. It then takes a new snapshot
 * and clears the changed flag so later events are detected again.
 */
package com.cisco.io;

import java.util.HashSet;
import java.util.Iterator;

/**
 * FileNotificationTask
 */
final class FileNotificationTask implements Runnable {

    private final FileMonitor mon;

    public FileNotificationTask(FileMonitor mon) {
        this.mon = mon;
    }

    public void run() {
        synchronized (mon) {
            boolean failure = !mon.supportsMonitoring();
            HashSet obs = mon.getObservers(failure);
            if (obs != null) {
                Iterator i = obs.iterator();
                while (i.hasNext()) {
                    try {
                        if (failure) {
                            ((FileObserver)i.next()).failure(null);
                        } else {
                            ((FileObserver)i.next()).update(null);
                        }
                    } catch (ThreadDeath t) {
                        // Only these three errors escape. Any other exception from one observer
                        // does not stop the rest from being notified.
                        throw t;
                    } catch (OutOfMemoryError t) {
                        throw t;
                    } catch (StackOverflowError t) {
                        throw t;
                    } catch (Throwable e) {
                        // ignore
                    }
                }
            }
            // The snapshot is retaken after the callbacks, so changes made during them become the
            // new baseline.
            mon.reset();
            mon.clearChanged();
        }
    }
}
