package com.cisco.util;

import com.cisco.lang.ref.TimedReference;

import java.lang.ref.ReferenceQueue;
import java.util.Map;

/**
 * A hash map with time-to-live mapping for keys, based on the ReferenceHashMap implementation.
 * 
 * @see com.cisco.lang.ref.TimedReference
 */
public class TimedHashMap 
	extends ReferenceHashMap 
	implements Cloneable 
{
	/**
	 * Holds the value through a TimedReference and keeps its key as the ReferenceValue contract
	 * requires.
	 */
	protected static class TimedValue extends TimedReference
		implements ReferenceHashMap.ReferenceValue
	{
		private Object key;
		
		/**
		 * Temporary wrapper with timeout 0 and no queue, built only by createTempReferenceValue.
		 * Its key stays null.
		 */
		protected TimedValue(Object value)
		{
			super(value, 0L);
		}
		
		protected TimedValue(Object key, Object value, long timeout, ReferenceQueue queue)
		{
			super(value, timeout, queue);
			this.key = key;
		}
		
		// Implementation of ReferenceValue
		
		/**
		 * @see com.cisco.util.ReferenceHashMap.ReferenceValue#getKey()
		 */
		public Object getKey() 
		{
			return key;
		}

		/**
		 * @see com.cisco.util.ReferenceHashMap.ReferenceValue#setKey(java.lang.Object)
		 */
		public void setKey(Object key) 
		{
			this.key = key;
		}

		// Implementation of TimedReference

		/**
		 * Tests for equality between this and another object.
		 * <p>
		 * An object is equal to this iff we are the same object or are both
		 * holding the same referent. This test is represented with the
		 * following symmetric relation on objects:
		 * <pre>
		 *     (TimedValue) o = (TimedValue) p
		 *               iff (o.get () == null) ? (o == p.get ()) :
		 *                   (o.get ().equals (p.get ()) || 
		 *                     o.get () == p.get ())
		 * </pre>
		 *
		 * @param o is the object to test.
		 * @return true if we are the same object or are both 
		 *         holding the same referent or they both hold the same object.
		 * @see com.cisco.lang.ref.TimedReference#equals(java.lang.Object)
		 */
		public boolean equals(Object o) 
		{
			// Compares by referent through ReferenceHashMap.equals, consistent with hashCode
			// below, which hashes the referent and gives 0 once it is cleared.
			return ReferenceHashMap.equals(this, o);
		}

		/**
		 * @see com.cisco.lang.ref.TimedReference#hashCode()
		 */
		public int hashCode() 
		{
			Object o = get ();
			return o == null ? 0 : o.hashCode ();
		}
		
		/**
		 * Cover method for get.toString(). Returns the string "null" if the
		 * referent is the null value.
		 */
		public String toString() 
		{
			Object o = get ();
			return o == null ? "null" : o.toString ();
		}
	}
	
	/**
	 * 10*60*1000 = 600000 ms, ten minutes. Constructors without a timeout argument keep this
	 * value.
	 */
	private long timeout = 10*60*1000;

	public TimedHashMap(int initialCapacity, float loadFactor) 
	{
		super(initialCapacity, loadFactor);
	}
	
	public TimedHashMap(int initialCapacity, float loadFactor, long timeout) 
	{
		super(initialCapacity, loadFactor);
		// Negative values are rejected; 0 is accepted and passed on unchanged.
		if (timeout < 0)
			throw new IllegalArgumentException("negative timeout: " + timeout);		
		this.timeout = timeout;
	}	

	public TimedHashMap(int initialCapacity) 
	{
		super(initialCapacity);
	}
	
	public TimedHashMap(int initialCapacity, long timeout) 
	{
		super(initialCapacity);
		if (timeout < 0)
			throw new IllegalArgumentException("negative timeout: " + timeout);		
		this.timeout = timeout;
	}	

	public TimedHashMap() 
	{
		super();
	}
	
	public TimedHashMap(long timeout)
	{		
		if (timeout < 0)
			throw new IllegalArgumentException("negative timeout: " + timeout);
				
		this.timeout = timeout;
	}

	public TimedHashMap(Map map) 
	{
		// Capacity is twice the source size but at least 11: 3 entries give 11, 20 give 40. The
		// copied entries get the default timeout.
		this (Math.max(2*map.size(), 11), 0.75f);
		putAll(map);
	}
	
	public TimedHashMap(Map map, long timeout) 
	{
		// The timeout is set before putAll runs, so the copied entries use it.
		this (Math.max(2*map.size(), 11), 0.75f, timeout);
		putAll(map);
	}
	
	/**
	 * @see com.cisco.util.ReferenceHashMap#createTempReferenceValue(java.lang.Object)
	 */
	protected ReferenceValue createTempReferenceValue(Object value) 
	{
		return new TimedValue(value);
	}

	/**
	 * @see com.cisco.util.ReferenceHashMap#createReferenceValue(java.lang.Object, java.lang.Object, java.lang.ref.ReferenceQueue)
	 */
	protected ReferenceValue createReferenceValue(Object key, Object value, ReferenceQueue queue) 
	{
		// The timeout is passed by value, so each entry keeps the timeout current when it was put.
		// setTimeout affects only later puts.
		return new TimedValue(key, value, timeout, queue);
	}

	/**
	 * <p>Gets the Timeout value.</p>
	 *
	 * @return a long
	 */
	public long getTimeout() {
		return timeout;
	}
	
	/**
	 * <p>Sets the Timeout value.</p>
	 *
	 * @param timeout The Timeout to set
	 */
	public void setTimeout(long timeout) {
		if (timeout < 0)
			throw new IllegalArgumentException("negative timeout: " + timeout);
		this.timeout = timeout;
	}
}
