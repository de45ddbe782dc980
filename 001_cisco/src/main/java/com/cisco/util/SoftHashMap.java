package com.cisco.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

/**
 * A hash map whose values are softly referenced, based on the ReferenceHashMap implementation.
 * A value that is only reachable through this map is released when memory runs short, and its
 * mapping then disappears.
 * 
 * @see java.lang.ref.SoftReference
 */
public class SoftHashMap 
	extends ReferenceHashMap 
	implements Cloneable 
{
	/**
	 * Holds the value through a SoftReference and keeps its key as the ReferenceValue contract
	 * requires.
	 */
	protected static class SoftValue extends SoftReference
		implements ReferenceHashMap.ReferenceValue
	{
		private Object key;
		
		/**
		 * Temporary wrapper with no queue, built only by createTempReferenceValue.
		 */
		protected SoftValue(Object value)
		{
			super(value);
		}
		
		protected SoftValue(Object key, Object value, ReferenceQueue queue)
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
	
	public SoftHashMap(int initialCapacity, float loadFactor) 
	{
		super(initialCapacity, loadFactor);
	}
	
	protected ReferenceValue createTempReferenceValue(Object value) 
	{
		return new SoftValue(value);
	}

	protected ReferenceValue createReferenceValue(Object key, Object value, ReferenceQueue queue) 
	{
		return new SoftValue(key, value, queue);
	}
}
