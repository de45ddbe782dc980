/*
 * Tracks at most one reference-counted permit per Sync or Async object, keyed by identity, so
 * repeated acquisitions of the same lock share one Permit. Sync permits arrive through addPermit
 * from the inherited Collector. Async permits go through acquire, which either reuses a live
 * permit, gets one at once through a new RequesterWrapper, or queues the requester on that wrapper
 * until the Async calls acquired back and the wrapper hands the permit to each queued requester.
 * Entries whose ref has dropped to zero are pruned lazily by list, isEmpty, get, release and
 * toString. allocLock guards both maps and dispatchSemaphore, and list waits while any dispatch
 * pass is running.
 */
package com.cisco.lang.sync;

import com.cisco.lang.sync.Async.Requester;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public
class PermitSet
  extends PermitCollection
{
  /**
   * Number of dispatch passes in progress, raised by dispatch and acquired and lowered in their
   * finally blocks; list blocks while it is nonzero, and the decrement that reaches zero wakes it
   * with notifyAll.
   */
  private       long dispatchSemaphore = 0;
  /**
   * IdentityKey of the Sync or Async to its current Permit; keys compare by reference, so two
   * equal but distinct lock objects get separate entries.
   */
  private final Map permits = new HashMap();
  /**
   * IdentityKey of an Async to the RequesterWrapper queuing requesters for it; added when the
   * Async cannot hand out a permit at once, removed when the queue empties or acquired fires.
   */
  private final Map wrappers = new HashMap();


  protected
  Permit
  getPermit(Object key)
  {
    synchronized(allocLock) {
      return(((Permit)permits.get(new IdentityKey(key))));
    }
  }

  protected
  Permit
  addPermit(Permit permit)
  {
    synchronized(allocLock) {
      IdentityKey key = new IdentityKey(permit.getSync());
      // Keeps one entry per Sync. If the existing permit can still be acquired, it stays and the
      // new one is released (re-adding the same permit just gains a reference). If it throws
      // IllegalStateException, the new permit replaces it.
      Permit old = (Permit)permits.put(key,permit);
      if(old!=null) {
        try {
          old.acquire();
          // put has already replaced the entry, so the old permit must be put back explicitly
          // before it is returned.
          permits.put(key,old);
          if(old!=permit)
            permit.release();
          return(old);
        }
        catch(IllegalStateException e) {}
      }
      return(permit);
    }
  }

  /**
   * Has three outcomes: a live permit already in the map is returned with one more reference; a
   * fresh wrapper's init returns a permit straight from the Async; or the requester is queued and
   * null is returned, meaning the permit arrives later through the requester's acquired callback.
   */
  protected
  AsyncPermit
  acquire(Async async,Async.Requester requester)
    throws InterruptedException
  {
    synchronized(allocLock) {
      Object  key = new IdentityKey(async);
      AsyncPermit permit = (AsyncPermit)permits.get(key);
      if(permit!=null) {
        try {
          permit.acquire();
          return(permit);
        }
        catch(IllegalStateException e) {}
      }
      // An existing wrapper means a request to the Async is already outstanding, so this requester
      // joins its queue instead of issuing another.
      RequesterWrapper wrapper = (RequesterWrapper)wrappers.get(key);
      if(wrapper==null) {
        wrapper = new RequesterWrapper(async,key);
        // init registers the wrapper in wrappers only when the Async returns null; otherwise the
        // permit is stored and the new wrapper is dropped.
        permit = wrapper.init();
        if(permit!=null)
          return(permit);
      }
      wrapper.acquire(requester);
      return(null);
    }
  }

  /**
   * Withdraws a queued requester and returns null when no wrapper exists; the wrapper's own
   * unacquire runs outside this block and takes allocLock itself.
   */
  protected
  AsyncPermit
  unacquire(Async async,Async.Requester requester)
    throws AttemptTimeoutException
  {
    RequesterWrapper wrapper;
    synchronized(allocLock) {
      wrapper = (RequesterWrapper)wrappers.get(new IdentityKey(async));
      if(wrapper==null)
        return(null);
    }
    return(wrapper.unacquire(requester));
  }

  /**
   * Returns a snapshot of live permits once no dispatch is running, removing zero-ref entries from
   * the map as it goes. An interrupt during the wait is recorded and the flag restored afterwards
   * instead of throwing, so the wait still completes.
   */
  protected
  List
  list()
  {
    synchronized(allocLock) {
      boolean interrupted = false;
      try {
        for(;dispatchSemaphore!=0;) {
          try {
            allocLock.wait();
          }
          catch(InterruptedException e) {
            interrupted = true;
          }
        }
      }
      finally {
        if(interrupted)
          Thread.currentThread().interrupt();
      }
      List list = new LinkedList();
      for(Iterator i=permits.values().iterator();i.hasNext();) {
        Permit permit = (Permit)i.next();
        if(permit.ref==0){
          i.remove();
          continue;
        }
        list.add(permit);
      }
      return(list);
    }
  }

  /**
   * Prunes zero-ref entries first, so a map holding only exhausted permits reports empty.
   */
  public
  boolean
  isEmpty()
  {
    synchronized(allocLock) {
      for(Iterator i=permits.values().iterator();i.hasNext();) {
        Permit permit = (Permit)i.next();
        if(permit.ref==0)
          i.remove();
      }
      return(permits.isEmpty());
    }
  }

  /**
   * Returns null both for a missing entry and for an exhausted one, removing the exhausted entry.
   */
  public
  SyncPermit
  get(Sync sync)
  {
    synchronized(allocLock) {
      IdentityKey key = new IdentityKey(sync);
      SyncPermit permit = (SyncPermit)permits.get(key);
      if(permit!=null&&permit.ref==0) {
        permits.remove(key);
        return(null);
      }
      return(permit);
    }
  }

  public
  AsyncPermit
  get(Async async)
  {
    synchronized(allocLock) {
      IdentityKey key = new IdentityKey(async);
      AsyncPermit permit = (AsyncPermit)permits.get(key);
      if(permit!=null&&permit.ref==0) {
        permits.remove(key);
        return(null);
      }
      return(permit);
    }
  }

  /**
   * Drops one reference from the first live permit whose wrapped object equals the argument (by
   * equals, not identity), removing the entry at zero. An IllegalStateException removes that entry
   * and the search continues; null means nothing matched. Locks are taken accessLock then
   * allocLock, the same order as the base class acquire and attempt, which hold accessLock while
   * list takes allocLock.
   */
  public
  Permit
  release(Object permit)
  {
    synchronized(accessLock) {
      synchronized(allocLock) {
        for(Iterator i=permits.values().iterator();i.hasNext();) {
          Permit p = (Permit)i.next();
          if(p.ref==0) {
            i.remove();
            continue;
          }
          if(p.permit.equals(permit)) {
            try {
              p.release();
              if(p.ref==0)
                i.remove();
              return(p);
            }
            catch(IllegalStateException e) {
              i.remove();
            }
          }
        }
      }
    }
    return(null);
  }

  /**
   * Drops one reference from this Sync's permit; at zero the entry is removed, and
   * SyncPermit.release has already returned the underlying permit to the Sync.
   */
  public
  Permit
  release(Sync sync)
  {
    synchronized(accessLock) {
      synchronized(allocLock) {
        IdentityKey key = new IdentityKey(sync);
        SyncPermit permit = (SyncPermit)permits.get(key);
        if(permit!=null) {
          try {
            permit.release();
            if(permit.ref==0)
              permits.remove(key);
            return(permit);
          }
          catch(IllegalStateException e) {
            permits.remove(key);
          }
        }
      }
    }
    return(null);
  }

  public
  Permit
  release(Async async)
  {
    synchronized(accessLock) {
      synchronized(allocLock) {
        IdentityKey key = new IdentityKey(async);
      AsyncPermit permit = (AsyncPermit)permits.get(key);
      if(permit!=null) {
        try {
          permit.release();
          if(permit.ref==0)
            permits.remove(key);
          return(permit);
        }
        catch(IllegalStateException e) {
          permits.remove(key);
        }
      }
      return(null);
      }
    }
  }

  /**
   * Calls releaseAll on every permit, ignoring ones already exhausted, then clears the map; the
   * wrappers map is left as it is.
   */
  public
  void
  releaseAll()
  {
    synchronized(accessLock) {
      synchronized(allocLock) {
        for(Iterator i=permits.values().iterator();i.hasNext();) {
          Permit permit = (Permit)i.next();
          try {
            permit.releaseAll();
          }
          catch(IllegalStateException e) {
          }
        }
        permits.clear();
      }
    }
  }

  /**
   * Building the string also prunes zero-ref entries, so only live permits appear, separated by
   * commas.
   */
  public
  String
  toString()
  {
    StringBuffer buf = new StringBuffer("[");
    boolean first = true;
    synchronized(allocLock) {
      for(Iterator i=permits.values().iterator();i.hasNext();) {
        Permit permit = (Permit)i.next();
        if(permit.ref==0) {
          i.remove();
          continue;
        }
        if(!first)
          buf.append(", ");
        else first = false;
        buf.append(permit);
      }
    }
    buf.append("]");
    return(buf.toString());
  }

  /**
   * Acts as the single Async.Requester for one Async and fans a granted permit out to its queued
   * requesters in FIFO order, each getting its own reference.
   */
  private
  class RequesterWrapper
    implements Async.Requester
  {
    private final LinkedList requesters = new LinkedList();
    private final Async      async;
    private final Object     key;
    /**
     * Latest permit obtained for this Async, shared by every requester it is dispatched to; null
     * until the Async hands one over.
     */
    private       AsyncPermit permit = null;


    public RequesterWrapper(Async async,Object key)
    {
      this.async = async;
      this.key = key;
    }

    /**
     * Asks the Async again unless the current permit is still live, storing any permit it returns.
     * Interrupts are swallowed and the call retried, with the flag restored at the end, so this
     * never throws InterruptedException when called from unacquire's finally block.
     */
    private
    void
    reinit()
    {
      synchronized(allocLock) {
        if(permit!=null&&permit.ref>0)
          return;
        boolean interrupted = false;
        for(;;){
          try {
            Object permit = async.acquire(this,null);
            if(permit!=null) {
              this.permit = new AsyncPermit(async,permit);
              permits.put(key,this.permit);
            }
            break;
          }
          catch(InterruptedException e){
            interrupted = true;
          }
        }
        if(interrupted)
          Thread.currentThread().interrupt();
      }
    }

    AsyncPermit
    init()
      throws InterruptedException
    {
      synchronized(allocLock) {
        Object permit = async.acquire(this,null);
          if(permit==null) {
            wrappers.put(key,this);
          return(null);
        }
        this.permit = new AsyncPermit(async,permit);
        permits.put(key,this.permit);
        return(this.permit);
      }
    }

    void
    acquire(Requester requester)
    {
      synchronized(allocLock) {
        requesters.add(requester);
      }
    }

    /**
     * Removes the requester from the queue, returning null if it was not queued. A live permit
     * gives the caller a new reference at once; otherwise async.unacquire is asked, and a null
     * answer throws AttemptTimeoutException. When dispatch is set, the outer finally runs
     * dispatch(true) to share the permit with the remaining requesters and then release the extra
     * reference taken here.
     */
    AsyncPermit
    unacquire(Requester requester)
      throws AttemptTimeoutException
    {
      boolean dispatch = false;
      try {
        synchronized(allocLock) {
          if(!requesters.remove(requester))
            return(null);
          if(requesters.isEmpty())
            wrappers.remove(key);
          if(permit!=null&&permit.ref>0) {
            permit.acquire();
            return(permit);
          }
          try {
            Object permit = async.unacquire(this,null);
            if(permit==null)
              throw(new AttemptTimeoutException(async));
            this.permit = new AsyncPermit(async,permit);
            permits.put(key,this.permit);
            this.permit.acquire();
            dispatch = true;
            return(this.permit);
          }
          finally {
            // With requesters still queued, this falls back to reinit; a return from this finally
            // replaces the try block's return or exception, and the reference taken here is the
            // one dispatch(true) later releases.
            if(!dispatch&&!requesters.isEmpty()) {
              reinit();
              if(permit!=null) {
                dispatch = true;
                permit.acquire();
                return(permit);
              }
            }
          }
        }
      }
      finally {
        if(dispatch)
          dispatch(true);
      }
    }

    /**
     * Pops requesters one at a time under allocLock and calls each one's acquired outside the lock
     * with a fresh reference; a true answer keeps the reference, while false or any throwable
     * other than the three rethrown errors releases it. The first pop raises dispatchSemaphore
     * until the pass ends. On an empty queue the wrapper is unregistered and, if release is true,
     * the caller's reference is dropped. Returns whether any requester kept the permit.
     */
    boolean
    dispatch(boolean release)
    {
      boolean result = false;
      boolean dispatching = false;
      try {
        for(;;) {
          Requester requester = null;
          boolean done = false;
          synchronized(allocLock) {
            if(requesters.isEmpty()) {
              wrappers.remove(key);
              done = true;
            } else {
              requester = (Requester)requesters.removeFirst();
              if(!dispatching) {
                ++dispatchSemaphore;
                dispatching = true;
              }
            }
          }
          if(done) {
            if(release)
              permit.release();
            return(result);
          }
          boolean required = false;
          try {
            permit.acquire();
            // The assignment in the condition records whether this requester kept its reference,
            // so the finally knows whether to release it.
            if(required=requester.acquired(async,permit))
              result = true;
          }
          catch(OutOfMemoryError e) {throw(e);}
          catch(StackOverflowError e) {throw(e);}
          catch(ThreadDeath t) {throw(t);}
          catch(Throwable e) {}
          finally {
            if(!required)
              permit.release();
            else result = true;
          }
        }
      }
      finally {
        if(dispatching) {
          synchronized(allocLock) {
            if(--dispatchSemaphore==0)
              allocLock.notifyAll();
          }
        }
      }
    }

    /**
     * Callback from the Async for a queued request; returns false if the wrapper is no longer
     * registered. Otherwise it stores the permit and dispatches it. If nobody kept it and its ref
     * is 1, the entry is removed and false returned; otherwise one reference is released and true
     * returned.
     */
    public boolean
    acquired(Async async,Object p)
    {
      boolean result = false;
      boolean dispatching = false;
      synchronized(allocLock) {
        if(wrappers.remove(key)==null)
          return(false);
        permit = new AsyncPermit(async,p);
        permits.put(key,permit);
        // Raised under allocLock before any requester is called, so list cannot take a snapshot
        // between the map insertion and the dispatch.
        ++dispatchSemaphore;
        dispatching = true;
      }
      try {
        if(dispatch(false)) {
          result = true;
          permit.release();
        } else {
          synchronized(allocLock) {
            if(permit.ref==1) {
              permits.remove(key);
              return(result);
            }
            result = true;
            permit.release();
          }
        }
      }
      finally {
        if(dispatching) {
          synchronized(allocLock) {
            if(--dispatchSemaphore==0)
              allocLock.notifyAll();
          }
        }
      }
      return(result);
    }

    public
    String
    toString()
    {
      return("PS:"+async.getName());
    }
  }
}
