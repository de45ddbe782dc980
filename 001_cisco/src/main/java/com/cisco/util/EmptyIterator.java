package com.cisco.util;

import java.io.Serializable;
import java.util.Iterator;

/**
 * An Iterator over nothing, in the manner of {@link EmptyEnumerator}.
 */
public final class EmptyIterator implements Iterator, Serializable
{
  /**
   * This instance holds no state and can be shared by every caller.
   */
  public static final Iterator iterator = new EmptyIterator();
  
  private EmptyIterator()
  {
  }
  
  public boolean hasNext()
  {
    return false;
  }
  
  public Object next()
  {
    throw new java.util.NoSuchElementException("Empty Iterator");
  }
  
  public void remove()
  {
    throw new IllegalStateException("Empty Iterator");
  }
  
  public String toString()
  {
    return "{}";
  }
}
