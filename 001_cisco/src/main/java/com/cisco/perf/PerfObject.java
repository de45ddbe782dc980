package com.cisco.perf;

/**
 * A performance object: a set of counters, kept for the object as a whole
 * or for each of its instances.
 **/
public interface PerfObject {
	
	public int getId();
	
	/**
	 * Returns the object-wide counter with the given identifier.
	 **/
	public PerfCounter getCounter(int ctrId);
	
	/**
	 * Adds a named instance of this object.
	 **/
	public PerfInstance addInstance(String name);
	
	/**
	 * Adds a numbered instance of this object.
	 **/
	public PerfInstance addInstance(int id);
	
}
