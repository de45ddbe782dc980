/*
 * Implements a Writer whose write, flush and close methods return immediately without storing or
 * passing anything on, so text sent to it is lost and it never throws.
 */
package com.cisco.io;

import java.io.IOException;
import java.io.Writer;

/**
 * <code>NullWriter</code> simply discards all of its output.
 */
public
class NullWriter extends Writer
{
    public final void write(int c) throws IOException {
        // ignore
    }

    public final void write(char[] cbuf) throws IOException {
        // ignore
    }

    public final void write(char[] cbuf,
                            int off,
                            int len) throws IOException {
        // ignore
    }

    public final void write(String str) throws IOException {
        // ignore
    }

    public final void write(String str, int off, int len) throws IOException {
        // ignore
    }
    
    public final void flush() throws IOException {
        // ignore
    }

    /**
     * Close changes no state, so writes after close keep succeeding silently.
     */
    public final void close() throws IOException {
        // ignore
    }

}
