package com.cisco.event;

/**
 * A simple linked-list event queue; this class is trivial compared to its parent
 * implementation <code>{@link AbstractEventQueue}</code>.
 */

public class SimpleEventQueue extends AbstractEventQueue {

  /** number of queued items */
  private int size = 0; 

  /** storage for the queued items (as a list) */
  protected final LinkedItem head   = new LinkedItem();

  /** creates an empty Queue with a default pool size of 1 */
  public SimpleEventQueue() {

    // Creates the queue with a single dispatch thread.
    this(1);
  }
  
  public SimpleEventQueue(int num) {

    super(new EventListenerMapImpl());
    
    createDispatchThreads(num);
  }

	/**
	 * Creates no dispatch threads, so createDispatchThreads is left to the caller.
	 */
	protected SimpleEventQueue(EventListenerMap map) {

	  super(map);
	}
    
  protected int queueSize() {
      return size;
  }
 
	/**
	 * Scans from the oldest item and returns the first dispatchable one, which may skip items that
	 * are not yet dispatchable. Returns null when the list is empty or nothing qualifies.
	 */
	protected Item getNextItem() {

	  for(LinkedItem i = head.next; i != head; i = i.next) {
				      
	    if(i.isDispatchable()) return i;
	  }
				  
	  return null; // nothing able to dispatch
	}
	    
  protected boolean insertEvent(Event event) {

    final LinkedItem item = new LinkedItem();

    item.set(event);

    // head is a sentinel in a circular list, so inserting before it appends at the tail and keeps
    // posting order.
    item.insertBefore(head); 

    return true;
  }

  public String toString() {return "SimpleEventQueue-" + id;}

  protected class LinkedItem extends Item {

    protected LinkedItem next     = null;
    protected LinkedItem previous = null;
    
    /**
     * Links to itself, so a lone head means an empty list. Constructing a node does not change
     * size.
     */
    protected LinkedItem(){
      
	    super();
	    
      previous = this;
      next     = this;
    }

    protected final void insertBefore(LinkedItem item){
      
      previous           = item.previous;
			item.previous      = this;
      next               = item;

      previous.next      = this;
      
      size++;
    }
	  
    protected final void insertAfter(LinkedItem item){
      
      next           = item.next;
      item.next      = this;
      previous       = item;
      
      next.previous  = this;
      
      size++;
    }
	  
    /**
     * Links are cleared afterwards, so a second remove on the same item throws
     * NullPointerException.
     */
    public void remove() {
      
      previous.next = this.next;
      next.previous = this.previous;
      
      previous      = null;
      next          = null;
      
      size--;
    }
	  
  }

}
