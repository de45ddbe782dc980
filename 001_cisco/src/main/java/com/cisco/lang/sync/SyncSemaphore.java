/*
 * Counting semaphore implementing Sync: acquire waits on the instance monitor until available is
 * positive, attempt does the same against a deadline, and each grant is a new SemPermit numbered
 * from count. With a Collector, a permit this semaphore already holds there gains another
 * reference instead of a fresh grant. release accepts only this semaphore's SemPermits and counts
 * each one once.
 */
package com.cisco.lang.sync;

public
class SyncSemaphore
  extends Sync
{
  private    final String name;
  private           long   permits;
             /**
              * Serial number source for SemPermit, incremented under the semaphore's monitor.
              */
             long   count = 0;
  private           long   available;


  protected SyncSemaphore()
  {
    throw(new IllegalStateException("invalid constructor"));
  }

  public SyncSemaphore(long permits)
  {
    this(permits,null);
  }

  public SyncSemaphore(long permits,String name)
  {
    if(permits<0)
      throw(new IllegalArgumentException("invalid number of permits: "+permits));
    this.name = name;
    this.permits = permits;
    this.available = permits;
  }

  protected
  Object
  acquire(PermitCollection.Collector collector)
    throws InterruptedException
  {
    // Checked before a collected permit is reused, so an interrupted thread fails even when no
    // wait would be needed.
    if(Thread.interrupted())
      throw(new AttemptInterruptedException(this));
    if(collector!=null) {
      SyncPermit permit = collector.get(this);
      if(permit!=null) {
        collector.add(permit);
        return(permit);
      }
    }
    Object permit;
    synchronized(this) {
      try {
        for(;available<=0;)
          wait();
        --available;
        permit = new SemPermit();
        if(collector==null)
          return(permit);
      }
      catch(InterruptedException e) {
        // Passes the wake-up along, since this thread may have consumed a notify meant for another
        // waiter.
        notify();
        throw(new AttemptInterruptedException(this,e));
      }
    }
    return(collector.add(this,permit));
  }

  protected
  Object
  attempt(long timeout,PermitCollection.Collector collector)
    throws AttemptTimeoutException, InterruptedException
  {
    Object permit;
    long end = System.currentTimeMillis();
    // A timeout of zero or less leaves end at now, so the call succeeds only if a permit is free
    // at once. With timeout 500 at time T, end is T+500; each pass waits for the time left and
    // throws AttemptTimeoutException once that reaches zero.
    if(timeout>0)
      end += timeout;
    if(Thread.interrupted())
      throw(new AttemptInterruptedException(this));
    if(collector!=null){
      SyncPermit ref = collector.get(this);
      if(ref!=null){
        collector.add(ref);
        return(ref);
      }
    }
    synchronized(this) {
      try {
        for(;;) {
          if(available>0) {
            --available;
            permit = new SemPermit();
            if(collector==null)
              return(permit);
            break;
          }
          long wait = end - System.currentTimeMillis();
          if(wait<=0)
            throw(new AttemptTimeoutException(this));
          wait(wait);
        }
      }
      catch(InterruptedException e) {
        notify();
        throw(new AttemptInterruptedException(this,e));
      }
    }
    return(collector.add(this,permit));
  }

  public
  void
  release(Object permit)
  {
    if(permit instanceof SemPermit){
      SemPermit p = (SemPermit)permit;
      // SemPermit.release returns true only the first time and only for its own semaphore, so a
      // repeated or foreign release leaves available unchanged.
      if(p.release(this)){
        synchronized(this){
          ++available;
          if(available>0)
            notify();
        }
      }
    }
    else throw(new IllegalArgumentException("invalid permit type: "+permit.getClass()));
  }

  public String getName(){return(name);}

  public synchronized long available(){return(available);}

  public long getPermits(){return(permits);}

  public
  synchronized
  void
  setPermits(long permits)
  {
    if(permits<0)
      throw(new IllegalArgumentException("invalid number of permits: "+permits));
    // Shifts available by the change in the total so permits in use stay counted: with 5 permits
    // and 2 out (available 3), setting 3 gives available 1, and setting 1 gives -1, so acquirers
    // block until two permits come back.
    available += permits - this.permits;
    this.permits = permits;
    if(available>0)
      notifyAll();
  }

  class SemPermit
  {
    private boolean     released = false;
    private final long count;


    SemPermit()
    {
      synchronized(SyncSemaphore.this) {
        count = ++SyncSemaphore.this.count;
      }
    }

    boolean release(SyncSemaphore sem)
    {
      if(!released&&sem==SyncSemaphore.this)
        return(released = true);
      return(false);
    }

    public String toString()
    {
      return(String.valueOf(count));
    }
  }
}
