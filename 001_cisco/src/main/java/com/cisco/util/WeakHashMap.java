package com.cisco.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * A hash map whose values are weakly referenced, based on the ReferenceHashMap implementation.
 * A value that is only reachable through this map is released by the next garbage collection, and its
 * mapping then disappears.
 * 
 * @see java.lang.ref.WeakReference
 */
public class WeakHashMap 
	extends ReferenceHashMap 
	implements Cloneable 
{
	/**
	 * Holds the value through a WeakReference and keeps its key as the ReferenceValue contract
	 * requires.
	 */
	protected static class WeakValue extends WeakReference
		implements ReferenceHashMap.ReferenceValue
	{
		private Object key;
		
		/**
		 * Temporary wrapper with no queue, built only by createTempReferenceValue.
		 */
		protected WeakValue(Object value)
		{
			super(value);
		}
		
		protected WeakValue(Object key, Object value, ReferenceQueue queue)
		{
			super(value, queue);
			this.key = key;
		}
		
		public Object getKey() 
		{
			return key;
		}

		public void setKey(Object key) 
		{
			this.key = key;
		}

		public boolean equals(Object o) 
		{
			return ReferenceHashMap.equals(this, o);
		}

		public int hashCode() 
		{
			Object o = get ();
			return o == null ? 0 : o.hashCode ();
		}
		
		public String toString() 
		{
			Object o = get ();
			return o == null ? "null" : o.toString ();
		}
	}
	
	public WeakHashMap(int initialCapacity, float loadFactor) 
	{
		super(initialCapacity, loadFactor);
	}
	
	public WeakHashMap() 
	{
		super();
	}
	
	protected ReferenceValue createTempReferenceValue(Object value) 
	{
		return new WeakValue(value);
	}

	protected ReferenceValue createReferenceValue(Object key, Object value, ReferenceQueue queue) 
	{
		return new WeakValue(key, value, queue);
	}
}
