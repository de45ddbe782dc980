package com.cisco.perf;

import EDU.oswego.cs.dl.util.concurrent.ClockDaemon;
import EDU.oswego.cs.dl.util.concurrent.ThreadFactory;

import java.util.Arrays;

/**
 * Sampling counter.  Tracks the values counted within a sliding period
 * and reports them scaled to the reporting period.
 **/
public class PerfSamplingCounter extends PerfFilterCounter {
	
	/***************************************************************************
	 * Constants
	 **/
	public static final long DEFAULT_RESOLUTION = 30000L; //30 seconds
	public static final long DEFAULT_PERIOD = 600000L; //10 minutes
	public static final long DEFAULT_REPORTING_PERIOD = 60*60*1000L; //1 hour
	
	/***************************************************************************
	 * Static attributes
	 **/
	private static ClockDaemon clockDaemon = null;
	
	static {
		// One clock thread is shared by every sampling counter.
		clockDaemon = new ClockDaemon();
		clockDaemon.setThreadFactory(new ThreadFactory() {
			private int threadNum = 0;
			public Thread newThread(Runnable command) {
				Thread t = new Thread(command, "PerfSamplingCounter-"+(threadNum++));
				t.setPriority(3);
				// Daemon threads do not keep the JVM alive, and priority 3 keeps sampling below
				// normal work.
				t.setDaemon(true);
				return t;
			}
		});
		clockDaemon.restart(); 
	}
	
	/***************************************************************************
	 * Attributes
	 **/
	private long total = 0L;
	private long startTime, nextTime;
	
	private final long resolution;
	private final long period;
	private final long reportingPeriod;
	private final int size;
	private final long[] samples;
	
	private int index = 0;
	private int count = 0;
	
	private Object timerId = null;
	
	/***************************************************************************
	 * Helper methods
	 **/
	private final boolean checkSampling(long now) {
		boolean advanced = false;
		// The unlocked test skips the lock in the common case. The loop catches up on every slot
		// missed when callers or the timer were idle for several resolutions.
		if (now >= nextTime) {
			synchronized (this) {
				while (now >= nextTime) {
					advanced = true;
					nextTime += resolution;
					index = (index+1) % size;
					++count;
					// Once the ring is full, the slot being reused holds the oldest bucket. Its
					// count leaves the total and the window start moves forward one resolution.
					if (count >= size) {
						total -= samples[index];
						startTime += resolution;
						samples[index] = 0;
					}
				}
			}
		}
		return advanced;
	}
	
	private final void setSampling(long now) {
		long period = now-startTime;
		// A clamp to 1 ms avoids dividing by zero in the same millisecond as the start.
		if (period <= 0) {
			period = 1;
		}
		// Scales the window count to the reporting period. With the defaults, 50 counts over a
		// 600000 ms window report 50*3600000/600000 = 300.
		counter.set((total*reportingPeriod)/period);
	}
	
	/***************************************************************************
	 * Constructors
	 **/
	private PerfSamplingCounter() {
		super();
		period = 0;
		resolution = 0;
		reportingPeriod = 0;
		size = 0;
		samples = null;
	}
	
	/**
	 * Create a new sampling counter
	 * @param counter - counter to track samplings
	 **/
	public PerfSamplingCounter(PerfCounter counter) {
		this(counter, DEFAULT_PERIOD, DEFAULT_RESOLUTION, DEFAULT_REPORTING_PERIOD);
	}
	
	/**
	 * Create a new sampling counter
	 * @param counter - counter to track samplings
	 * @param period - total tracking period in milliseconds
	 * @param resolution - resolution in milliseconds
	 **/
	public PerfSamplingCounter(PerfCounter counter, long period, long resolution) {
		this(counter, period, resolution, DEFAULT_REPORTING_PERIOD);
	}
	
	/**
	 * Create a new sampling counter
	 * @param counter - counter to track samplings
	 * @param period - total tracking period in milliseconds
	 * @param resolution - resolution in milliseconds
	 * @param reportingPeriod - period in milliseconds the reported value is scaled to
	 **/
	public PerfSamplingCounter(PerfCounter counter, long period, long resolution, long reportingPeriod) {
		super(counter);
		if (period <= 0) {
			throw new IllegalArgumentException("period must be positive");
		}
		if (resolution <= 0) {
			throw new IllegalArgumentException("resolution must be positive");
		}
		if (reportingPeriod <= 0) {
			throw new IllegalArgumentException("reporting period must be positive");
		}
		if (period < resolution) {
			throw new IllegalArgumentException("period must be greater or equal to resolution");
		}
		this.period = period;
		this.resolution = resolution;
		this.reportingPeriod = reportingPeriod;
		// The extra slot is the bucket still filling. With the defaults, 600000/30000 + 1 = 21
		// slots.
		size = (int)(period/resolution) + 1;
		samples = new long[size];
		
		startTime = System.currentTimeMillis();
		nextTime = startTime+resolution;
		// The timer makes the reported value decay when nothing is counted, and republishes only
		// when a slot advanced. false delays the first run by one resolution.
		timerId = clockDaemon.executePeriodically(this.resolution, new Runnable() {
			public void run() {
				long now = System.currentTimeMillis();
				if (checkSampling(now)) {
					setSampling(now);
				}
			}
		}, false);
		counter.set(0);
	}
	
	/***************************************************************************
	 * Accessor and mutator methods
	 **/
	public int intValue() {
		return (int)total;
	}
	public long longValue() {
		return total;
	}
	public float floatValue() {
		return (float)total;
	}
	public double doubleValue() {
		return (double)total;
	}
	
	/***************************************************************************
	 * PerfCounter method overrides
	 **/
	public void inc() {
		long now = System.currentTimeMillis();
		// The slots advance first so the count lands in the current bucket.
		checkSampling(now);
		++total;
		++samples[index];
		setSampling(now);
	}
	public void dec() {
		long now = System.currentTimeMillis();
		checkSampling(now);
		--total;
		--samples[index];
		setSampling(now);
	}
	public void set(int val) {
		set((long)val);
	}
	/**
	 * The value replaces the whole window: older buckets are cleared and the current bucket holds
	 * it until it expires.
	 */
	public void set(long val) {
		long now = System.currentTimeMillis();
		checkSampling(now);
		total = val;
		Arrays.fill(samples, 0L);
		samples[index] = val;
		setSampling(now);
	}
	public void set(float val) {
		set((long)val);
	}
	public void set(double val) {
		set((long)val);
	}
	
	/***************************************************************************
	 * Object method overrides
	 **/
	protected void finalize() throws Throwable {
		// This cancels this counter's task on the shared clock.
		if (timerId != null) {
			clockDaemon.cancel(timerId);
			timerId = null;
		}
	}
	
}
