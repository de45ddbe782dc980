package com.cisco.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * <code>NullOutputStream</code> simply discards all of its output.
 */
public
class NullOutputStream extends OutputStream
{
    // implementation of the write() method defined by OutputStream
    public final void write(int b) throws IOException {
        // ignore
    }

    /**
     * Overridden, so that nothing is forwarded to write(int) one byte at a time.
     */
    public final void write(byte[] b) throws IOException {
        // ignore
    }

    /**
     * Arguments are neither checked nor read, so even a null array or bad bounds are accepted.
     */
    public final void write(byte[] b,
                            int off,
                            int len) throws IOException {
        // ignore
    }

}
