package com.cisco.event;

/**
 * Marks {@link Event} classes whose instances from the same source are
 * dispatched one after another, never concurrently, by
 * {@link ComplexEventQueue}.
 */
public interface SingleThreadModel {
}
