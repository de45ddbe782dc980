package com.cisco.util;

import java.util.Enumeration;
import java.util.Locale;

/**
* Instances are created within this package, so there is no public constructor provided.
*/
public final class CharsetResourceBundle extends ResourceBundle {
    private final String charset;

    CharsetResourceBundle(String charset, ResourceBundle parent) {
        this.parent = parent;
        this.charset = charset;
    }

    public final Locale getLocale() {
        // The locale comes from the parent, so parent must not be null.
        return parent.getLocale();
    }

    Locale getRequestedLocale() {
        return parent.getRequestedLocale();
    }

    /**
    * Returns the charset name given at construction.
    */
    public final String getCharset() {
        return charset;
    }

    /**
     * This bundle holds no entries of its own; it only carries the charset.
     */
    protected final Object handleGetObject(String key) {
        return null;
    }

    protected final Enumeration handleGetKeys() {
        return null;
    }
}
