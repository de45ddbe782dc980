/*
 * Reference-counted permit from a Sync: when the count reaches zero, the held object is returned,
 * either by releasing it as a nested Permit or through the Sync's release.
 */
package com.cisco.lang.sync;

public
class SyncPermit
  extends Permit
{
  public final Sync sync;

  protected SyncPermit()
  {
    throw(new IllegalStateException("invalid constructor"));
  }

  public SyncPermit(Sync sync,Object permit)
  {
    super(permit);
    this.sync = sync;
  }

  final Object getSync(){return(sync);}

  /**
   * Releasing at zero throws IllegalStateException, which PermitSet catches to drop stale entries.
   */
  public synchronized void release()
  {
    if(ref==0)
      throw(new IllegalStateException("permit no longer allocated"));
    if(--ref==0){
      if(permit instanceof Permit)
        ((Permit)permit).release();
      else sync.release(permit);
    }
  }

  public String toString()
  {
    if(permit instanceof Permit)
      return(((Permit)permit).toString()+"("+ref+")");
    else return(sync+"."+sync.getPermitName(permit)+"("+ref+")");
  }
}
