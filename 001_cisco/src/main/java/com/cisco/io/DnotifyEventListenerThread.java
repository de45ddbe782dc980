package com.cisco.io;

import java.util.HashMap;
import java.util.Map;

/**
 * Daemon thread that blocks in native code for directory-change events. For each event it wakes
 * every thread waiting on the lock object of the changed descriptor.
 */
final class DnotifyEventListenerThread extends Thread {

    private static boolean nativeMonitoringFailed = false;
    private Map<String, Integer> pathToFdMap = new HashMap<String, Integer>(10);
    private Map<Integer, Object> fdLockMap = new HashMap<Integer, Object>(10);

    static {
        try {
            System.loadLibrary("CiscoUtil");
        } catch (UnsatisfiedLinkError e) {
            nativeMonitoringFailed = true;
        }
    }

    public DnotifyEventListenerThread() {
        super();
        setName("DnotifyEventListenerThread");
        setDaemon(true);
    }
    
    public void init() {
        init0();
        start();
    }

    /**
     * Blocks the caller until the next change event for dirPath. It returns at once if the native
     * monitor cannot be added, and an interrupt also ends the wait silently. Each path is
     * registered with native code once and keeps one descriptor and one lock object.
     */
    public void waitForNotification(String dirPath) {

        Object fdLock = null;

        synchronized (this) {
            // Optimization - we don't want to put things into
            // native if these have previously been added.
            Integer fd = pathToFdMap.get(dirPath);
            if (fd == null) {
                //We have got a new path to lock on. Add more data to
                //our caches
                int fd0 = addMonitor0(dirPath);
                if (fd0 == -1) {
                    //The native monitor could not be added
                    return;
                }
                fd = new Integer(fd0);
                pathToFdMap.put(dirPath, fd);
                fdLockMap.put(fd, new Object());
            }
            fdLock = fdLockMap.get(fd);
        }

        if (fdLock != null) {
            //Must be outside of "this" block to avoid deadlock situations
            try {

                // Lock on the fdLock. This thread will be notified by
                // the daemon thread when there's a dir change for this
                // fd

                synchronized (fdLock) {
                    fdLock.wait(); //wait for the dir change event
                }

            } catch (InterruptedException ie) {
                //Swallow up the exception
            }
        }
    }

    public void run() {

        //This thread keeps blocking in native code until a change
        //event arrives. It then starts a thread that looks up the
        //lock object for the fd of the last event and wakes up all
        //threads waiting on it.

        while (true) {

            //Cannot use a timeout here. Need to get woken up
            //when a dir change occurs.
            nextEvent0();
            final int eventFd = getLastEventFd0();

            //Has to run in separate thread to not block the
            //daemon thread that lets us monitor further file
            //system activity.
            new Thread() {
                public void run() {

                    int fd = eventFd;

                    Object waitObj = null;

                    synchronized (DnotifyEventListenerThread.this) {
                        waitObj = fdLockMap.get(fd);
                    }

                    if (waitObj != null) {
                        //notify all threads waiting for dir change
                        synchronized (waitObj) {
                            waitObj.notifyAll();
                        }
                    }
                }
                
            }.start();
        }
    }

    /**
     * True only if the library loaded and the native check returns true. A link failure here also
     * sets the flag for later calls.
     */
    public static boolean supportsMonitoring() {
        boolean nativeMonitoringSupported = true;
        try {
            nativeMonitoringSupported = supportsMonitoring0();
        } catch (UnsatisfiedLinkError e) {
            nativeMonitoringFailed = true;
        }
        if (nativeMonitoringSupported && !nativeMonitoringFailed) {
            return true;
        } else {
            return false;
        }
    }

    public static native boolean supportsMonitoring0();

    private native int init0();
    private native int addMonitor0(String dirPath);
    private native int nextEvent0();
    private native int getLastEventFd0();
}
