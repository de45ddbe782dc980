package com.cisco.perf;

/**
 * Rate counter. Reports this counter's value relative to a base
 * counter through the wrapped counter.
 **/
public class PerfRateCounter extends PerfFilterCounter {
	
	/***************************************************************************
	 * Attributes
	 **/
	private final PerfCounter base;
	private long value = 0L;
	private long multiplier = 10000L;
	
	/***************************************************************************
	 * Helper methods
	 **/
	private final void setPercentage() {
		// The base is read on every update. Example: value 3, base 4 and multiplier 10000 report
		// 7500, that is 75.00 percent.
		long b = base.longValue();
		counter.set(b == 0L ? 0L : (value*multiplier)/b);
	}
	
	/***************************************************************************
	 * Constructors
	 **/
	private PerfRateCounter() {
		super();
		base = null;
	}
	
	/**
	 * Create a new rate counter
	 * @param counter - counter to report the rate
	 * @param base - base counter for rate calculations
	 **/
	public PerfRateCounter(PerfCounter counter, PerfCounter base) {
		super(counter);
		this.base = base;
		counter.set(0);
	}
	
	/**
	 * Create a new rate counter
	 * @param counter - counter to report the rate
	 * @param base - base counter for rate calculations
	 * @param precision precision of the calculated rate
	 **/
	public PerfRateCounter(PerfCounter counter, PerfCounter base, int precision) {
		super(counter);
		// Zero is accepted and gives the default multiplier.
		if (precision < 0) {
			throw new IllegalArgumentException("precision must be positive");
		}
		this.base = base;
		// Two is added so that precision 0 yields 100^2 = 10000; precision 1 yields 100^3 =
		// 1000000.
		precision += 2;
		multiplier = (long)Math.pow(100, precision);
		counter.set(0);
	}
	
	/***************************************************************************
	 * Accessor and mutator methods
	 **/
	public int intValue() {
		// These return the raw count, not the rate written to the wrapped counter.
		return (int)value;
	}
	public long longValue() {
		return value;
	}
	public float floatValue() {
		return (float)value;
	}
	public double doubleValue() {
		return (double)value;
	}
	
	/***************************************************************************
	 * PerfCounter method overrides
	 **/
	public void inc() {
		++value;
		setPercentage();
	}
	public void dec() {
		--value;
		setPercentage();
	}
	public void set(int val) {
		set((long)val);
	}
	public void set(long val) {
		value = val;
		setPercentage();
	}
	public void set(float val) {
		set((long)val);
	}
	public void set(double val) {
		set((long)val);
	}
	
}
