package com.cisco.swing;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * This class provide a memory bar in remained memory space. It use "JProgressBar".
 */
public class JMemoryBar extends JPanel {

    private final static Runtime    runtime      = Runtime.getRuntime();
	/** define thread for track memroy usage.*/
	private final Thread   thread = new Thread("JMemoryBar.refresh") {
	    // run is synchronized so the thread holds its own monitor for wait(); addNotify and
	    // removeNotify notify on this same object to wake it.
	    public synchronized void run() {
	        while (true) {
	            // While the bar is not displayable the thread sleeps until addNotify or
	            // removeNotify wakes it, then checks again.
	            if (!isDisplayable()) {
                    try {
                        wait();
                    }
                    catch (InterruptedException ex) {}
	                continue;
	            }
	            runtime.gc();
                long    maxv = runtime.maxMemory(),
                        tots = runtime.totalMemory(),
                        free = runtime.freeMemory(),
                        used = tots - free;
        	    // Sizes are in hundredths of a MB so the last two digits become the decimals, e.g.
        	    // 268435456 bytes gives 25600, shown as "256.00MB".
        	    String  maxs = String.valueOf(maxv * 100 / 1024 / 1024),
        	            uses = String.valueOf(used * 100 / 1024 / 1024);
        	    maxs = maxs.substring(0, maxs.length() - 2)
	                 + "." + maxs.substring(maxs.length() - 2) + "MB";
        	    uses = uses.substring(0, uses.length() - 2)
	                 + "." + uses.substring(uses.length() - 2) + "MB";
	            // warning is in bytes and is compared with the headroom left below maxMemory.
	            mem.setForeground(maxv - used <= warning
	                              ? Color.RED : fg);
	            // Divided by the same factor as the bar maximum so the value fits in an int.
	            mem.setValue((int)((tots - free) / scaleDownFactor));
	            mem.setString(uses + " of " + maxs);
	            mem.setToolTipText("Total heap size: " + maxs +
	                               " Used: " + uses);
	            try {
	                wait(delay);
	            }  catch (InterruptedException ex) {}
	        }
	    }
	};

	/** define JProgressBar for memory space.*/
	private final JProgressBar mem;

	/** define the factor that scales memory values down to the progress range.*/
	private long   scaleDownFactor = 1,
	/** define the delay time for memory tracking.*/
        	  	   delay = 5000;
	/** define the remaining memory below which the bar is shown in red. */
	private       int    warning;

	/** define color for foreground. */
	private Color  fg;

	public JMemoryBar() {
		this(0);
	}

	public JMemoryBar(int warning) {
		super(new BorderLayout());
		long maxMem = runtime.maxMemory();
		// Halve until the maximum fits in an int, e.g. 8589934592 bytes becomes 1073741824 with
		// scaleDownFactor 8.
		while (maxMem > Integer.MAX_VALUE) {
		    maxMem /= 2;
		    scaleDownFactor *= 2;
		}
		// init
		mem = new JProgressBar(0, (int)maxMem);
		mem.setStringPainted(true);
		// Daemon, so the endless refresh loop does not keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
		this.warning = warning;
		add(mem, BorderLayout.CENTER);
	}

    public void setWarning(int n) { warning = n; }

    public int getWarning() { return warning; }

    public void setRefreshDelay(long d) { delay = d; }

    public long getRefreshDelay() { return delay; }

    public void addNotify() {
        super.addNotify();
        // The normal colour is captured here and restored whenever the headroom is above warning.
        fg = mem.getForeground();
        synchronized (thread) { thread.notify(); }
    }

    public void removeNotify() {
        super.removeNotify();
        synchronized (thread) { thread.notify(); }
    }
}
