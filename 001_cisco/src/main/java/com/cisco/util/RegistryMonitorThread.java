/*
 * Watches a registry key for changes in a daemon loop and reports each one to a RegistryProperties
 * through setChanged. The properties are reached only through a WeakReference, re-read under the
 * lock on each cycle, and the strong local is dropped before blocking in notifyChange. The loop
 * ends when the referent is gone or kill has cleared ref. pause and monitor flip a flag that run
 * checks before each wait, and a RegistryException reports setMonitoringFailure and ends the
 * thread.
 */
package com.cisco.util;

import com.ice.jni.registry.RegistryException;
import com.ice.jni.registry.RegistryKey;

import java.lang.ref.WeakReference;

final class RegistryMonitorThread extends Thread {
    /**
     * Shared across all instances and used only to number thread names.
     */
    private static int count = 0;
    private boolean monitor = true;
    private WeakReference ref = null;
    private final boolean watchKeys;

    public RegistryMonitorThread(RegistryProperties properties, boolean watchKeys) {
        // For example, the first thread made with watchKeys true is named "Registry-Monitor-Tree-"
        // plus the key and "-0".
        super("Registry-Monitor-" +
                (watchKeys ? "Tree-" : "Key-") +
                properties.getKey() + "-" + count++);

        ref = new WeakReference(properties);

        this.watchKeys = watchKeys;

        // Threads that delay notifications run one priority step lower than those that do not.
        if(properties.delayNotify) {
            setPriority(NORM_PRIORITY - 2);
        } else {
            setPriority(NORM_PRIORITY - 1);
        }

        setDaemon(true);

        // Blocks the constructor until run() has fetched the properties and called notify(). The
        // thread starts under the lock, so its notify() cannot come before this wait().
        synchronized(this) {
            start();
            try { wait(); } catch (Exception _x) {}
        }
    }

    public synchronized void monitor() {
        // The notify wakes run if it is parked in waitForMonitoring.
        if(!monitor) {
            monitor = true;
            notify();
        }
    }

    public synchronized void pause() {
        if(monitor) {
            monitor = false;
            notify();
        }
    }

    public synchronized void kill() {
        // Clearing ref both ends the run loop and marks the thread as killed, so a second call
        // does nothing.
        if(ref != null) {
            ref = null;
            notify();

            // wait for 5 seconds then kill it.
            if(isAlive()) {
                // join waits on this same Thread object, which releases this monitor, so run can
                // still enter its synchronized blocks and return.
                try { join(5000L); } catch (InterruptedException _x) {}

                if(isAlive()) {
                    // Used if run is still inside notifyChange or a delay after five seconds; the
                    // ThreadDeath it raises is rethrown by run.
                    stop();
                }
            }
        }
    }

    private synchronized void waitForMonitoring() {
        // A kill also ends the wait, so a paused thread can still exit.
        while(!monitor && ref != null) {
            try { wait(); } catch (Exception _x) {}
        }
    }

    public void run()
    {
        for(;;)
        {
            RegistryProperties props = null;

            try {
                synchronized (this)
                {
                    waitForMonitoring();

                    if (ref != null)
                    {
                        props = (RegistryProperties) ref.get();
                    }
                    // On the first pass this releases the constructor's wait.
                    notify();
                }

                if (props == null)
                {
                    return;
                }

                final RegistryKey key = props.key;
                // The local is cleared so that nothing in this thread holds the properties
                // strongly while it blocks.
                props = null;

                // wait for a change of names or values
                key.notifyChange(watchKeys, 5);

                // The properties may have been collected or killed while blocked, in which case
                // the thread returns.
                synchronized (this)
                {
                    if (ref != null)
                    {
                        props = (RegistryProperties) ref.get();
                    }
                }

                if (props != null)
                {
                    if(props.delayNotify)
                    {
                        try
                        {
                            // Random delay of 3000 to 6000 ms: 3000 times a factor in [1, 2), then
                            // rounded.
                            long delay = Math.round(3000d * (1 + Math.random()));
                            sleep(delay);
                        }
                        catch (InterruptedException _x)
                        {
                        }
                    }
                    props.setChanged(watchKeys);
                    props = null;
                }
                else
                {
                    return;
                }
            }
            catch (RegistryException _x)
            {
                // ref is nulled so that a later kill() skips joining, and the failure is reported
                // at most once.
                synchronized (this)
                {
                    if (ref != null)
                    {
                        props = (RegistryProperties) ref.get();
                    }
                    ref = null;
                }

                if (props == null)
                {
                    return;
                }

                props.setMonitoringFailure();

                return;
            }
            catch (ThreadDeath t)
            {
                // ThreadDeath, StackOverflowError and OutOfMemoryError end the thread; any other
                // Throwable is ignored and the loop repeats.
                throw t;
            }
            catch (StackOverflowError _x) {
                throw _x;
            } catch (OutOfMemoryError t) {
                throw t;
            } catch (Throwable t)
            {
                //swallowing the exception and making the thread resilient.
                //catch throwable so as to catch any spurious errors.
            }
        }
    }
}
