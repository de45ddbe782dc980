/*
 * Extends File so that successful changes made through it (create, delete, mkdir, rename,
 * setLastModified) mark the file's FileMonitor as changed, and lets callers register FileObservers
 * for the path. Each instance registers one listener with the monitor while it has at least one
 * observer. When that listener is called, it copies the observer set under the instance lock and
 * calls each observer outside that lock. A failure delivers one last notice and then drops all
 * observers. The monitor, listener and observer set are transient.
 */
package com.cisco.io;

import com.cisco.util.MonitoringNotSupportedException;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Iterator;

/**
 * <code>ObservableFile</code> provides a wrapper around
 * {@link java.io.File} that allows the user to listen to a file for changes.
 *
 */
public
class ObservableFile extends File {

    //
    // member variables
    //
    private transient HashSet observers = null;
    /**
     * The single listener this instance registers with its monitor; it forwards each event to the
     * current observers.
     */
    private transient FileObserver observer = newListener();

    private FileObserver newListener() {
        return new FileObserver() {
        public void update(ObservableFile file) {
            notify(false);
        }
        public void failure(ObservableFile file) {
            notify(true);
        }
        private void notify(boolean failure) {
            // Works on a copy so observers run without the lock held and may add or remove
            // observers meanwhile; on failure the live set is also dropped.
            HashSet obs = ObservableFile.this.getObservers(failure);
            if (obs != null) {
                Iterator i = obs.iterator();
                while (i.hasNext()) {
                    try {
                        if (failure) {
                            ((FileObserver) i.next()).
                                failure(ObservableFile.this);
                        } else {
                            ((FileObserver) i.next()).
                                update(ObservableFile.this);
                        }
                    } catch (ThreadDeath t) {
                        // Errors the JVM cannot recover from are rethrown; any other throwable
                        // from one observer is swallowed so the remaining observers are still
                        // notified.
                        throw t;
                    } catch (OutOfMemoryError t) {
                        throw t;
                    } catch (StackOverflowError t) {
                        throw t;
                    } catch (Throwable e) {
                        // consume remaining Exceptions
                    }
                }
            }
        }
   };
    }

    private transient FileMonitor monitor;

    //
    // constructors
    //
    public ObservableFile(File file) {
        // Copies only the path; wrapping another ObservableFile shares its monitor instead of
        // looking one up.
        super(file.getPath());
        if (file instanceof ObservableFile) {
            monitor = ((ObservableFile) file).monitor;
        } else {
            monitor = FileMonitor.getMonitor(file);
        }
    }
    public ObservableFile(String pathname) {
        super(pathname);
        monitor = FileMonitor.getMonitor(this);
    }
    public ObservableFile(String parent, String child) {
        super(parent, child);
        monitor = FileMonitor.getMonitor(this);
    }
    public ObservableFile(File parent, String child) {
        super(parent, child);
        monitor = FileMonitor.getMonitor(this);
    }

    //
    // public methods
    //

    public boolean createNewFile() throws IOException {
        boolean created = super.createNewFile();
        // The change is marked only when the operation succeeded, so failed calls notify no one.
        if (created) {
            monitor.setChanged();
        }
        return created;
    }

    public boolean delete() {
        boolean deleted = super.delete();
        if (deleted) {
            monitor.setChanged();
        }
        return deleted;
    }

    public boolean mkdir() {
        boolean created = super.mkdir();
        if (created) {
            monitor.setChanged();
        }
        return created;
    }

    public boolean renameTo(File dest) {
        boolean renamed = super.renameTo(dest);
        if (renamed) {
            // notify old file
            monitor.setChanged();
            // notify new file
            if (dest instanceof ObservableFile) {
                ((ObservableFile) dest).monitor.setChanged();
            } else {
                // A null result means dest has no monitor, and then nothing is marked for it.
                FileMonitor m = FileMonitor.findMonitor(dest);
                if (m != null) {
                    m.setChanged();
                }
            }
        }
        return renamed;
    }

    public boolean setLastModified(long time) {
        boolean changed = super.setLastModified(time);
        if (changed) {
            monitor.setChanged();
        }
        return changed;
    }

    public synchronized void addObserver(FileObserver observer)
        throws MonitoringNotSupportedException {
        SecurityManager security = System.getSecurityManager();
        if (security != null) {
            // With a security manager present, observing needs read permission on the path;
            // otherwise checkRead throws SecurityException.
            security.checkRead(getPath());
        }
        if (observer != null) {
            if (this.observers == null) {
                this.observers = new HashSet();
            }
            // Registers the listener only when going from no observers to one; adding the same
            // observer again leaves the set unchanged.
            if (this.observers.isEmpty()) {
                this.monitor.addObserver(this.observer);
            }
            this.observers.add(observer);
        }
    }

    public synchronized void removeObserver(FileObserver observer) {
        if ((observer != null) && (this.observers != null)) {
            this.observers.remove(observer);
            if (this.observers.isEmpty()) {
                this.monitor.removeObserver(this.observer);
            }
        }
    }

    public synchronized void clearObservers() {
        if ((this.observers != null) && (!this.observers.isEmpty())) {
            this.observers.clear();
            this.monitor.removeObserver(this.observer);
        }
    }

    private synchronized HashSet getObservers(boolean failure) {
        HashSet ret = null;
        if ((this.observers != null) && (!this.observers.isEmpty())) {
            ret = (HashSet) this.observers.clone();
            if (failure) {
                // no more success possible
                this.observers.clear();
                // With the field null, a later addObserver starts a fresh set and registers the
                // listener again.
                this.observers = null;
            }
        }
        return ret;
    }

    public synchronized boolean hasObservers() {
        return ((this.observers != null) && (!this.observers.isEmpty()));
    }

    public boolean hasChanged() {
        return this.monitor.hasChanged();
    }

    public boolean supportsMonitoring() {
        return this.monitor.supportsMonitoring();
    }

    //
    // private methods used by object serialization
    //
    private synchronized void writeObject(ObjectOutputStream s)
        throws IOException {
        s.defaultWriteObject();
    }

    private synchronized void readObject(ObjectInputStream s)
        throws IOException, ClassNotFoundException {
        s.defaultReadObject();
        // Transient fields come back null after default deserialization, so the monitor and
        // listener are rebuilt; observers stay null until one is added.
        this.monitor = FileMonitor.getMonitor(this);
        this.observer = newListener();
    }

    //
    // stops the monitor of this file
    //
    public void destroy() {
        if (this.monitor != null) {
            // An ObservableFile built from this one shares this monitor, so killing it affects
            // that instance too.
            this.monitor.kill();
        }
    }

}
