/*
 * Lets producer threads feed a consumer through an Enumeration. add appends elements and wakes
 * waiting readers. hasMoreElements blocks until an element arrives or the enumeration is
 * completed, either by calling completed() or by reaching an expected count of added elements.
 */
package com.cisco.util;

import java.util.Enumeration;
import java.util.LinkedList;

public class DynamicEnumeration implements Enumeration
{
  private final LinkedList objects = new LinkedList();
  private boolean completed = false;
  /**
   * Holds -1 when no count is expected. With a count of 2, the second add drops it to 0 and
   * completes the enumeration, so a third add throws.
   */
  private int num;
  
  public DynamicEnumeration()
  {
    num = -1;
  }
  
  public DynamicEnumeration(int num)
  {
    if(num < 0) throw new IllegalArgumentException("invalid negative expected number: " + num);
    this.num = num;
  }
  
  public synchronized boolean hasMoreElements()
  {
    while(objects.isEmpty())
    {
      if(completed) return false;
      try {wait();} catch(InterruptedException exception) {}
    }
    return true;
  }
  
  public synchronized Object nextElement()
  {
    if(!hasMoreElements()) throw new java.util.NoSuchElementException("Dynamic Enumeration");
    return objects.removeFirst();
  }
  
  public synchronized void add(Object element)
  {
    if(completed) throw new IllegalStateException("Dynamic Enumeration");
    objects.addLast(element);
    if(num != -1)
    {
      if(--num == 0) completed = true;
    }
    notifyAll();
  }
  
  public synchronized void completed()
  {
    if(!completed)
    {
      completed = true;
      notifyAll();
    }
  }
  
  public final synchronized boolean isCompleted()
  {
    return completed;
  }
}
