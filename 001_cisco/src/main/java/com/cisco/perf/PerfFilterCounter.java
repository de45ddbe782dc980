package com.cisco.perf;

/**
 * Filter counter. Works out a value from what it is given and reports
 * it through the wrapped counter, which is also what it reads as.
 **/
public abstract class PerfFilterCounter extends PerfCounter {
	
	/***************************************************************************
	 * Attributes
	 **/
	protected final PerfCounter counter;
	
	/***************************************************************************
	 * Constructors
	 **/
	protected PerfFilterCounter() {
		counter = null;
	}
	protected PerfFilterCounter(PerfCounter counter) {
		this.counter = counter;
	}
	
	/***************************************************************************
	 * Number method overrides
	 **/
	public int intValue() {
		return counter.intValue();
	}
	public long longValue() {
		return counter.longValue();
	}
	public float floatValue() {
		return counter.floatValue();
	}
	public double doubleValue() {
		return counter.doubleValue();
	}
	
}
