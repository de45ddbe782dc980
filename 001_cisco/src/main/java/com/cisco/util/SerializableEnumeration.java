/*
 * Drains the given enumeration once, at construction, into an array and then serves those copied
 * elements. Map.Entry elements are replaced by SerializableEntry copies. A null argument throws
 * NullPointerException, and an empty source reuses the shared EmptyEnumerator instance.
 */
package com.cisco.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Map;

/**
 * A serializable wrapper for an Enumeration.
 */
public final class SerializableEnumeration implements Enumeration, Serializable
{
    private Enumeration _enum;

    private SerializableEnumeration() {}

    public SerializableEnumeration(Enumeration _enum)
    {
        if (_enum == null) {
            throw new NullPointerException("invalid null enumeration");
        }
        // An exhausted source needs no array, so the shared empty enumeration stands in for it.
        if (!_enum.hasMoreElements()) {
            this._enum = EmptyEnumerator.enumeration;
            return;
        }
        ArrayList objects = new ArrayList();
        // This loop consumes the caller's enumeration, which is exhausted once the constructor
        // returns.
        while (_enum.hasMoreElements()) {
            Object o = _enum.nextElement();
            if (o instanceof Map.Entry) {
                o = new SerializableEntry((Map.Entry)o);
            }
            objects.add(o);
	}
        this._enum = new ArrayEnumeration(objects.toArray());
    }

    public final boolean hasMoreElements() {
        return _enum.hasMoreElements();
    }
    public final Object nextElement() {
	// Past the last copied element, the inner NoSuchElementException is rethrown with this class's
	// own message.
	try {
            return _enum.nextElement();
        } catch (java.util.NoSuchElementException x) {
            throw new java.util.NoSuchElementException("Serializable Enumeration");
        }
    }
    public String toString() {
        return _enum.toString();
    }
}
