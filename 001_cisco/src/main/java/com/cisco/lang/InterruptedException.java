/*
 * Lets code report an interruption as a checked java.lang.InterruptedException while keeping an
 * optional cause for messages and traces.
 */
package com.cisco.lang;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * An InterruptedException that carries a nested cause in `detail`, which getMessage and both
 * printStackTrace variants append after this exception's own text.
 */
public class InterruptedException extends java.lang.InterruptedException {

    public Throwable detail;

    public InterruptedException(String s) {
        super(s);

        // Without a cause, getMessage returns the plain message and the traces print only this
        // exception.
        detail = null;
    }

    public InterruptedException(String s, Throwable t) {
        super(s);

        detail = t;
    }

    public String getMessage() {
        if (detail == null) {
            return super.getMessage();
        } else {
            return (super.getMessage() + "; nested exception is: "
                + System.getProperty("line.separator") + '\t' + detail.toString());
        }
    }

    /**
     * Prints to System.err through the PrintStream overload, so the nested trace is added there
     * too.
     */
    public void printStackTrace() {
        printStackTrace(System.err);
    }

    public void printStackTrace(PrintStream ps) {
        synchronized (ps) {
            // The stream stays locked across both traces, so output from other threads that also
            // lock it cannot fall between them.
            super.printStackTrace(ps);
            if (detail != null) {
                ps.println();
                ps.println("\tnested stack trace is: ");
                ps.print("\t");
                detail.printStackTrace(ps);
            }
        }
    }

    public void printStackTrace(PrintWriter pw) {
        synchronized (pw) {
            super.printStackTrace(pw);
            if (detail != null) {
                pw.println();
                pw.println("\tnested stack trace is: ");
                pw.print("\t");
                detail.printStackTrace(pw);
            }
        }
    }
}
