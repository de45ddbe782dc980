package com.cisco.event;

/**
 * Marks {@link Event} classes whose queued instances may be combined with a
 * later one of the same source and class by {@link ComplexEventQueue}.
 *
 * @see Event#coalesceEvents(Event)
 */
public interface Coalesceable {
}
