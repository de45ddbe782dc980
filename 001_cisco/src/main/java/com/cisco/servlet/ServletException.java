package com.cisco.servlet;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Adds the root cause to the message and to stack trace output.
 */
public class ServletException
    extends javax.servlet.ServletException
{

    /**
     * Constructs a new servlet exception.
     *
     */
    public ServletException() {}


    /**
     * Constructs a new servlet exception specifying a message.
     *
     * @param s
     *         an optional message string
     *
     * @see Throwable#getMessage()
     */
    public ServletException(String s)
    {
	super(s);
    }


    /**
     * Constructs a new servlet exception specifying a message and a
     * throwable cause.
     *
     * @param s
     *         an optional message string
     *
     * @param t
     *         an optional throwable object that caused the servlet
     *         exception
     *
     * @see Throwable#getMessage()
     * @see Throwable#initCause(Throwable)
     */
    public ServletException (String s, Throwable t)
    {
	super(s, t);
    }


    /**
     * Returns the message of this servlet exception, followed by the
     * root cause if there is one.
     *
     * @return
     *         The message of this servlet exception.
     */
    public String getMessage() {
	// Example: message "x" with root cause IOException("y") gives "x; nested exception is:
	// \n\tjava.io.IOException: y". A null message prints as "null".
	Throwable detail = getRootCause();
	return (detail == null)
	    ? super.getMessage()
	    : (super.getMessage() + "; nested exception is: \n\t" +
	       detail.toString());
    }


    /**
     * Prints this exception's stack trace to {@linkplain System#err},
     * including the stack trace of its root cause, if
     * applicable.
     */
    public void printStackTrace()
    {
	// Goes through the PrintStream overload so the root cause is included.
	printStackTrace(System.err);
    }


    /**
     * Prints this exception's stack trace to a stream, including the
     * stack trace of its root cause, if applicable.
     *
     * @param ps
     *         the print stream used for the output
     */
    public void printStackTrace (PrintStream ps)
    {
	Throwable detail = getRootCause();
	// Locking the stream keeps both traces contiguous when other threads print to the same stream.
	synchronized (ps) {
	    super.printStackTrace(ps);
	    if (detail != null) {
		ps.print("\n\tnested stack trace is: \n\t");
		detail.printStackTrace(ps);
	    }
	}
    }


    /**
     * Prints this exception's stack trace to a print writer, including
     * the stack trace of its root cause, if applicable.
     *
     * @param pw
     *         the print writer used for the output
     */
    public void printStackTrace (PrintWriter pw)
    {
	Throwable detail = getRootCause();
	// Holds the writer's lock for the same reason as the PrintStream overload.
	synchronized (pw) {
	    super.printStackTrace(pw);
	    if (detail != null) {
		pw.print("\n\tnested stack trace is: \n\t");
		detail.printStackTrace(pw);
	    }
	}
    }
	
}
