package com.cisco.perf;

/**
 * A performance counter. It reads as a Number and is changed through
 * {@link #inc()}, {@link #dec()} and the set methods.
 **/
public abstract class PerfCounter extends Number {
	
	/***************************************************************************
	 * Mutator methods
	 **/
	public abstract void inc();
	public abstract void dec();
	public abstract void set(int val);
	public abstract void set(long val);
	public abstract void set(float val);
	public abstract void set(double val);
	
}
