package com.cisco.util;

import java.io.IOException;

/**
 * Thrown by {@link StreamBundle#getBundle} when no stream can be found for a name.
 */
public class MissingStreamException extends IOException {
    private final String name;

    /**
     * @param message the detail message
     * @param name the name, with its locale suffix, that could not be found
     */
    public MissingStreamException(String message, String name) {
        super(message);
        this.name = name;
    }

    /**
     * Returns the name of the missing stream.
     */
    public String getName() {
        return name;
    }
}
