/*
 * Gives static access to native thread dumps and the process id, from a library loaded once at
 * class initialization. dumpThreads throttles dumps with a shared clock daemon: one dump runs at
 * once, a second is queued five seconds later, and requests are refused while it waits. Failures
 * go to one replaceable logger that defaults to standard error. The class-loader helpers walk
 * parent chains in privileged blocks.
 */
package com.cisco.lang;

import EDU.oswego.cs.dl.util.concurrent.ClockDaemon;
import EDU.oswego.cs.dl.util.concurrent.ThreadFactory;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

public final class Runtime {

    public static final String JVM_LOGFILE = "JVM.log";

    /* singleton clock daemon for all dumper operations */
    private static final Daemon clockDaemon = new Daemon();

    /* ClockDaemon keeps its task queue protected; size() is the number of queued tasks */
    private static final class Daemon extends ClockDaemon {
        int size() { return heap_.size(); }
    }

    static {
        try { 
            // A missing library is ignored here; native calls then raise UnsatisfiedLinkError,
            // which the callers below log and turn into -1.
            System.loadLibrary("CiscoUtil");
        } catch (UnsatisfiedLinkError ules) { }

        /* Ensure only a single Thread Dump process is triggered every 5 seconds */
        clockDaemon.setThreadFactory(new ThreadFactory() {
            private int threadNum = 0;
            public Thread newThread(Runnable command) {
                Thread t = new Thread(command,
                                      "Runtime.clock.daemon-" + threadNum++);
                // Set the priority below that of normal threads
                t.setPriority(Thread.NORM_PRIORITY - 1);
                t.setDaemon(true);
                logger.debug("Creating new thread: Thread=" + t.getName());
                return t;
            }
        });
    }

    /**
     * The queued second dump; nothing waits on its result, so failures are only logged.
     */
    private static final Runnable dumper = new Runnable() {
        public void run() {
            try {
                int ret = dumpThreads0();
                if (0 != ret) {
                    logger.log("Unable to generate thread dump: error=" + ret,
                               null);
                }
            } catch (UnsatisfiedLinkError ule) {
                logger.log("Unable to generate thread dump: error=" +
                           ule.getMessage(), null);
            }
        }
    };

    public interface Logger {
        void log(String msg, Throwable t);
        void debug(String msg);
    }

    private static final Logger DEFAULT_LOGGER = new Logger() {
        public void log(String msg, Throwable t) {
            if (null == t) {
                System.err.println(msg);
            } else {
                // Locking System.err keeps the message and its stack trace together against other
                // printers using the same lock.
                synchronized (System.err) {
                    System.err.println(msg);
                    t.printStackTrace(System.err);
                }
            }
        }

	public void debug(String msg) {
	    System.err.println (msg);
        }
    };

    private static Logger logger = DEFAULT_LOGGER;

    private static RuntimeSecurityManager security = null;

    private static RuntimeSecurityManager getSecurityManager() {
	// Created once, on first use; checked exceptions from the action arrive wrapped and are
	// rethrown as SecurityException.
	if (security == null) {
	    try {
		security = (RuntimeSecurityManager) AccessController.doPrivileged(new PrivilegedExceptionAction() {
		    public Object run() {
			return new RuntimeSecurityManager();
		    }});
	    }
	    catch (PrivilegedActionException e) {
		Exception ee = e.getException();
		if (ee instanceof SecurityException) {
		    throw (SecurityException) ee;
		}
		throw new SecurityException("nested exception caught; nested exception is: " + ee);
	    }
	}
	return security;
    }

    /* native method asking the JVM to dump its threads */
    private static native int dumpThreads0();

    private static native int nGetCurrentProcessId();

    /**
     * Requests a thread dump from the JVM, followed by a second dump
     * five seconds later. Returns 1 if a dump is already pending.
     */
    public static int dumpThreads() {
        try {
            // Locking the daemon makes the size check and the scheduling one step, so two callers
            // cannot both see an empty queue and both dump.
            synchronized (clockDaemon) {
                if (clockDaemon.size() == 0) {
                    int ret = dumpThreads0();
                    if (0 != ret) {
                        logger.log(
                            "Unable to generate thread dump: error=" + ret, null);
                        
                    } else {
                        // Only a successful first dump queues the follow-up, so after a failure
                        // the next request tries again at once.
                        clockDaemon.executeAfterDelay(5000,dumper);
                    }
                    return ret;
                }
                else {
                    // Codes: 0 means dumped with the follow-up queued, 1 skipped, -1 library
                    // missing, and other nonzero values come from the native call.
                    return 1;
                }
            }
        } catch (UnsatisfiedLinkError ule) {
            logger.log("Unable to generate thread dump: error=" + 
                       ule.getMessage(), null);
        }
        return -1;
    }

    /**
     * Logs msg only when the dump actually started, not when skipped or failed; the overload below
     * does the same with a throwable.
     */
    public static int dumpThreads(String msg) {
        int ret = dumpThreads();
	if (ret == 0) {
	    logger.log(msg, null);
	}
	return ret;
    }

    public static int dumpThreads(String msg, Throwable t) {
        int ret = dumpThreads();
	if (ret == 0) {
	    logger.log(msg, t);
	}
	return ret;
    }

    /**
     * One immediate dump with no follow-up; it locks the class, not the daemon, so a queued
     * dumpThreads follow-up does not block it.
     */
    public static synchronized int sendControlBreakToJVM() {
        try {
            int ret = 1;
            ret = dumpThreads0();

            if (0 != ret) {
                logger.log("Unable to generate CTRL-BRK dump: error=" + ret,
                           null);
            }

            return ret;
        } catch (UnsatisfiedLinkError ule) {
            logger.log("Unable to generate CTRL-BRK dump: error=" +
                       ule.getMessage(), null);
        }
        return -1;
    }

    public static Class[] getClassContext() {
	RuntimeSecurityManager rsm = getSecurityManager();
	Class[] stack = rsm.classContext();
	// Drops the first two entries of the class context; a context of five classes yields the last
	// three.
	Class[] tmp = new Class[stack.length -2];
	System.arraycopy(stack, 2, tmp, 0, stack.length -2);
	return tmp;
    }

    /**
     * Walks up from the class's loader via getParent and returns true once parent is met, the
     * loader itself included; a null loader or null parent never matches. Runs privileged since
     * both loader calls may be permission-checked.
     */
    public static boolean isAncestorOf(final ClassLoader parent, final Class child) {
	try {
	    Object ret = AccessController.doPrivileged(new PrivilegedExceptionAction() {
		public Object run() {
		    ClassLoader c = child.getClassLoader();
		    while (c!=null) {
			if (c==parent) {
			    return c;
			}
			c = c.getParent();
		    }
		    return null;
	    }});
	    return (ret!=null);
	}
	catch (PrivilegedActionException e) {
	        Exception ee = e.getException();
		if (ee instanceof SecurityException) {
		    throw (SecurityException) ee;
		}
		throw new SecurityException("nested exception caught; nested exception is: " + ee);
	}
    }

    /**
     * Same walk starting at child itself: with A's parent B, isAncestorOf(B, A) and
     * isAncestorOf(A, A) are true, isAncestorOf(A, B) is false.
     */
    public static boolean isAncestorOf(final ClassLoader parent, final ClassLoader child) {
	try {
	  Object ret = AccessController.doPrivileged(new PrivilegedExceptionAction() {
	      public Object run() {
  	          ClassLoader c = child;
	          while (c!=null) {
                      if (c==parent) {
                          return c;
                      }
                      c = c.getParent();
                  }
                  return null;
              }});
            return (ret!=null);
          }
        catch (PrivilegedActionException e) {
            Exception ee = e.getException();
            if (ee instanceof SecurityException) {
                throw (SecurityException) ee;
            }
            throw new SecurityException("nested exception caught; nested exception is: " + ee);
        }
    }

    public static synchronized void setLogger(Logger l) {
        // Only one custom logger may be installed; further calls fail until setDefaultLogger
        // restores the default.
        if (logger != DEFAULT_LOGGER) {
	    throw new SecurityException("Runtime logger already installed");
        }
        logger = l;
    }

    public static synchronized void setDefaultLogger() {
        logger = DEFAULT_LOGGER;
    }

    public static int getCurrentProcessId() {
        try {
            // Logs and returns -1 when the native library did not load.
            return nGetCurrentProcessId();
        }
        catch (UnsatisfiedLinkError e) {
            logger.log("Unable to get current process id: error=" + 
                       e.getMessage(),
                       null);
        }
        return -1;
    }

    private Runtime() { }
}
