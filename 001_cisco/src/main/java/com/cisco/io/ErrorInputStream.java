package com.cisco.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Holds no data. Every read and skip fails with ErrorInputStream.Exception carrying the stored
 * message and cause.
 */
public class ErrorInputStream extends InputStream
{

    private Throwable t = null;
    private String msg = null;

    public static class Exception extends IOException
    {
        /**
         * Constructs a <code>ErrorInputStream.Exception</code> with <code>null</code> as its error detail message.
         */
        public Exception()
        {
            super();
        }

        /**
         * Constructs a <code>ErrorInputStream.Exception</code> with the specified detail message. The error message string s can later be
         * retrieved by the <code>{@link java.lang.Throwable#getMessage}</code> method of class <code>java.lang.Throwable</code>.
         *
         * @param s the detail message.
         */
        public Exception(String s)
        {
            super(s);
        }

        /**
         * Constructs an <code>ErrorInputStream.Exception</code> with the specified detail message and cause.  <p>Note that the detail
         * message associated with <code>cause</code> is <i>not</i> automatically incorporated into this exception's detail message.
         *
         * @param s the detail message
         * @param cause the cause (which is saved for later retrieval by the <code>{@link #getCause()}</code> method).  (A <code>null</code>
         * value is permitted, and indicates that the cause is nonexistent or unknown.)
         */
        public Exception(String s, Throwable cause)
        {
            super(s, cause);
        }

    }

    public ErrorInputStream(String msg)
    {
        this.msg = msg;
    }

    /**
     * The message comes from the cause and stays null when the cause is null.
     */
    public ErrorInputStream(Throwable t)
    {
        this.t = t;
        if (t != null) {
            this.msg = t.getMessage();
        }
    }

    /**
     * An explicit message wins. The cause's message is used only when msg is null.
     */
    public ErrorInputStream(String msg, Throwable t)
    {
        this.msg = msg;
        this.t = t;
        if ((msg == null) && (t != null)) {
            this.msg = t.getMessage();
        }
    }

    /**
     * available() and close() are inherited from InputStream and do not throw, so only reads and
     * skips report the error.
     */
    public int read() throws IOException
    {
        throw new Exception(msg, t);
    }

    public int read(byte[] b, int off, int len) throws IOException
    {
        throw new Exception(msg, t);
    }


    public long skip(long len) throws IOException
    {
        throw new Exception(msg, t);
    }
}

/*
 * Local Variables:
 * java-continued-method-indentation: 4
 * java-continued-statement-indentation: 4
 * java-indent-level: 4
 * java-auto-newline: nil
 * java-auto-hungry-initial: nil
 * java-auto-hungry-toggle: nil
 * c-argdecl-indent: 4
 * c-brace-offset: 0
 * c-continued-statement-offset: 4
 * c-indent-level: 4
 * End:
 */
