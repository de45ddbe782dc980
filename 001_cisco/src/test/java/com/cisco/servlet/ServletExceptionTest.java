/*
 * Checks that a ServletException with a root cause appends that cause to its message and to its
 * printed stack trace, and that one without a cause keeps its message as given.
 */
package com.cisco.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

public class ServletExceptionTest {

    @Test
    public void rootCauseJoinsMessageAndStackTrace() {
        ServletException e = new ServletException("x", new IOException("y"));
        // The message is the text, then "; nested exception is:", a newline and a tab, then the
        // cause's toString.
        assertEquals("x; nested exception is: \n\tjava.io.IOException: y", e.getMessage());
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        assertTrue(trace.toString(), trace.toString().contains("nested stack trace is: \n\tjava.io.IOException: y"));

        assertEquals("z", new ServletException("z").getMessage());
    }
}
