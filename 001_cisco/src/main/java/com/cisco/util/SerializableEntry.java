package com.cisco.util;

import java.io.Serializable;
import java.util.Map;

/**
 * A serializable copy of a Map.Entry, taken when it is created and no longer linked to its map.
 */
public class SerializableEntry implements Map.Entry, Serializable
{
    private final Object key;
    private final Object value;

    private SerializableEntry()
    {
        key = null;
        value = null;
    }

    public SerializableEntry(Map.Entry e)
    {
        this.key = e.getKey();
        this.value = e.getValue();
    }

    public Object getKey()
    {
        return key;
    }

    public Object getValue()
    {
        return value;
    }

    /**
     * The copy has no link back to the map, so it cannot be changed.
     */
    public Object setValue(Object value)
    {
        throw new UnsupportedOperationException("Serializable Entry");
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof Map.Entry)) {
            return false;
        }
        Map.Entry e = (Map.Entry)o;
        return (key == null ? e.getKey() == null : key.equals(e.getKey())) &&
               (value == null ? e.getValue() == null : value.equals(e.getValue()));
    }

    public int hashCode()
    {
        return (key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
    }

    public String toString()
    {
        return key + "=" + value;
    }
}
