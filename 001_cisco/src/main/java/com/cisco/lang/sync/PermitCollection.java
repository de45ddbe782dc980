package com.cisco.lang.sync;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base for a set of permits taken from Sync objects. acquire and attempt report only the permit
 * references that their own call added.
 */
public abstract
class PermitCollection
{
  /**
   * Held by acquire, attempt and the release operations for their whole duration, including
   * blocking on the Sync. A release through the same collection therefore waits for a pending
   * acquire to return.
   */
  protected final Object accessLock = new Object();
  /**
   * Guards the permit tables. It is always taken inside accessLock, never the other way round.
   */
  protected final Object allocLock = new Object();
  protected final Collector collector = new Collector();


  protected
  PermitCollection()
  {
  }

  protected
  abstract
  Permit
  getPermit(Object key);

  protected
  abstract
  Permit
  addPermit(Permit permit);

  protected
  abstract
  AsyncPermit
  acquire(Async async,Async.Requester requester)
    throws InterruptedException;

  protected
  abstract
  AsyncPermit
  unacquire(Async async,Async.Requester requester)
    throws AttemptTimeoutException;

  protected abstract List
  list();

  public
  final
  class Collector
  {
    private Collector()
    {
    }

    public
    SyncPermit
    get(Sync sync)
    {
      // Entries keyed by a Sync are expected to be SyncPermit instances.
      return((SyncPermit)PermitCollection.this.getPermit(sync));
    }

    public
    void
    add(SyncPermit permit)
    {
      if(permit==null)
        throw(new NullPointerException("invalid null pointer"));
      PermitCollection.this.addPermit(permit);
    }

    public
    SyncPermit
    add(Sync sync, Object permit)
    {
      return((SyncPermit)PermitCollection.this.addPermit(new SyncPermit(sync,permit)));
    }

    public
    AsyncPermit
    add(Async async, Object permit)
    {
      return((AsyncPermit)PermitCollection.this.addPermit(new AsyncPermit(async,permit)));
    }

    public
    AsyncPermit
    acquire(Async async,Async.Requester requester)
      throws InterruptedException
    {
      if(async==null)
        throw(new NullPointerException("invalid null async object"));
      if(requester==null)
        throw(new NullPointerException("invalid null requester"));
      return(PermitCollection.this.acquire(async,requester));
    }

    public
    AsyncPermit
    unacquire(Async async,Async.Requester requester)
      throws AttemptTimeoutException
    {
      // Unlike acquire, null arguments are tolerated here and simply yield null.
      if(async==null||requester==null)
        return(null);
      return(PermitCollection.this.unacquire(async,requester));
    }
  }

  public
  final
  Permit[]
  acquire(Sync sync)
    throws InterruptedException
  {
    if(sync==null)
      throw(new NullPointerException("invalid null sync"));
    synchronized(accessLock) {
      // Snapshot ref counts before the Sync runs, so that afterwards only the increase made by
      // this call is reported.
      List refs = list();
      int[] ref = new int[refs.size()];
      int r = 0;
      for(Iterator i=refs.iterator();i.hasNext();)
        ref[r++] = ((Permit)i.next()).ref;
      // The collector lets the Sync reuse a permit already held here instead of taking a new one.
      sync.acquire(collector);
      List list = list();
      // Create a list of the set of permits that this attempt registered.
      // Note that, because of the need to asynchronously dispatch async permits,
      // it is possible that the permits have already been acquired and part of the
      // list, even by the time they get here. This algorithm handles that situation
      // by calculating the difference in 'ref' counts for each permit.
      List omitted = new ArrayList(list.size());
      if(!list.isEmpty()) {
        for(Iterator i=list.iterator();i.hasNext();) {
          Permit permit = (Permit)i.next();
          int pos = refs.indexOf(permit);
          // Example: the permit had ref 2 in the snapshot and has 3 now, so diff is 1 and it is
          // listed once. A permit absent from the snapshot counts from 0.
          int diff = permit.ref - (pos>=0?ref[pos]:0);
          if(diff > 0) {
            // A permit appears once per reference gained, so the caller can release each array
            // element once.
            for(int p=0;p<diff;++p)
              omitted.add(permit);
          }
        }
        return((Permit[])omitted.toArray(new Permit[omitted.size()]));
      }
      return(new Permit[0]);
    }
  }

  public
  final
  Permit[]
  attempt(long timeout,Sync sync)
    throws AttemptTimeoutException, InterruptedException
  {
    if(sync==null)
      throw(new NullPointerException("invalid null collection of permits"));
    synchronized(accessLock) {
      List refs = list();
      int[] ref = new int[refs.size()];
      int r = 0;
      for(Iterator i=refs.iterator();i.hasNext();)
        ref[r++] = ((Permit)i.next()).ref;
      // Same as acquire, but a timeout ends in AttemptTimeoutException.
      sync.attempt(timeout,collector);
      List list = list();
      // Create a list of the set of permits that this attempt registered.
      // Note that, because of the need to asynchronously dispatch async permits,
      // it is possible that the permits have already been acquired and part of the
      // list, even by the time they get here. This algorithm handles that situation
      // by calculating the difference in 'ref' counts for each permit.
      List omitted = new ArrayList(list.size());
      if(!list.isEmpty()) {
        for(Iterator i=list.iterator();i.hasNext();) {
          Permit permit = (Permit)i.next();
          int pos = refs.indexOf(permit);
          int diff = permit.ref - (pos>=0?ref[pos]:0);
          if(diff > 0) {
            for(int p=0;p<diff;++p)
              omitted.add(permit);
          }
        }
        return((Permit[])omitted.toArray(new Permit[omitted.size()]));
      }
      return(new Permit[0]);
    }
  }

  public abstract boolean isEmpty();

  public abstract SyncPermit get(Sync sync);
  public abstract AsyncPermit get(Async async);

  public
  final
  Iterator
  iterator()
  {
    // Iterates a fresh list, so later changes to the collection do not affect it.
    return(list().iterator());
  }

  public abstract Permit release(Object permit);
  public abstract Permit release(Sync sync);
  public abstract Permit release(Async async);
  public abstract void   releaseAll();


  // ==========  Supporting Helper Classes  ======================================
  protected static
  class IdentityKey
  {
    public final Object key;


    IdentityKey(Object key)
    {
      this.key = key;
    }

    public int hashCode()
    {
      // Consistent with the reference comparison in equals.
      return(System.identityHashCode(key));
    }

    public boolean equals(Object obj)
    {
      return(((IdentityKey)obj).key==key);
    }

    public String toString()
    {
      return(String.valueOf(key));
    }
  }
}
