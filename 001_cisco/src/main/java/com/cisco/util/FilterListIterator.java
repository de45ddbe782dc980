package com.cisco.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ListIterator;

/**
 * Performs a <i>"filter"</i> pattern.
 */
public class FilterListIterator implements ListIterator
{
  protected final ListIterator i;
  protected final Filter filter;
  
  protected transient Object remove = Filter.INVALID_OBJECT;
  /**
   * Holds the last element returned by next() or previous(). add() requires it, while remove() and
   * set() require remove.
   */
  protected transient Object last = Filter.INVALID_OBJECT;
  
  protected transient Object next = Filter.INVALID_OBJECT;
  protected transient int nextIndex = 0;
  protected transient Object previous = Filter.INVALID_OBJECT;
  protected transient int previousIndex = -1;
  /**
   * Counts the underlying steps taken by look-ahead since the last returned element, +1 forward
   * and -1 backward. next() and previous() reset it to 0.
   */
  protected transient int movement = 0;
  /**
   * True when the last element was returned by next(), false when by previous().
   */
  protected transient boolean forward = true;
  
  
  private FilterListIterator()
  {
    super();
    i = null;
    filter = null;
  }
  
  
  /**
   * Creates and initializes a new instance of the <code>FilterListIterator</code> class from the given arguments.
   * @param i the <code>ListIterator</code> to apply the filter rules
   * @param filter the filter rules to apply to <code>i</code>
   * @exception NullPointerException if either <code>i</code> or <code>filter</code> is <code>null</code>
   */
  public FilterListIterator(final ListIterator i, final Filter filter)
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
      nextIndex = i.nextIndex();
      next = filter.filter(i.next());
      movement++;
      // A forward look-ahead discards any backward one, since the underlying cursor has moved.
      previous = Filter.INVALID_OBJECT;
    }
    // When nothing is accepted, the index is reread so nextIndex() reports the underlying end
    // position.
    if(next == Filter.INVALID_OBJECT) nextIndex = i.nextIndex();
    return next != Filter.INVALID_OBJECT;
  }
  
  
  public Object next()
  {
    if(!hasNext()) throw new java.util.NoSuchElementException("Filter List Iterator");
    last = remove = next;
    next = previous = Filter.INVALID_OBJECT;
    movement = 0; // no movement
    forward = true;
    return last;
  }
  
  private void moveback()
  {
    int m = movement;
    // Reverses the look-ahead on the underlying iterator, one step per counted step, then steps
    // over the last returned element again in its direction, so remove, set or add of the
    // underlying iterator act on it. The look-ahead results are dropped.
    for(;m > 0;m--) i.previous();
    for(;m < 0;m++) i.next();
    if(movement != 0) {
      if(forward) {i.previous(); i.next();}
      else {i.next(); i.previous();}
    }
    movement = 0;
    next = previous = Filter.INVALID_OBJECT;
  }
  
  public void remove()
  {
    if(remove == Filter.INVALID_OBJECT) throw new IllegalStateException("Filter List Iterator");
    try{moveback(); i.remove(); last = remove = Filter.INVALID_OBJECT;}
    catch(UnsupportedOperationException exception) {throw new UnsupportedOperationException("Filter List Iterator");}
    catch(IllegalStateException exception) {throw new IllegalStateException("Filter List Iterator");}
  }
  
  
  public boolean hasPrevious()
  {
    if(movement > 0)
    {
      // A forward look-ahead is reversed first, so the backward search starts from the last
      // returned element.
      for(;movement > 0;movement--) i.previous();
      next = Filter.INVALID_OBJECT;
    }
    while(previous == Filter.INVALID_OBJECT && i.hasPrevious())
    {
      previousIndex = i.previousIndex();
      previous = filter.filter(i.previous());
      movement--;
      next = Filter.INVALID_OBJECT;
    }
    if(previous == Filter.INVALID_OBJECT) previousIndex = i.previousIndex();
    return previous != Filter.INVALID_OBJECT;
  }
  
  
  public Object previous()
  {
    if(!hasPrevious()) throw new java.util.NoSuchElementException("Filter List Iterator");
    last = remove = previous;
    next = previous = Filter.INVALID_OBJECT;
    movement = 0; // no movement
    forward = false;
    return last;
  }
  
  
  public int nextIndex()
  {
    // This may advance the underlying iterator to find the next accepted element. The result is
    // that element's underlying index.
    hasNext();
    return nextIndex;
  }
  
  
  public int previousIndex()
  {
    hasPrevious();
    return previousIndex;
  }
  
  
  public void set(final Object o)
  {
    if(remove == Filter.INVALID_OBJECT) throw new IllegalStateException("Filter List Iterator");
    // After set, the new value becomes the current element, so a further set() or remove() applies
    // to it.
    try{moveback(); i.set(o); last = remove = o;}
    catch(UnsupportedOperationException exception) {throw new UnsupportedOperationException("Filter List Iterator");}
    catch(IllegalStateException exception) {throw new IllegalStateException("Filter List Iterator");}
  }
  
  
  public void add(final Object o)
  {
    // add() acts only after next() or previous() has returned an element. Otherwise the call has
    // no effect.
    if(last != Filter.INVALID_OBJECT)
    {
      try
      {
        moveback();
        i.add(o);
        // After an add, remove() and set() are refused until next() or previous() is called again.
        last = remove = next = previous = Filter.INVALID_OBJECT;
      }
      catch(UnsupportedOperationException exception) {throw new UnsupportedOperationException("Filter List Iterator");}
      catch(IllegalStateException exception) {throw new IllegalStateException("Filter List Iterator");}
    }
  }
  
  
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    in.defaultReadObject();
    
    // Transient fields are reset to their initial values, because initializers do not run on
    // deserialization.
    remove = Filter.INVALID_OBJECT;
    last = Filter.INVALID_OBJECT;
    
    next = Filter.INVALID_OBJECT;
    nextIndex = 0;
    previous = Filter.INVALID_OBJECT;
    previousIndex = -1;
    movement = 0;
  }
  
}
