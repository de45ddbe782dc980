/*
 * Keeps the largest value handed to add and publishes it to the wrapped counter whenever it
 * changes. The inc, dec and set overrides act on the maximum itself rather than on a sample, and
 * each one republishes it. The sample count only grows through add and is cleared by set(0).
 */
package com.cisco.perf;

/**
 * Maximum counter.  Reports the largest value passed to
 * {@link #add(long)} through the wrapped counter.
 **/
public class PerfMaxCounter extends PerfFilterCounter {
	
	/***************************************************************************
	 * Attributes
	 **/
	private long samples = 0L;
	private long max = 0L;
	
	/***************************************************************************
	 * Helper methods
	 **/
	private final void setMaximum() {
		counter.set(max);
	}
	
	/***************************************************************************
	 * Constructors
	 **/
	private PerfMaxCounter() {
		super();
	}
	public PerfMaxCounter(PerfCounter counter) {
		super(counter);
		counter.set(0);
	}
	
	/***************************************************************************
	 * Accessor and mutator methods
	 **/
	public final long getSamples() {
		return samples;
	}
	public final long getMaximum() {
		return max;
	}
	public void add(long val) {
		++samples;
		// The check is strictly greater, and max starts at 0, so add(-5) counts a sample but
		// leaves the reported value at 0.
		if (val > max) {
			max = val;
			setMaximum();
		}
	}
	
	/***************************************************************************
	 * PerfCounter method overrides
	 **/
	public void inc() {
		++max;
		setMaximum();
	}
	public void dec() {
		--max;
		setMaximum();
	}
	public void set(int val) {
		set((long)val);
	}
	public void set(long val) {
		max = val;
		// Zero acts as a reset of the sample count, while set(7) keeps the count and reports 7
		// even if a larger value was seen before.
		if (max == 0) {
			samples = 0;
		}
		setMaximum();
	}
	public void set(float val) {
		set((long)val);
	}
	public void set(double val) {
		set((long)val);
	}
	
}
