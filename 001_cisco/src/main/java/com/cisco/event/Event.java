package com.cisco.event;

import java.util.EventObject;

/**
 * This class expands on {@link EventObject} by providing a type or ID for
 * <code>EventObject</code> instances.  <code>Event</code>
 * classes can be used with the {@link EventQueue} for coalescing of
 * similar events.
 * <p>
 * Coalescing sequential {@link Event} instances can often be done reliably
 * when only the most recent <code>Event</code> is of interest. For example,
 * if a <em>MouseMovedEvent</em> is received multiple times while the event is
 * on the <code>EventQueue</code>, then all but the most recently received
 * <em>MouseMovedEvent</em> can be dropped without loss of vital information.
 *
 * @see ActiveEvent
 * @see Coalesceable
 * @see EventListener
 * @see EventQueue
 */
public abstract class Event extends EventObject {
    
    /**
     * Default source of <code>Event</code> instances that are created by the
     * {@link #Event()} and {@link #Event(int)} constructors.
     */
    public static final Object NULL_SOURCE = new Object();
    
    /**
     * This field contains the descriptive value or the event type of
     * <code>this</code> <code>Event</code>.
     *
     * @see #getID
     */
    protected int id;
    
    /**
     * Creates an event with id 0 and {@link #NULL_SOURCE} as source.
     * This constructor can be used if the source is irrelevant.
     */
    public Event() {
        // NULL_SOURCE stands in for "no source" because EventObject rejects a null source.
        this(NULL_SOURCE, 0);
    }
    
    /**
     * Creates an event with the given id and {@link #NULL_SOURCE} as source.
     * This constructor can be used if the source is irrelevant.
     */
    public Event(int id) {
        this(NULL_SOURCE, id);
    }
    
    /**
     * Creates an event with the given source and id.  The event
     * <em>source</em> must not be <code>null</code>.
     */
    public Event(Object source, int id) {
        // EventObject throws IllegalArgumentException for a null source.
        super(source);
        this.id = id;
    }
    
    /**
     * Returns the value of the <tt>source</tt> field.
     *
     * @return  the value of the <tt>source</tt> field, or {@link #NULL_SOURCE}
     *          if the source is irrelevant
     */
    public final Object getSource() {
        // Never null, because the constructors always pass a source to EventObject.
        return source;
    }
    
    /**
     * Returns the id of <code>this</code> <code>Event</code> which describes
     * the type of <code>Event</code>.
     */
    public final int getID() {
        return id;
    }
    
    /**
     * Attempts to combine this {@link Event} with a later one into a single
     * {@link Event} instance.  Returns the event to use in place of both,
     * or <code>null</code> if the events cannot be coalesced.
     * <p>
     * This implementation returns <em>this</em> if the <em>id</em>'s of
     * <em>this</em> and <em>event</em> match, otherwise <code>null</code>.
     * 
     * @param event  new event that may succeed this <code>Event</code>
     *
     * @return  the coalesced <code>Event</code>, or <code>null</code>
     *
     * @see #getID()
     */
    protected Event coalesceEvents(Event event) {
        // Matching ids keep the older, queued event and drop the newer one. For example, a queued
        // id 5 absorbs a new id 5, while a new id 6 queues separately. Override to keep the newer
        // event or merge data.
        return id == event.id ? this : null;
    }
    
    /**
     * Dispatches <code>this</code> {@link Event} to the given {@link
     * EventListener}.  It is invoked by the {@link EventQueue} for every
     * {@link EventListener} instance that should be notified of the
     * occurrence of <code>this</code> {@link Event}.  Subclasses override
     * this method to cast the listener and call the appropriate method on it.
     * <p>
     * This implementation always throws an
     * <code>IllegalArgumentException</code>.
     *
     * @param listener  a client to notify of the occurrence of this {@link Event}
     * @param map       the event listener map of the queue
     *
     * @see EventQueue#postEvent(Event)
     * @see EventListener
     */
    protected void dispatchEvent(EventListener listener, EventListenerMap map) {
        // Subclasses must override this for every listener type they support; otherwise each
        // listener call fails and is only logged by the queue.
        throw new IllegalArgumentException((listener == null) ? "invalid null listener" : "invalid listener type: " + listener.getClass().getName());
    }
    
    /**
     * Called once <tt>this</tt> <tt>Event</tt> instance has been
     * dispatched to all of its {@link EventListener} instances.
     */
    protected void dispatchDone(EventListenerMap map) { }
    
    
    /**
     * Returns a <code>String</code> describing <code>this</code>
     * <code>Event</code>.
     *
     * @return  a <code>String</code> describing <code>this</code> <code>Event</code>
     */
    public String toString() {
        // The output has the form ClassName[params] on source; paramString supplies the bracketed
        // part.
        return getClass().getName() + "[" + paramString() + "] on " + source;
    }
    
    /**
     * Returns a <code>String</code> representing the parameters of
     * <code>this</code> <code>Event</code>.  This method is called by the
     * {@link #toString()} method of <code>Event</code> to build the
     * <code>String</code> in the form <code>EventClass[paramString]
     * on Source</code>.
     *
     * @return  a <code>String</code> representing the parameters of this
     *          <code>Event</code>
     */
    public String paramString() {
        return "";
    }
}
