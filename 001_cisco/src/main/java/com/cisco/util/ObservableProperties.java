package com.cisco.util;

import java.util.HashSet;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A Properties object that notifies PropertiesObservers when a
 * change occurs.
 */
public class ObservableProperties extends Properties
{
    /** The set of PropertiesObservers to notify when a change occurs */
    private transient HashSet observers = null;
    
    /**
     * One pool serves every instance.
     */
    private static ThreadPoolExecutor notifThreadPool = null;
    
    /** Has there been a change in the propeties */
    private transient boolean changed = false;
    
    /** are we monitoring (able to notify)? */
    private transient boolean monitoring = true;
    
    static
    {
        // Tasks queue behind the single core thread until 10 are waiting; only then are more
        // threads started, up to 10, and extra threads idle out after 300 seconds.
        notifThreadPool = new ThreadPoolExecutor(1 , 10, 300, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(10),
                    new ThreadFactory()
                    {
                        final AtomicInteger threadNumber = new AtomicInteger(1);                       
                        
                        public Thread newThread(Runnable r)
                        {
                            Thread t = new Thread(r, "PropertyNotification-Pool-Thread-" + 
                                threadNumber.getAndIncrement());
                            
                            // Daemon threads, so pending notifications do not keep the JVM from
                            // exiting.
                            t.setDaemon(true);
                            
                            return t;
                        }
                    }
            );
    }

    /**
     * Create an empty property doc.
     */
    public ObservableProperties() {}

    /**
     * Creates an empty property doc with the specified defaults.
     *
     * @param defaults The defaults to set for these properties.
     */
    public ObservableProperties(java.util.Properties defaults)
    {
        super(defaults);
    }

    /**
     * Set the version of the underlying properties instance if it differs
     * from the current version, and mark the properties as changed.
     *
     * @param version the new version for these Properties
     */
    public synchronized void setVersion(int version)
    {
        // Setting the same version is a no-op and notifies no one.
        if (version != getVersion())
        {
            super.setVersion(version);
            setChanged();
        }
    }

    /**
     * This is the old way to put a property in a Properties object.
     * It only accepts String objects for both property names and
     * property values.
     *
     * @param key the property name
     * @param value the property value
     * @return the property if it was present
     */
    public synchronized Object setProperty(String key, String value)
    {
        // Routed through put(), so setProperty also triggers change notification.
        return (put(key, value));
    }

    protected String getPropertiesName()
    {
        return getClass().getName() + "@" + Integer.toHexString(hashCode());
    }

    /**
     * Map a property set request to this property set.
     *
     * @param key the property to set
     * @param value the property value
     * @return the value that was replaced or null
     */
    public synchronized Object put(Object key, Object value)
    {
        Object old = super.put(key, value);

        // Replacing a value with an equal one is not a change; value is dereferenced here, so a
        // null value throws NullPointerException if super.put accepted it.
        if (!value.equals(old))
        {
            setChanged();
        }

        return (old);
    }

    /**
     * Remove a property.
     *
     * @param key the property to remove
     * @return the value of the property to remove
     */
    public synchronized Object remove(Object key)
    {
        Object old = super.remove(key);

        // A null result means nothing was removed, so no notification.
        if (old != null)
        {
            setChanged();
        }

        return (old);
    }

    /**
     * Remove all properties from this property set.
     */
    public synchronized void clear()
    {
        // Clearing an already empty set notifies no one.
        if (!isEmpty())
        {
            super.clear();
            setChanged();
        }
    }
    
    public synchronized void addObserver(PropertiesObserver observer) throws 
        MonitoringNotSupportedException
    {
        // A null observer is ignored, even after monitoring has failed.
        if (observer != null)
        {
            // Once monitoring has failed, no observer can be added.
            if (!monitoring)
            {
                throw new MonitoringNotSupportedException();
            }
            
            if (observers == null)
            {
                observers = new HashSet();
            }

            observers.add(observer);
        }
    }
    
    public synchronized void removeObserver(PropertiesObserver observer)
    {
        if (observer != null && observers != null)
        {
            observers.remove(observer);
        }
    }
    
    public synchronized void clearObservers()
    {
        if (observers != null)
        {
            observers.clear();
        }
    }  
    
    /**
     * @param failure signals whether the observers should be notified 
     * regardless of changed status of the collection 
     * @return Returns the HashSet of observers
     */
    protected synchronized HashSet getObservers(boolean failure)
    {
        // Nothing to report when neither a change nor a failure is pending.
        if (!failure && !changed)
        {
            return null;
        }
        
        HashSet set = null;
        
        if (observers != null && !observers.isEmpty())
        {
            // A copy is returned so observers can be walked outside this lock while others are
            // added or removed.
            set = (HashSet) observers.clone();
            if (failure)
            {
                // On failure every observer is handed over once and then dropped, since monitoring
                // is over.
                observers.clear();
                observers = null;
            }
        }
       
        // The changed flag is consumed by this call even when there are no observers to return.
        changed = false;
        
        return set;
    }
    
    /**
     * @return Returns a boolean indicating whether this properties set has
     * observers
     */
    public synchronized boolean hasObservers()
    {
        return observers != null && !observers.isEmpty();
    }
    
    protected synchronized void setChanged()
    {
        // Changes made while nobody is observing are not recorded, so hasChanged() stays false for
        // them.
        if (hasObservers())
        {
            changed = true;
            
            notifyListeners();
        }
    }

    /**
     * Not synchronized itself; setChanged and setMonitoringFailure call it while holding this
     * object's lock.
     */
    public void notifyListeners()
    {
        try
        {
            // Each change queues its own task; when threads and queue are full, execute throws
            // RejectedExecutionException, which is swallowed and that notification is lost.
            notifThreadPool.execute(new PropertiesNotificationTask(this));
        }
        catch(Exception ex){}
    }
    
    /**
     * @return a boolean indicating whether these properties have changed
     */
    public boolean hasChanged()
    {
        return changed;
    }    
    
    protected synchronized void setMonitoringFailure()
    {
        if (monitoring)
        {
            // Monitoring can only switch off, and only the first failure notifies.
            monitoring = false;
            
            if (hasObservers())
            {
                notifyListeners();
            }
        }
    }
    
    public boolean supportsMonitoring()
    {
        return monitoring;
    }

    /**
     * Clear the observers and destroy the Properties.
     */
    public void destroy()
    {
        // Observers are cleared first; if super.destroy() changes entries through this class's
        // methods, setChanged() then finds no observers and queues nothing.
        clearObservers();
        
        super.destroy();
    }
}
