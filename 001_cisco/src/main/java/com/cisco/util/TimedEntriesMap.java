package com.cisco.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * This class represents a hashtable in which the entries
 * in it expire after a certain configurable period of time. This is different
 * from a weakmap where in the entries expire only after it's taken by the 
 * garbage collector.The expiry check interval can be specified at the time this
 * object is created.
 * The Users of this class can also specify an expiryListener. If an expiry
 * listener is specified, then it will be notifed when an entry expires.
 * This entry expiry notification to the listener is done by passing the
 * value portion of the expired entry. 
 * Any entry can be made non-expiring by invoking the get with makeEntryPermanent
 * flag.
 * If a put is done after an entry expires, a fresh timer starts for this entry.
 * 
 */
public class TimedEntriesMap <K, V> 
{
	
	/**
	 * LINKEDHASHMAP keeps the backing map in insertion order; HASHMAP gives no order. Expiry
	 * timing is the same for both.
	 */
	public enum  DataStoreType {HASHMAP, LINKEDHASHMAP };
	/**
	 * Wraps a value stored in the hashtable together with
	 * the expiry time associated with it.
	 *
	 */
	private class ValueWrapper
	{
		private V coredata = null;
		/**
		 * Starts at PERMANENT_TIME (0), so an entry never expires unless the constructor sets a
		 * positive deadline.
		 */
		private long timetoexpire = TimedEntriesMap.PERMANENT_TIME; 
		
		protected ValueWrapper (V data, long timetoliveinmillis)
		{
			coredata = data;
			// A zero or negative time to live leaves the entry permanent. For example, a ttl of
			// 5000 at clock 1000 gives deadline 6000.
			if (timetoliveinmillis > 0)
			{
				timetoexpire = System.currentTimeMillis() + timetoliveinmillis;
			}
		}
	
		protected V getCoreData() 
		{
			return coredata;
		}
		
		/**
		 * Hash and equality use only the wrapped value, not the deadline, so wrappers of equal
		 * values match even with different expiry times.
		 */
		public int hashCode ()
		{
			return (coredata == null) ? 0 : coredata.hashCode();
		}
		
		public boolean equals (Object obj)
		{
			boolean bRet = false;
			if (obj instanceof TimedEntriesMap.ValueWrapper)
			{
				ValueWrapper valWrap = (ValueWrapper) obj;
				bRet = coredata.equals(valWrap.getCoreData());
			}
			return bRet;
		}
		
		public String toString ()
		{
			StringBuffer buff = new StringBuffer();
			buff.append("TimedEntriesMap::ValueWrapper");
			buff.append(" ");
			buff.append(coredata);
			buff.append(" ");
			buff.append("TimeToExpire : ");
			buff.append(" ");
			buff.append(timetoexpire);
			buff.append(" ");
			buff.append(" Current Time : ");
			buff.append(" ");
			buff.append(System.currentTimeMillis());
			buff.append(" ");
			buff.append(" Expired ? :");
			buff.append(isExpired());
			return buff.toString();
		}
		
		/**
		 * Records don't expire once the expiration for this value is set
		 * to <code> PERMANENT_TIME </code>
		 * @return true if the expiry time of this value has been reached
		 */
		protected boolean isExpired() 
		{
			// A deadline of 0 means permanent. Any other deadline counts as reached when the clock
			// equals it: deadline 6000 is expired at 6000.
			return (timetoexpire > TimedEntriesMap.PERMANENT_TIME) && (timetoexpire  <= System.currentTimeMillis()); 
		}
	}
	
	private Map <K, ValueWrapper> datastore = null;
	private Object dataLock = null;
	private Thread expiryChecker = null;
	private static final long DEFAULT_EXPIRY_CHECK_INTERVAL_IN_MILLISEC = 1000;
	private static final long MIN_EXPIRY_CHECK_INTERVAL_IN_MILLISEC = 250;
	//Interval between the successive expiration check (in milliseconds)
	private long expiryCheckInterval = DEFAULT_EXPIRY_CHECK_INTERVAL_IN_MILLISEC;
	//Keep running the expiry checker until this is set to true.
	private volatile boolean expiryCheckerStopped = false;
	/**
	 * Set by the checker thread just before it parks in waitForNotify. It is cleared by notifyTask
	 * or by an interrupt. put reads it to decide whether to wake the checker.
	 */
	private volatile boolean waitingForNotify = false;
	
	//Have this as a special time to indicate that an entry never expires.
	private static final long PERMANENT_TIME = 0;

	private EntryExpiryListener<V> expiryListener = null;
	
	public TimedEntriesMap (int initialSize)
	{
		this (initialSize,  DEFAULT_EXPIRY_CHECK_INTERVAL_IN_MILLISEC); 		
	}
	
	public TimedEntriesMap (int initialSize, long expiryCheckIntervalInMillis)
	{
		this (initialSize,  expiryCheckIntervalInMillis, DataStoreType.HASHMAP, null); 		
	}

	public TimedEntriesMap (int initialSize, EntryExpiryListener<V> expiryListener) 
	{
		this (initialSize,  DEFAULT_EXPIRY_CHECK_INTERVAL_IN_MILLISEC, expiryListener); 		
	};
	
	public TimedEntriesMap (int initialSize, long expiryCheckIntervalInMillis, EntryExpiryListener<V> expiryListener) 
	{
		this (initialSize,  expiryCheckIntervalInMillis, DataStoreType.HASHMAP,expiryListener); 		
	};
	public TimedEntriesMap (int initialSize, long expiryCheckIntervalInMillis, DataStoreType dataType)
	{
		this (initialSize,  expiryCheckIntervalInMillis, dataType, null); 		
	}
	
	public TimedEntriesMap (int initialSize, long expiryCheckIntervalInMillis, DataStoreType dataType, EntryExpiryListener<V> expiryListener) 	
	{
		this.expiryListener = expiryListener;
		datastore = createDataStore (dataType, initialSize);
		dataLock = new Object();
		//Do some quick and dirty checks on the expiry interval
		if (expiryCheckIntervalInMillis < 0 || expiryCheckIntervalInMillis < MIN_EXPIRY_CHECK_INTERVAL_IN_MILLISEC)
		{
			//Set the minimum expiry time to check to 1/4 sec.
			expiryCheckIntervalInMillis = MIN_EXPIRY_CHECK_INTERVAL_IN_MILLISEC;
		}
		expiryCheckInterval = expiryCheckIntervalInMillis;
		expiryChecker = new Thread(new Runnable()
		{
			public void run()
			{
				// The first pass runs one full interval after construction, so nothing is removed
				// before then.
				sleepUntilNextExpiryCheck ();
				// Each round expires due entries, may park until an expiring entry is put, then
				// sleeps. Interrupts are swallowed, so the stop flag ends the loop only at its
				// next check.
				while (!TimedEntriesMap.this.isExpiryCheckerStopped())
				{
					TimedEntriesMap.this.runTask();
					TimedEntriesMap.this.pauseTaskIfNoEntryToBeCheckedForExpiry();
					sleepUntilNextExpiryCheck ();
				}
			}
			private void sleepUntilNextExpiryCheck ()
			{
				try
				{
					Thread.sleep(expiryCheckInterval);
				}
				catch (InterruptedException ie) {				};
			}
		});
		
		startExpiryChecker ();
	}
		
	private void startExpiryChecker ()
	{
			expiryChecker.start();
	}
	
	@SuppressWarnings("unchecked")
	private Map <K,ValueWrapper> createDataStore(DataStoreType type, int initialSize) 
	{
		Map <K,ValueWrapper> retObj = null;
		switch (type)
		{
			case HASHMAP: retObj = new HashMap <K, ValueWrapper>(initialSize);
						break;
			case LINKEDHASHMAP: retObj = new LinkedHashMap <K, ValueWrapper>(initialSize);
						break;
		}
		
		return retObj;
	}

	private boolean isExpiryCheckerStopped ()
	{
		return expiryCheckerStopped;
	}
	
	/**
	 * Invoke this to stop the expiry checker task.
	 * This method doesn't wait for the expiry checker task to be stopped.
	 *
	 */
	public void stopExpiryChecker()
	{
		expiryCheckerStopped = true;
		expiryChecker.interrupt ();
	}
	
	public String toString() 
	{
		StringBuffer buff = new StringBuffer();
		buff.append("TimedEntriesMap");
		buff.append(" ");
		buff.append(datastore.toString());
		buff.append(" ");
		buff.append("expiryCheckInterval : ");
		buff.append(" ");
		buff.append(expiryCheckInterval);
		return buff.toString();
	}
	
	protected void finalize () throws Throwable
	{
		try
		{
			this.clearAndDestroy();
		} catch (Throwable e) {};
	}
	
	private void runTask ()
	{
		// Works on a copy taken under dataLock, so the scan and listener calls run without holding
		// the lock and do not block put or get.
		Set <Map.Entry <K, ValueWrapper>> copySet = getEntrySetSnapshot();
		for (Map.Entry <K, ValueWrapper> entry : copySet)
		{ 
			if(entry.getValue().isExpired()) 
			{
				K key = entry.getKey ();
				V value = null;
				// A null result means the key was already gone, replaced or made permanent, and then
				// no notification is sent.
				synchronized (dataLock)
				{
					if (datastore.get(key) == entry.getValue() && entry.getValue().isExpired())
					{
						value = remove (key);
					}
				}
				//If there is some listener to be notified about entric expiration, send the 
				//expired value so that the listener will process it.
				if (expiryListener != null && value != null)
				{
					// Runs on the checker thread with only the value. The boolean it returns is
					// ignored.
					expiryListener.entryExpired(value);
				}
			}
		}
		copySet.clear ();
	}
	
	/**
	 * TimedEntriesMap runs frequently it can pause itself when there are no entries to be checked 
	 * for expiry and keep waking up periodically to look for any entries. This method does this check 
	 * and does the pause.
	 *
	 */
	private void pauseTaskIfNoEntryToBeCheckedForExpiry() 
	{
		boolean waitForNotify = false;
		synchronized(dataLock)
		{
			Set <Map.Entry <K, ValueWrapper>> entrySet = datastore.entrySet();
			if(entrySet.size() == 0)
			{
				waitForNotify = true;
			}
			else	
			{
				boolean bHasEntriesToBeExpired = false;
				Iterator <Map.Entry <K, ValueWrapper>> iter = entrySet.iterator();
				while(iter.hasNext())
				{
					ValueWrapper valWrap = iter.next().getValue();
					if (valWrap != null)
					{
						if (valWrap.timetoexpire > TimedEntriesMap.PERMANENT_TIME)
						{
							bHasEntriesToBeExpired = true;
							break;
						}
					}
				}
				if (!bHasEntriesToBeExpired)
				{ 
					waitForNotify = true ;
				}
			}
			if (waitForNotify)
			{
				waitingForNotify = true;
			}
		}
		if (waitForNotify)
		{
			waitForNotify();
		}
	}
	
	/**
	 * Uses the checker Thread object as the monitor. The loop re-waits on spurious wakeups and
	 * leaves only when notifyTask clears the flag or the thread is interrupted.
	 */
	private void waitForNotify ()
	{
		synchronized (expiryChecker)
		{
			while(waitingForNotify)
			{
				try
				{
					expiryChecker.wait();
				} 
				catch (InterruptedException ie) 
				{
					waitingForNotify = false;
				};
			}
		}
	}
	
	/**
	 * put calls this while holding dataLock, so the lock order is dataLock then expiryChecker.
	 * Never take dataLock while holding expiryChecker.
	 */
	private void notifyTask()
	{
		synchronized(expiryChecker)
		{
			waitingForNotify = false;
			expiryChecker.notifyAll();
		}
	}
	
	/**
	 * Removes the value from the hashtable and returns it.
	 */
	public V remove (K key)
	{
		V retVal = null;
		ValueWrapper valWrap = null;
		synchronized (dataLock)
		{
			valWrap = datastore.remove(key);
		}
		
		if (valWrap != null)
		{
			retVal = valWrap.getCoreData ();
		}
		return retVal;
	}
	/**
	 * Adds the key and value to the hashtable. The key and value 
	 * will be in the hash table until removed.
	 * @param key
	 * @param value
	 */
	public void put (K key, V value)
	{
		put (key, value, PERMANENT_TIME);
	}
	/**
	 * Puts an entry to hashtable with a expiry interval. If the expiry interval
	 * is not positive then the entry is treated as non-expiring.
	 * @param key
	 * @param value
	 * @param timetoliveinmillis
	 */
	public void put (K key, V value, long timetoliveinmillis)
	{
		synchronized (dataLock)
		{
			//If the input is intended to be used and the entries are to expire 
			//then wake up the expiry checker. This will happen when the expiry checker
			//has no entries to be expired for some time and has gone to sleep mode.
			if(waitingForNotify && timetoliveinmillis > 0)
			{
				notifyTask();
			}
			// Replacing a key discards its old deadline. Re-putting starts a fresh timer, and
			// putting a permanent value over an expiring one makes it permanent.
			datastore.put(key, new ValueWrapper(value, timetoliveinmillis));
		}
	}
	
	/* This does not expire the entry.*/
	public V get (K key)
	{
		return get (key, false);
	}
	
	/* If makeEntryPermanent is set, then the entry won't be ever expired. */
	public V get (K key, boolean makeEntryPermanent)
	{
		V retVal = null;
		ValueWrapper valWrap = null;
		synchronized (dataLock)
		{
			valWrap = datastore.get(key);
			if (valWrap != null)
			{
				retVal = valWrap.getCoreData ();
				if (makeEntryPermanent)
				{
					valWrap.timetoexpire = TimedEntriesMap.PERMANENT_TIME;
				}
			}
		}
		return retVal;
	}


	/**
	 * Drops every entry without notifying the listener, then stops the checker. Later puts are
	 * stored but never expire.
	 */
	public void clearAndDestroy ()
	{ 
		synchronized (dataLock)
		{
			datastore.clear();
		}
		stopExpiryChecker ();
	}
	
	private Set<Map.Entry <K, ValueWrapper>> getEntrySetSnapshot ()
	{
		Set<Map.Entry <K, ValueWrapper>> copySet = new HashSet <Map.Entry <K, ValueWrapper>>();
		synchronized (dataLock)
		{
			copySet.addAll(datastore.entrySet());
		}
		return copySet; 
	}
	
	public int size ()
	{
		int retval = 0;
		synchronized (dataLock)
		{
			// Includes entries past their deadline that the checker has not yet removed.
			retval = datastore.size();
		}
		return retval;
	}
	
	public interface EntryExpiryListener <V>
	{
		/**
		 * Called on the checker thread with the expired value. This class does not use the
		 * returned boolean.
		 */
		public boolean entryExpired (V value);
	}

}
