package com.cisco.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Iterator;

/**
 * Performs a <i>"filter"</i> pattern.
 */
public class FilterIterator implements Iterator
{
  private final Iterator i;
  private final Filter filter;
  private transient Object next = Filter.INVALID_OBJECT;
  /**
   * Holds the element last returned by next(). remove() is allowed only while it is set.
   */
  private transient Object remove = Filter.INVALID_OBJECT;
  
  
  private FilterIterator()
  {
    super();
    i = null;
    filter = null;
  }
  
  
  /**
   * Creates and initializes a new instance of the <code>FilterIterator</code> class from the given arguments.
   * @param i the <code>Iterator</code> to apply the filter rules
   * @param filter the filter rules to apply to <code>i</code>
   * @exception NullPointerException if either <code>i</code> or <code>filter</code> is <code>null</code>
   */
  public FilterIterator(final Iterator i, final Filter filter)
  {
    super();
    if(i == null || filter == null) throw new NullPointerException();
    this.i = i;
    this.filter = filter;
  }
  
  
  public boolean hasNext()
  {
    while(next == Filter.INVALID_OBJECT && i.hasNext())
    {
      next = filter.filter(i.next());
      // The look-ahead moved the underlying iterator past the returned element, so remove() is
      // refused after hasNext() pulls a new one.
      remove = Filter.INVALID_OBJECT;
    }
    return next != Filter.INVALID_OBJECT;
  }
  
  
  public Object next()
  {
    if(!hasNext()) throw new java.util.NoSuchElementException("Filter Iterator");
    remove = next;
    next = Filter.INVALID_OBJECT;
    return remove;
  }
  
  
  public void remove()
  {
    if(remove == Filter.INVALID_OBJECT) throw new IllegalStateException("Filter Iterator");
    // This is cleared before delegating, so a second remove() fails even if the underlying call
    // threw.
    remove = Filter.INVALID_OBJECT;
    try{i.remove();}
    catch(UnsupportedOperationException exception) {throw new UnsupportedOperationException("Filter Iterator");}
    catch(IllegalStateException exception) {throw new IllegalStateException("Filter Iterator");}
  }
  
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    in.defaultReadObject();
    next = Filter.INVALID_OBJECT;
    // Transient fields are reset, because initializers do not run on deserialization.
    remove = Filter.INVALID_OBJECT;
  }
  
}
