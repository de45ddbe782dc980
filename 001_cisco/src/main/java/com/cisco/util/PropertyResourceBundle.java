/*
 * Resource bundle backed by a properties stream: the constructor reads every key/value pair into a
 * plain java.util.Properties table that serves all lookups and key listings, and the nested Loader
 * finds the .properties resource for a base name and locale suffix and builds a bundle from it, or
 * returns null when none exists.
 */
package com.cisco.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Enumeration;
import java.util.Locale;

public class PropertyResourceBundle extends ResourceBundle {

  private final java.util.Properties lookup = new 
    java.util.Properties();
  private final String locale;

  public PropertyResourceBundle(InputStream in, String locale)
    throws IOException {

    lookup.load(in);
    this.locale = locale;
  }

  public Locale getLocale() {
    return getLocaleFromString(locale);
  }

  public Object handleGetObject(String key) {
    return lookup.get(key);
  }

  protected final Enumeration handleGetKeys() {
    return lookup.keys();
  }

  static class Loader implements ResourceBundle.Loader {
    public ResourceBundle load(String basename, 
            String locale, 
            ClassLoader loader) throws Exception
    {
        // The locale string is appended with no separator, so any separator must be part of it;
        // base name a.b.Msgs with locale _fr gives a/b/Msgs_fr.properties.
        final String resName = 
            basename.replace('.', '/') + locale + ".properties";
        InputStream stream = (InputStream)AccessController.doPrivileged(
            new PrivilegedAction() {
                public Object run() {
                    if (loader != null) {
                        return loader.getResourceAsStream(resName);
                    }
                    else {
                        return ClassLoader.getSystemResourceAsStream(resName);
                    }
                }
            });
    
        if (stream != null) {
            try {
                // make sure it is a buffered stream
                if (!(stream instanceof BufferedInputStream)) {
                    stream = new BufferedInputStream(stream);
                }
                return new PropertyResourceBundle(stream, locale);
            }
            finally {
                // The stream is closed once the constructor has read it, also when loading throws,
                // and errors from closing are dropped.
                try { stream.close(); } catch (Exception e) { }
            }
        }

        return null;
    }
  }
}
