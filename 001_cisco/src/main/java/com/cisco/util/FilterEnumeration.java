package com.cisco.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Enumeration;

/**
 * Performs a <i>"filter"</i> pattern.
 * <p>
 * Supports serialization if the <code>Filter</code> instance and the <code>Enumeration</code> will support serialization.
 */
public class FilterEnumeration implements Enumeration, Serializable
{
  private final Enumeration _enum;
  private final Filter filter;
  /**
   * Holds one look-ahead result of the filter. INVALID_OBJECT means nothing is pending.
   */
  private transient Object next = Filter.INVALID_OBJECT;
  
  private FilterEnumeration()
  {
    super();
    _enum = null;
    filter = null;
  }
  
  
  /**
   * Creates and initializes a new instance of the <code>FilterEnumeration</code> class from the given arguments.
   * @param _enum the <code>Enumeration</code> to apply the filter rules
   * @param filter the filter rules to apply to <code>_enum</code>
   * @exception NullPointerException if either <code>_enum</code> or <code>filter</code> is <code>null</code>
   */
  public FilterEnumeration(final Enumeration _enum, final Filter filter)
  {
    super();
    if(_enum == null || filter == null) throw new NullPointerException();
    this._enum = _enum;
    this.filter = filter;
  }
  
  
  public boolean hasMoreElements()
  {
    while(next == Filter.INVALID_OBJECT && _enum.hasMoreElements()) next = filter.filter(_enum.nextElement());
    return next != Filter.INVALID_OBJECT;
  }
  
  
  public Object nextElement()
  {
    if(!hasMoreElements()) throw new java.util.NoSuchElementException("Filter Enumeration");
    Object n = next;
    next = Filter.INVALID_OBJECT;
    return n;
  }
  
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    in.defaultReadObject();
    // Field initializers do not run on deserialization, so the sentinel is restored here. An
    // element looked ahead before serialization is lost.
    next = Filter.INVALID_OBJECT;
  }
}
