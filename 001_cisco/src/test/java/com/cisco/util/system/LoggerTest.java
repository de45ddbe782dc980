/*
 * Captures System.err to check that DEFAULT_LOGGER writes a message and then the exception's stack
 * trace, followed by debug output, all on standard error.
 */
package com.cisco.util.system;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class LoggerTest {

    @Test
    public void defaultLoggerWritesMessageAndTraceToStandardError() {
        PrintStream err = System.err;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            System.setErr(new PrintStream(bytes, true));
            Logger.DEFAULT_LOGGER.log("copy failed", new IllegalStateException("boom"));
            Logger.DEFAULT_LOGGER.debug("step 2");
        } finally {
            // Restored in finally, so a throwing log call cannot leave standard error pointing at
            // the buffer.
            System.setErr(err);
        }
        String text = bytes.toString();
        assertTrue(text, text.startsWith("copy failed"));
        assertTrue(text, text.contains("java.lang.IllegalStateException: boom\n\tat "));
        // The debug line must come last and end with the platform line separator.
        assertTrue(text, text.endsWith("step 2" + System.lineSeparator()));
    }
}
