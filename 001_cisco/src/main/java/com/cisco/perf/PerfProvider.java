package com.cisco.perf;

/**
 * A source of performance objects. Counters only count while the
 * provider is active.
 **/
public interface PerfProvider {
	
	public boolean isActive();
	public void setActive(boolean a);
	
	/**
	 * Returns the object with the given identifier.
	 **/
	public PerfObject getObject(int objId);
	
}
