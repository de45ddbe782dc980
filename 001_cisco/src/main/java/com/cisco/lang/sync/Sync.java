/*
 * Base for lock-like objects handing out opaque permits: subclasses implement acquire and attempt
 * taking an optional Collector, while the public acquire() and attempt(timeout) pass null and
 * return a bare permit that the caller gives back through release.
 */
package com.cisco.lang.sync;

public abstract
class Sync
{
  /**
   * Time constants in milliseconds, the unit attempt timeouts use.
   */
  public static final long SECOND  = 1000;
  public static final long MINUTE  = 60 * SECOND;
  public static final long HOUR    = 60 * MINUTE;
  public static final long DAY     = 24 * HOUR;
  public static final long WEEK    = 7 * DAY;
  public static final long YEAR    = 31556952 * SECOND;
  public static final long CENTURY = 100 * YEAR;


  protected abstract Object acquire(PermitCollection.Collector collector)
    throws InterruptedException;

  protected abstract Object attempt(long          timeout,
                                    PermitCollection.Collector collector)
    throws AttemptTimeoutException, InterruptedException;

  protected String getPermitName(Object permit){return(String.valueOf(permit));}

  public final Object acquire()
    throws InterruptedException
  {
    return(acquire((PermitCollection.Collector)null));
  }

  public final Object attempt(long timeout)
    throws AttemptTimeoutException, InterruptedException
  {
    return(attempt(timeout,(PermitCollection.Collector)null));
  }

  public abstract void release(Object permit);
  public abstract String getName();

  public String toString(){return(getName());}
}
