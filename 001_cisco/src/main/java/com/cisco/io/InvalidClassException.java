/*
 * Extends the standard InvalidClassException with an optional nested cause held in detail, whose
 * text is appended to the message and whose stack trace follows the outer one in both
 * printStackTrace forms.
 */
package com.cisco.io;

import java.io.PrintStream;
import java.io.PrintWriter;

public class InvalidClassException extends java.io.InvalidClassException {
  static final long serialVersionUID = -1362623736374449458L;

  public Throwable detail;

  protected InvalidClassException() { // don't allow no arg constructor
    super(null);

    // Always throws, so only the constructors taking a message can be used.
    throw new IllegalStateException("invalid constructor");
  }

  public InvalidClassException(String s) {
    super(s);

    detail = null;
  }

  public InvalidClassException(String cname, String s) {
    super(cname, s);

    detail = null;
  }

  public InvalidClassException(String s, Throwable t) {
    super(s);

    detail = t;
  }

  public InvalidClassException(String cname, String s, Throwable t) {
    super(cname, s);

    detail = t;
  }

  public String getMessage() {
    if (detail == null) {
      return super.getMessage();
    } else {
      // The cause goes on a new line after the outer message, indented by a tab and shown through
      // its toString().
      return (super.getMessage() + "; nested exception is: "
          + System.getProperty("line.separator") + '\t' + detail.toString());
    }
  }

  public void printStackTrace() {
    printStackTrace(System.err);
  }

  public void printStackTrace(PrintStream ps) {
    // Locking the stream keeps the outer and nested traces together against other output
    // synchronized on it.
    synchronized (ps) {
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
