package com.cisco.util;

/**
 * The rules of a <i>"filter"</i> pattern, as applied by
 * {@link FilterEnumeration}, {@link FilterIterator} and {@link FilterListIterator}.
 */
public interface Filter
{
  /**
   * Returned by {@link #filter(Object)} to drop the element.
   */
  public static final Object INVALID_OBJECT = new Object();
  
  
  /**
   * @param o the element to filter
   * @return the element to pass on (<code>o</code> itself or a replacement), or
   *         {@link #INVALID_OBJECT} to drop it
   */
  public Object filter(Object o);
}
