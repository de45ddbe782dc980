/*
 * Watches one file or directory and notifies registered FileObserver objects when it appears,
 * disappears or changes. Each monitor is a daemon thread, created once per absolute path through
 * getMonitor and kept in a shared cache. Native notifications come per directory, so the thread
 * waits through the shared DnotifyEventListenerThread on the nearest existing directory: the path
 * itself if it is a directory, otherwise its closest existing ancestor. On each event it compares
 * existence, modification time and length against a snapshot taken by reset. A change submits a
 * FileNotificationTask to a shared pool. The thread idles until the first observer is added, and
 * removing the last observer sends it back to idling.
 */
package com.cisco.io;

import com.cisco.util.MonitoringNotSupportedException;
import com.cisco.util.WeakHashMap;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * FileMonitor
 */
class FileMonitor extends Thread {

    /**
     * Shared by getMonitor and findMonitor, keyed by absolute File. Both methods are static
     * synchronized, so access is guarded by the class lock.
     */
    private static final Map cache = new WeakHashMap();

    private HashSet observers = null;
    private boolean changed = false;
    private boolean monitoringSupported = true;
    private boolean monitor = false;
    private boolean exit = false;

    /**
     * Snapshot written by reset and compared against fresh values in hasChanged.
     */
    private boolean existed;
    private long lastModified;
    private long lastLength;
    java.io.File file;
    /**
     * The directory actually waited on. It differs from file unless file is an existing directory.
     */
    private java.io.File monitoredFile;

    private static ThreadPoolExecutor notifThreadPool = null;
    private static final DnotifyEventListenerThread dnotifyThread = new DnotifyEventListenerThread();
                                                                                                
    static {
       try {
           // If the native library failed to load, init0 throws here. The error is swallowed and
           // the listener thread is never started, and supportsMonitoring then reports false, so
           // addObserver throws.
           dnotifyThread.init();
       } catch (java.lang.UnsatisfiedLinkError e) {
           //Native library not available; no monitoring will occur.
       }
       // The pool keeps 1 core thread and grows to 10. Extra threads exit after 300 seconds idle.
       // With 10 busy threads and 10 queued tasks, execute rejects further tasks, which
       // notifyListeners handles.
       notifThreadPool = new ThreadPoolExecutor(
           1,                                     //corePoolSize
           10,                                    //maximumPoolSize,
           300,                                   //keepAliveTime,
           TimeUnit.SECONDS,                      // keepAliveTimeUnit
           new ArrayBlockingQueue<Runnable>(10),  // workQueue
           new ThreadFactory() {                    
               final AtomicInteger threadNumber = new AtomicInteger(1);             
               // Threads are named FileNotification-Pool-Thread-1, -2 and so on, and are daemons
               // so they do not keep the JVM alive.
               public Thread newThread(Runnable r) {
                 Thread t =  new Thread(r, "FileNotification-Pool-Thread-" +
                     threadNumber.getAndIncrement());
                 t.setDaemon(true);
                 return t;
               }
           }                                      // threadFactory    
       );    
    }
    
    public static synchronized FileMonitor getMonitor(java.io.File file) {
        // Converting to absolute first lets a relative and an absolute spelling of the same path
        // share one monitor. The class lock prevents two monitors being created for one path.
        file = file.getAbsoluteFile();
        FileMonitor m = findMonitor(file);
        if (m == null) {
            m = new FileMonitor(file);
            cache.put(file, m);
        }
        return m;
    }

    public static synchronized FileMonitor findMonitor(java.io.File file) {
        // Expects an absolute File. A relative path will not match the keys stored by getMonitor.
        return (FileMonitor)cache.get(file);
    }

    private FileMonitor(java.io.File file) {
        super();
        this.file = file;
        this.monitoredFile = file;
        monitoringSupported = DnotifyEventListenerThread.supportsMonitoring();
        // Walks up to the nearest existing directory. Example: if /tmp/x/a.txt is a file, /tmp/x
        // is watched; if /tmp/x is also missing, /tmp is watched. If no ancestor qualifies, it
        // falls back to the file itself.
        while (monitoredFile != null &&
               (!monitoredFile.exists() || monitoredFile.isFile())) {
            monitoredFile = monitoredFile.getParentFile();
        }
        if (monitoredFile == null) {
            monitoredFile = file;
        }
        setName("File-Monitor-" + file.getPath());
        setDaemon(true);
        // The snapshot is taken before the thread starts, so the first comparison has a baseline.
        reset();
        start();
    }

    private class ResetAction implements PrivilegedAction {
        public Object run() {
            existed = file.exists();
            lastModified = file.lastModified();
            lastLength = file.length();
            return null;
        }
    }

    void reset() {
        // The exists, lastModified and length checks run under doPrivileged, so they are checked
        // against this code's permissions rather than the caller's.
        AccessController.doPrivileged(new ResetAction());
    }

    protected synchronized void startMonitoring() {
        if (!monitor) {
            monitor = true;
            // Wakes the thread blocked in waitForMonitoring.
            notify();
        }
    }

    protected synchronized void pauseMonitoring() {
        if (monitor) {
            monitor = false;
            // Breaks the thread out of its wait in waitForNotification, which swallows the
            // InterruptedException. run then sees monitor is false and loops back to
            // waitForMonitoring.
            interrupt();
        }
    }

    public synchronized void addObserver(FileObserver observer)
        throws MonitoringNotSupportedException {
        // A null observer is ignored. Adding the same observer twice has no effect because
        // observers is a set.
        if (observer != null) {
            if (!monitoringSupported) {
                throw new MonitoringNotSupportedException();
            }
            if (observers == null) {
                observers = new HashSet();
            }
            observers.add(observer);
            startMonitoring();
        }
    }

    public synchronized void removeObserver(FileObserver observer) {
        if (observer != null && observers != null) {
            observers.remove(observer);
            if (observers.isEmpty()) {
                pauseMonitoring();
            }
        }
    }

    public synchronized void clearObservers() {
        if (observers != null) {
            observers.clear();
            pauseMonitoring();
        }
    }

    /**
     * Returns null when there is neither a change nor a failure, so the task notifies nobody.
     * Otherwise it returns a copy of the set. On failure the live set is dropped, so each observer
     * is told of the failure once.
     */
    protected synchronized HashSet getObservers(boolean failure) {
        if (!failure && !changed) {
            return null;
        }
        HashSet set = null;
        if (observers != null && !observers.isEmpty()) {
            set = (HashSet)observers.clone();
            if (failure) {
                observers.clear();
                observers = null;
            }
        }
        return set;
    }

    public synchronized boolean hasObservers() {
        return observers != null && !observers.isEmpty();
    }

    synchronized void clearChanged() {
        changed = false;
    }

    protected synchronized void setChanged() {
        // Marks the change and submits a task only if someone is listening. The task blocks on
        // this monitor's lock until the caller releases it.
        if (hasObservers()) {
            changed = true;
            notifyListeners();
        }
    }

    public boolean hasChanged() {
        // While a notification is pending, changed stays true, so the snapshot comparison is
        // skipped until the task calls clearChanged. Example: a file absent at the last reset and
        // present now counts as a change, as does a deletion. Equal modification time and length
        // count as no change.
        if (!changed) {
            boolean changed = false;
            synchronized(this) {
                boolean existed = this.existed;
                long lastModified = this.lastModified;
                long lastLength = this.lastLength;
                reset();
                if (this.existed) {
                    // Notify about the change if the file/directory exists
                    if (!existed) {
                        setChanged();
                    } else if (this.lastModified != lastModified) {
                        setChanged();
                    } else if (this.lastLength != lastLength) {
                        setChanged();
                    }
                } else if (existed) {
                    setChanged();
                }
            }
        }
        return this.changed;
    }

    protected synchronized void setMonitoringFailure() {
        // Marks monitoring unsupported before notifying. The task therefore calls failure on each
        // observer, and later addObserver calls throw.
        monitoringSupported = false;
        setChanged();
    }

    public boolean supportsMonitoring() {
        return monitoringSupported;
    }

    public void kill() {
        synchronized(this) {
            clearObservers();
            exit = true;
        }
        // exit is set under the lock, but the interrupt comes after the lock is released. It wakes
        // the thread from either wait() or the native wait.
        interrupt();
    }

    private synchronized void waitForMonitoring() {
        // Loops because wait can return early or be interrupted, and those exceptions are ignored.
        // It returns when monitoring is requested or when exit is set.
        while (!exit) {
            if (monitor) {
                return;      // stop waiting now
            } else {
                try {
                    wait();  // wait for directive to monitor
                } catch (Exception e) {
                    // ignore
                }
            }// else
        }// while
    }

    public void notifyListeners() {
        try {
            // On rejection the changed flag is cleared, so the next event can detect changes
            // again.
            notifThreadPool.execute(new FileNotificationTask(this));
        } catch (Exception e) {
            //RejectedExecutionException
            clearChanged();
        }
    }

    public void run() {
        while (!exit) {
            waitForMonitoring();
            synchronized (this) {
                if (exit) {
                    return;
                }
            }

            try {
                // Blocks until the native listener reports an event on this directory, or until
                // this thread is interrupted.
                dnotifyThread.waitForNotification(monitoredFile.getPath());
                synchronized(this) {
                    if (exit) {
                        return;
                    }
                    if (!monitor) {
                        continue;
                    }
                }
                // This is an identity comparison. It holds only while the monitor waits on the
                // path itself, an existing directory, and then any event counts as a change.
                if (file == monitoredFile && file.isDirectory()) {

                    // If a directory we are monitoring is changed (i.e, file added removed) we will
                    // currently set changed each time a notification is generated (e.g., a file in the
                    // directory was accessed, read, etc.)
                    setChanged();
                } else {
                    synchronized(this) {
                        // The nearest existing directory is recomputed on every event, since the
                        // target or its parents may have been created or deleted. For example,
                        // once a missing file's directory appears, later waits use that directory.
                        monitoredFile = file;
                        while (monitoredFile != null &&
                               (!monitoredFile.exists() || monitoredFile.isFile())) {
                            monitoredFile = monitoredFile.getParentFile();
                        }
                    }

                    // hasChanged calls setChanged itself when the snapshot differs, so its return
                    // value is not needed here.
                    if (hasChanged()) {
                        // file/subdir created or deleted...
                    }
                }
            } catch (ThreadDeath t) {
                // Fatal errors propagate. Anything else is ignored so one bad event does not end
                // the monitoring loop.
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
}
