package com.cisco.event;

/**
 * Marker interface for clients that receive {@link Event} instances from an
 * {@link EventQueue}. Each {@link Event} subclass casts the listener in its
 * <code>dispatchEvent</code> method and calls the matching method on it.
 *
 * @see Event#dispatchEvent(EventListener, EventListenerMap)
 */
public interface EventListener {
}
