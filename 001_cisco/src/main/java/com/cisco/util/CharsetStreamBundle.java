package com.cisco.util;

import java.util.Locale;

/**
* Instances are created within this package, so there is no public constructor provided.
*/
public final class CharsetStreamBundle extends FilterStreamBundle {
    private final String charset;

    CharsetStreamBundle(String charset, StreamBundle in) {
        super(in);
        this.charset = charset;
    }

    public final Locale getLocale() {
        // The locale comes from the wrapped bundle, which the constructor always supplies as a
        // StreamBundle.
        return ((StreamBundle) in).getLocale();
    }

    /**
    * Returns the charset name given at construction.
    */
    public final String getCharset() {
        return charset;
    }
}
