package com.cisco.rmi;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;

/**
 * An unmodifiable factory for <code>java.net.Socket</code>s that
 * connect to the loopback socket (127.0.0.1).
 */

public class LoopbackClientSocketFactory implements RMIClientSocketFactory, Serializable {
	public static final String LOOPBACK_ADDRESS = "127.0.0.1";

    /**
     * The host argument is ignored, so every socket goes to 127.0.0.1. The delay doubles before
     * each sleep, giving waits of 500 ms and then 1000 ms across the three attempts.
     */
    public Socket createSocket(String host, int port) throws IOException {
        IOException ioptr = null;
        long sleepTime = 250;
        for (int i = 0; i < 3; i++) {
            try {
                // attempt to open a socket up to three times
                return new Socket(LOOPBACK_ADDRESS, port);
            } catch (IOException ioe) {
                ioptr = ioe;
            }
            if (i != 2) {
                // do not sleep after the last iteration
                sleepTime *= 2;
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException ie) {
                    // Restore the interrupt flag and stop retrying. ioptr is already set here
                    // because a failed attempt always comes before the sleep.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        
        // throw the last exception raised
        throw ioptr;
    }
    
    /**
     * All instances are interchangeable, so any two compare equal.
     */
    public boolean equals(Object obj) {
        if (obj instanceof LoopbackClientSocketFactory)
            return true;
        else
            return false;
    }
    
    /**
     * The value is constant so that hashCode agrees with equals.
     */
    public int hashCode() {
        return 99887766;
    }
}
