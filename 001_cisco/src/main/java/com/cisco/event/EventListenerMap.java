package com.cisco.event;

import java.util.Iterator;

/**
 * Registry of {@link EventListener} instances by event class and, optionally, by event source,
 * used by the {@link EventQueue} implementations to find the listeners of an {@link Event}.
 * <p>
 * The <code>ALL_*</code> constants are wildcards: a listener added with {@link #ALL_SOURCES}
 * receives events of its class from every source, and the remove methods take
 * {@link #ALL_LISTENERS}, {@link #ALL_EVENTS} and {@link #ALL_SOURCES} to remove more than one
 * registration at a time.
 *
 * @see EventListenerMapImpl
 */
public abstract class EventListenerMap {

    /**
     * Stands for every source.
     */
    public static final Object ALL_SOURCES = null;

    /**
     * Stands for every event class.
     */
    public static final Class ALL_EVENTS = null;

    /**
     * Stands for every listener.
     */
    public static final EventListener ALL_LISTENERS = null;

    /**
     * Registers a listener for events of the given class from all sources.
     */
    public abstract void add(EventListener l, Class event);

    /**
     * Registers a listener for events of the given class from the given source.
     */
    public abstract void add(EventListener l, Class event, Object source);

    /**
     * Removes every registration of the listener.
     */
    public abstract boolean remove(EventListener l);

    /**
     * Removes the registrations of the listener for the given event class.
     */
    public abstract boolean remove(EventListener l, Class event);

    /**
     * Removes the registration of the listener for the given event class and source.
     */
    public abstract boolean remove(EventListener l, Class event, Object source);

    /**
     * Removes every listener registered for the given event class and source.
     */
    public abstract boolean removeAll(Class event, Object source);

    /**
     * Removes every listener registered for the given source.
     */
    public abstract boolean removeAll(Object source);

    /**
     * Returns the listeners that should receive the given event.
     */
    protected abstract Iterator get(Event event);
}
