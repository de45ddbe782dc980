package com.cisco.perf;

/**
 * Average counter.  Reports the average of all values passed to
 * {@link #add(long)} through the wrapped counter.
 **/
public class PerfAverageCounter extends PerfFilterCounter {
	
	/***************************************************************************
	 * Attributes
	 **/
	private long samples = 0L;
	private long total = 0L;
	
	/***************************************************************************
	 * Helper methods
	 **/
	private final void setAverage() {
		// Integer division truncates: a total of 7 over 2 samples reports 3.
		counter.set(samples == 0 ? 0L : total/samples);
	}
	
	/***************************************************************************
	 * Constructors
	 **/
	private PerfAverageCounter() {
		super();
	}
	public PerfAverageCounter(PerfCounter counter) {
		super(counter);
		// The wrapped counter starts at 0 so it reports nothing before the first sample.
		counter.set(0);
	}
	
	/***************************************************************************
	 * Accessor and mutator methods
	 **/
	public final long getSamples() {
		return samples;
	}
	public final long getTotal() {
		return total;
	}
	public void add(long val) {
		++samples;
		total += val;
		setAverage();
	}
	
	/***************************************************************************
	 * PerfCounter method overrides
	 **/
	public void inc() {
		// This adjusts the total without counting a sample, so the average moves by 1/samples.
		++total;
		setAverage();
	}
	public void dec() {
		--total;
		setAverage();
	}
	public void set(int val) {
		set((long)val);
	}
	public void set(long val) {
		total = val;
		if (val == 0) {
			//special case to reset everything
			samples = 0;
			// Zero is written directly because samples is now zero and cannot be divided by.
			counter.set(0);
		} else {
			setAverage();
		}
	}
	public void set(float val) {
		set((long)val);
	}
	public void set(double val) {
		set((long)val);
	}
	
}
