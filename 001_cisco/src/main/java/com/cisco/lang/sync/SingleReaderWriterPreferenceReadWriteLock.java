/*
 * Writer-preference read-write lock that admits one active reader at a time and, when a read ends,
 * signals a waiting reader if the base signals nobody.
 */
package com.cisco.lang.sync;

import EDU.oswego.cs.dl.util.concurrent.WriterPreferenceReadWriteLock;

public
class SingleReaderWriterPreferenceReadWriteLock
  extends WriterPreferenceReadWriteLock
{
  protected
  boolean
  allowReader()
  {
    return(super.allowReader()&&activeReaders_==0);
  }

  protected
  synchronized
  Signaller
  endRead()
  {
    Signaller s = super.endRead();
    if(s==null&&waitingReaders_ > 0)
      s = readerLock_;
    return(s);
  }
}
