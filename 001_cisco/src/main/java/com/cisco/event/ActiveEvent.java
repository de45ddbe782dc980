package com.cisco.event;

/**
 * An {@link Event} that dispatches itself. The {@link EventQueue} calls
 * {@link #dispatch()} on a dispatch thread instead of handing the event to
 * listeners.
 *
 * @see InvocationEvent
 */
public interface ActiveEvent {

    /**
     * Performs the work of this event.
     */
    void dispatch();
}
