/*
 * Wraps an input stream as a bundle, keeping its locale as text and parsing it on each getLocale
 * call.
 */
package com.cisco.util;

import java.io.InputStream;
import java.util.Locale;

public final class FileStreamBundle extends FilterStreamBundle
{
  private final String locale;
  
  FileStreamBundle(final InputStream in, final String locale)
  {
    super(in);
    this.locale = locale;
  }
  
  public Locale getLocale()
  {
    return StreamBundle.getLocaleFromString(locale);
  }
}
