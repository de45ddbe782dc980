package com.cisco.perf;

/**
 * An instance of a performance object, with its own counters.
 **/
public interface PerfInstance {
	
	public int getId();
	public String getName();
	
	/**
	 * Returns this instance's counter with the given identifier.
	 **/
	public PerfCounter getCounter(int ctrId);
	
	/**
	 * Releases this instance.
	 **/
	public void close();
	
}
