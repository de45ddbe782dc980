/*
 * An enumeration that never yields: hasMoreElements is always false and nextElement always throws,
 * and callers can share the single instance from instance().
 */
package com.cisco.util;

import java.io.Serializable;
import java.util.Enumeration;

public final class EmptyEnumerator implements Enumeration, Serializable
{
  public static final Enumeration enumeration = new EmptyEnumerator();
  
  public static Enumeration instance()
  {
    return enumeration;
  }
  
  public boolean hasMoreElements()
  {
    return false;
  }
  
  public Object nextElement()
  {
    throw new java.util.NoSuchElementException("Empty Enumerator");
  }
  
  public String toString()
  {
    return "{}";
  }
}
