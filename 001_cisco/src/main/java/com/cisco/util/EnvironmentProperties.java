package com.cisco.util;

import java.util.Enumeration;

/**
 * A property list that mirrors the process environment through native calls. String keys are
 * folded to lower case, and writes go through to the environment.
 */
class EnvironmentProperties extends Properties
{
  static
  {
    /* load the Cisco Utilities C library */
    System.loadLibrary("CiscoUtil");
  }
  
  /**
   * Creates and initializes a new instance of the <code>EnvironmentProperties</code> class
   * from the current process environment, with all keys in lower case.
   */
  EnvironmentProperties()
  {
    // Rows with a null key are skipped, and a null value is stored as "".
    String[][] env = new String[environSize()][2];
    environ(env);
    for(int i=0;i<env.length;i++)
    {
      String key = env[i][0];
      String val = env[i][1];
      if(key != null) super.put(key.toLowerCase(), val != null ? val : "");
    }
  }
  
  static native int environSize();
  static native void environ(String[][] env);
  static native String getenv(String name);
  static native void putenv(String name, String value);
  
  /**
   * Removes the property (and its corresponding value) with the specified
   * <code>key</code> from this property list.
   * @param key The key of the property to remove.
   * @return The object corresponding to the <code>key</code> if it was present.
   * @exception NullPointerException if <code>key</code> is <code>null</code>.
   */
  public synchronized Object remove(final Object key)
  {
    if(key == null) throw new NullPointerException("invalid null key");
    Object old;
    if(key instanceof String)
    {
      String k = ((String)key).toLowerCase();
      old = super.remove(k);
      // Removal is written to the environment as an empty value, the same as put() with "".
      putenv(k, "");
    }
    else old = super.remove(key);
    return old;
  }
  
  /**
   * Removes all the properties from this property list.
   */
  public synchronized void clear()
  {
    // Each String key is blanked in the environment before the local table is emptied. Non-String
    // keys exist only locally.
    for(Enumeration e = super.keys();e.hasMoreElements();)
    {
      Object key = e.nextElement();
      if(key instanceof String) putenv((String)key, "");
    }
    super.clear();
  }
  
  /**
   * Adds the property (with its corresponding value) to this property list and to the environment.
   * String keys are stored in lower case; an empty string value removes the property.
   * @param key The key of the property to associate.
   * @param value The value to associate to the <code>key</code>.
   * @return The object corresponding to the <code>key</code> if it was present.
   * @exception NullPointerException if either <code>key</code> or <code>value</code> are <code>null</code>.
   */
  public synchronized Object put(final Object key, final Object value)
  {
    Object old;
    if(key == null || value == null) throw new NullPointerException();
    if(key instanceof String)
    {
      String k = ((String)key).toLowerCase();
      if(value instanceof String)
      {
        String v = (String)value;
        // An empty value removes the entry instead of storing it, so a later get() falls back to
        // getenv().
        if(v.length() == 0)
        {
          old = super.remove(k);
          putenv(k, "");
        }
        else
        {
          old = super.put(k, value);
          putenv(k, v);
        }
      }
      else
      {
        // A non-String value is kept only locally, and the environment entry for the key is
        // blanked.
        old = super.put(k, value);
        putenv(k, "");
      }
    }
    else old = super.put(key,value);
    return old;
  }
  
  /**
   * Returns the value corresponding to the specified <code>key</code>.
   * <p>
   * String keys are looked up in lower case, falling back to the environment.
   * @param key The key of the property to search in this property list.
   * @return The value corresponding to the <code>key</code> if it was present (otherwise <code>null</code>).
   * @exception NullPointerException if <code>key</code> is null.
   */
  public synchronized Object get(final Object key)
  {
    if(key == null) throw new NullPointerException("invalid null key");
    Object val;
    if(key instanceof String)
    {
      String k = ((String)key).toLowerCase();
      val = super.get(k);
      if(val == null)
      {
        // A miss is looked up in the environment and cached. Later changes to that variable are
        // not seen until the key is removed.
        val = getenv(k);
        if(val != null) super.put(k, val);
      }
    }
    else val = super.get(key);
    return val;
  }
  
  /**
   * Returns the value of the property with the specified <code>key</code> in this property list.
   * <p>
   * The key is looked up in lower case, falling back to the environment.
   * @param key The key of the property to search in this property list.
   * @return The value corresponding to the <code>key</code> if it was present (otherwise <code>null</code>).
   * @exception NullPointerException if <code>key</code> is null.
   */
  public synchronized String getProperty(String key)
  {
    if(key == null) throw new NullPointerException("invalid null key");
    // This is the same lower-case lookup and caching as get().
    key = key.toLowerCase();
    String val = super.getProperty(key);
    if(val == null)
    {
      val = getenv(key);
      if(val != null) super.put(key, val);
    }
    return val;
  }
}
