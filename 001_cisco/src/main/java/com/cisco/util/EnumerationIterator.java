package com.cisco.util;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * An Iterator over the elements of an Enumeration. An Enumeration cannot remove, so neither
 * can this Iterator.
 */
public class EnumerationIterator implements Iterator
{
  private final Enumeration _enum;
  
  /**
   * @exception NullPointerException if <code>_enum</code> is <code>null</code>
   */
  public EnumerationIterator(final Enumeration _enum)
  {
    super();
    if(_enum == null) throw new NullPointerException();
    this._enum = _enum;
  }
  
  public boolean hasNext()
  {
    return _enum.hasMoreElements();
  }
  
  public Object next()
  {
    return _enum.nextElement();
  }
  
  public void remove()
  {
    throw new UnsupportedOperationException("Enumeration Iterator");
  }
}
