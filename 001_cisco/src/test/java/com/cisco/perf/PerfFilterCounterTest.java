/*
 * Tests filter counters that derive a value from what they are given and write it to an output
 * PerfCounter: average, maximum, rate against a base counter, and a count over a sliding time
 * window. Value is a plain long holder used as both output and base, so each test reads the result
 * from its v field. Every update to a filter rewrites the output at once, which lets the
 * assertions read out.v straight after each call.
 */
package com.cisco.perf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class PerfFilterCounterTest {

    /** The counter a filter reports through. */
    static class Value extends PerfCounter {
        /**
         * Float and double setters cast to long, which truncates toward zero.
         */
        long v;
        public int intValue() { return (int) v; }
        public long longValue() { return v; }
        public float floatValue() { return v; }
        public double doubleValue() { return v; }
        public void inc() { ++v; }
        public void dec() { --v; }
        public void set(int val) { v = val; }
        public void set(long val) { v = val; }
        public void set(float val) { v = (long) val; }
        public void set(double val) { v = (long) val; }
    }

    @Test
    public void averageReportsTruncatedMeanAndResetsOnZero() {
        Value out = new Value();
        out.v = 99;
        PerfAverageCounter avg = new PerfAverageCounter(out);
        // Building the filter resets the output, so the 99 set before is gone.
        assertEquals(0, out.v);
        avg.add(10);
        avg.add(20);
        avg.add(33);
        // (10 + 20 + 33) / 3 = 63 / 3 = 21.
        assertEquals(21, out.v);
        assertEquals(21, avg.longValue());
        avg.inc(); // total 64 over the same 3 samples
        // 64 / 3 = 21.33, which truncates to 21; inc raised the total without adding a sample.
        assertEquals(21, out.v);
        avg.set(0);
        // set(0) clears the total and the samples and writes 0.
        assertEquals(0, out.v);
        avg.add(5);
        assertEquals(1, avg.getSamples());
        // After the reset, 5 is a single sample, so the mean is 5.
        assertEquals(5, out.v);
    }

    @Test
    public void maxKeepsLargestAndStartsAtZero() {
        Value out = new Value();
        PerfMaxCounter max = new PerfMaxCounter(out);
        max.add(-3);
        // -3 is below the starting maximum of 0, so the output stays 0, yet the sample is still
        // counted among the four.
        assertEquals(0, out.v);
        max.add(5);
        max.add(50);
        max.add(7);
        assertEquals(50, out.v);
        assertEquals(4, max.getSamples());
        max.set(0);
        assertEquals(0, max.getSamples());
        max.inc();
        // After the reset, inc raises the maximum from 0 to 1.
        assertEquals(1, out.v);
    }

    @Test
    public void rateIsValueOverBaseScaledByPrecision() {
        Value out = new Value(), base = new Value();
        base.v = 4;
        PerfRateCounter rate = new PerfRateCounter(out, base);
        rate.set(3);
        // 3 over base 4 is 0.75, scaled by 10,000 to 7500.
        assertEquals(7500, out.v);
        // intValue reports the raw value 3, not the scaled rate.
        assertEquals(3, rate.intValue());
        base.v = 8;
        rate.inc();
        // The base is read on each update: 4 over 8 is 0.5, giving 5000.
        assertEquals(5000, out.v);
        new PerfRateCounter(out, base, 1).set(2);
        // 2 over 8 is 0.25, which comes out as 250000 with precision 1.
        assertEquals(250000, out.v);
        try {
            // A negative precision throws IllegalArgumentException.
            new PerfRateCounter(out, base, -1);
            fail();
        } catch (IllegalArgumentException e) {
        }
    }

    @Test
    public void reportsZeroWhileThereIsNothingToDivideBy() {
        Value out = new Value(), base = new Value();
        new PerfAverageCounter(out).inc();
        // With no samples, inc leaves the average output at 0 instead of dividing by zero.
        assertEquals(0, out.v);
        new PerfRateCounter(out, base).inc();
        // A base of 0 likewise leaves the rate output at 0.
        assertEquals(0, out.v);
    }

    @Test
    public void samplingSetReplacesTheCountsOfTheWholeWindow() throws Exception {
        Value out = new Value();
        // Per the checks below, the window is 200 ms and the output is scaled to 1000 ms; the
        // meaning of the 50 is not checked here.
        PerfSamplingCounter s = new PerfSamplingCounter(out, 200, 50, 1000);
        for (int i = 0; i < 4; i++) {
            s.inc();
        }
        Thread.sleep(100);
        s.set(0);
        // the 4 counts expire from the window after the set
        Thread.sleep(400);
        // 400 ms after the set, the window has moved past the four counts, so both the value and
        // the output are 0.
        assertEquals(0, s.longValue());
        assertEquals(0, out.v);
    }

    @Test
    public void samplingForgetsCountsOlderThanThePeriod() throws Exception {
        Value out = new Value();
        PerfSamplingCounter s = new PerfSamplingCounter(out, 200, 50, 1000);
        for (int i = 0; i < 4; i++) {
            s.inc();
        }
        // longValue reports the raw count within the window.
        assertEquals(4, s.longValue());
        // 4 counts in at most the first 200 ms, scaled to 1000 ms
        if (out.v < 20) {
            fail("reported " + out.v);
        }
        long end = System.currentTimeMillis() + 2000;
        // Polls every 20 ms for up to 2 s until both the count and the output decay to zero.
        while ((s.longValue() != 0 || out.v != 0) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(0, s.longValue());
        assertEquals(0, out.v);
        try {
            // The three-argument form rejects 10 against 50 with IllegalArgumentException.
            new PerfSamplingCounter(out, 10, 50);
            fail();
        } catch (IllegalArgumentException e) {
        }
    }
}
