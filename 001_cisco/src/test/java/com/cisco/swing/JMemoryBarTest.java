/*
 * Checks that JMemoryBar, once packed into a frame, fills its progress bar with used and total
 * heap in megabytes. The test sets a 50 ms refresh delay and polls for up to three seconds.
 */
package com.cisco.swing;

import static org.junit.Assert.assertTrue;

import javax.swing.JFrame;
import javax.swing.JProgressBar;

import org.junit.Test;

public class JMemoryBarTest {

    @Test
    public void showsHeapUseOnceDisplayed() throws Exception {
        JMemoryBar m = new JMemoryBar();
        m.setRefreshDelay(50);
        JProgressBar bar = (JProgressBar) m.getComponent(0);
        JFrame f = new JFrame();
        try {
            f.add(m);
            f.pack();
            long end = System.currentTimeMillis() + 3000;
            while (!bar.getString().endsWith("MB") && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            // Each figure has two decimals, as in "12.34MB of 64.00MB".
            assertTrue(bar.getString(), bar.getString().matches("\\d+\\.\\d\\dMB of \\d+\\.\\d\\dMB"));
            assertTrue(bar.getValue() > 0);
            assertTrue(bar.getToolTipText().startsWith("Total heap size: "));
        } finally {
            // The frame is disposed in finally, so it does not outlive the test even when an
            // assertion fails.
            f.dispose();
        }
    }
}
