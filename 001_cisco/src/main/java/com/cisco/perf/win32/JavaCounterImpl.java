/*
 * Holds a counter value in memory under an int id, tied to the object or instance that created it.
 * That owner is used only by toString. The mutators are synchronized so that concurrent ++ and --
 * on the volatile field lose no updates, while the reads take no lock.
 */
package com.cisco.perf.win32;

import com.cisco.perf.PerfCounter;

class JavaCounterImpl extends PerfCounter {
	
	private final int id;
	private final Object container;
	private volatile long value = 0;
	
	private JavaCounterImpl() {
		id = -1;
		container = null;
	}
	JavaCounterImpl(int id, JavaObjectImpl obj) {
		this.id = id;
		container = obj;
	}
	JavaCounterImpl(int id, JavaObjectImpl.JavaInstanceImpl instance) {
		this.id = id;
		container = instance;
	}
	
	public final int getId() { return id; }
	
	/**
	 * Equality and hash use only the id, so counters with the same id from different containers
	 * compare equal.
	 */
	public final int hashCode() { return id; }
	
	public final int intValue() { return (int)longValue(); }
	public final long longValue() { return value; }
	/**
	 * These widen the long, so values beyond float or double precision lose low digits.
	 */
	public final float floatValue() { return longValue(); }
	public final double doubleValue() { return longValue(); }
	
	public final synchronized void inc() { ++value; }
	public final synchronized void dec() { --value; }
	public final void set(int val) { set((long)val); }
	public final synchronized void set(long val) { value = val; }
	public final void set(float val) { set((long)val); }
	public final void set(double val) { set((long)val); }
	
	public boolean equals(Object obj) {
		if (obj instanceof JavaCounterImpl) {
			return id == ((JavaCounterImpl)obj).id;
		}
		return false;
	}
	public final String toString() { return container.toString()+"["+id+"]"; }
	
}
