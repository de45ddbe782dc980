package com.cisco.util;

import com.cisco.text.LocaleFormat;
import com.cisco.text.NumberFormat;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Locale;

/**
 * A <code>ConfigProperties</code> object is like a 
 * <code>java.util.Properties</code> object. It encodes and decodes the
 * values of the properties in certain data types without using references,
 * with a few extra features. 
 * Whenever the value associated to a property is not found in the
 * configuration module, then its value is searched in the defaults
 * module (if present), and if not found there, the corresponding
 * "get" methods return <code>null</code>.
 * <p>
 */
public class ConfigProperties extends Properties
{
/**
 * The default local configuration.
 *
 * @serial
 */
    public final Properties config;

/**
 * Creates an empty configuration wrapper with no configuration associated.
 * Private to disallow the creation of empty objects.
 */
    private ConfigProperties() { this.config = null; }

/**
 * Creates a configuration wrapper with this configuration and a null
 * defaults table.
 * @param config assigned configuration.
 */
    public ConfigProperties(Properties config) { this(config, null); }

/**
 * Creates a configuration wrapper with this configuration and this
 * defaults table.
 * @param config assigned configuration.
 * @param defaults assigned defaults model.
 */
    public ConfigProperties(Properties config, java.util.Properties defaults) { 
        // super(defaults) has to come first in a Java constructor, so the defaults table is stored
        // before the null check on config can throw.
        super(defaults); 
        // A null configuration is refused here, so every later synchronized(config) and config
        // call can rely on a table being present.
        if (config == null) throw new NullPointerException();
        this.config = config; 
        listDefaults = true;
    }

/**
 * Logs errors.
 * @param key the property name that raised the error.
 * @param msg the error message.
 * @param e the exception that raised the error, or null.
 */
    protected void log(Object key, String msg, Throwable e) {
        // Locking System.err keeps one message and its stack trace together when several threads
        // log at once.
        synchronized(System.err) {
            // With no exception to report, a NullPointerException carrying the key is made so that
            // a stack trace still shows where the value was asked for.
            if (e == null) e = new NullPointerException(key.toString());
            System.err.print(msg + ": ");
            e.printStackTrace(System.err);
            System.err.flush();
        }
    }

/**
 * Puts a value in the configuration.
 *
 * @param key property key to set.
 * @param value new property value.
 * @return the object previously associated to this key.
 * @throws NullPointerException if either key or value are null.
 */
    public Object put(Object key, Object value) {
        if (key == null || value == null) throw new NullPointerException();
        Object oldObject = null;
        // Reading the old value and writing the new one under the lock on config makes the pair
        // atomic against other code that also locks config. Setters only ever write the
        // configuration and never the defaults table.
        synchronized(config) {
            // A failure reading the old value is ignored: the new value is still stored and null
            // is returned.
            try { oldObject = config.get(key); }
            catch (Exception e) { }
            config.put(key, value);
        }
        // The previous value comes from the configuration only, so a key that existed only in the
        // defaults returns null.
        return oldObject;
    }

/**
 * Sets a property value.
 *
 * @param key property key to set.
 * @param value new property value.
 * @return the object previously associated to this key.
 * @throws NullPointerException if either key or value are null.
 */
    public Object setProperty(String key, String value) {
        if (key == null || value == null) throw new NullPointerException();
        Object oldObject = null;
        synchronized(config) {
            try { oldObject = config.getProperty(key); }
            catch (Exception e) { }
            config.setProperty(key, value);
        }
        return oldObject;
    }

/**
 * A convenience method to set integer parameters.
 * @param key assigned to the property.
 * @param value of the property.
 * @return the previous property value.
 */
    public int setIntProperty(String key, int value) {
        if (key == null) throw new NullPointerException();
        Object obj = null;
        // -1 is returned when the key was absent, when it could not be parsed, and when it really
        // held -1.
        int oldValue = -1;
        synchronized(config) {
            try { 
                obj = config.get(key); 
                if (obj instanceof Integer)
                    oldValue = ((Integer) obj).intValue();
                else if (obj != null)
                    oldValue = Integer.parseInt(obj.toString());
            } catch (Exception e) { }
            // A value already held as an Integer object stays an Integer. Anything else, including
            // a missing key, is written as decimal text: 42 becomes "42".
            if (obj instanceof Integer)
                config.put(key, value);
            else
                config.setProperty(key, Integer.toString(value));
        }
        return oldValue;
    }

/**
 * A convenience method to set long parameters.
 * @param key assigned to the property.
 * @param value of the property.
 * @return the previous property value.
 */
    public long setLongProperty(String key, long value) {
        if (key == null) throw new NullPointerException();
        Object obj = null;
        // As in setIntProperty, -1 means absent, unparsable, or a stored -1.
        long oldValue = -1;
        synchronized(config) {
            try {
                obj = config.get(key);
                if (obj instanceof Long)
                    oldValue = ((Long) obj).longValue();
                else if (obj != null)
                    oldValue = Long.parseLong(obj.toString());
            } catch (Exception e) { }
            // A stored Long stays a Long. Otherwise the value is written as decimal text.
            if (obj instanceof Long)
                config.put(key, value);
            else
                config.setProperty(key, Long.toString(value));
        }
        return oldValue;
    }

/**
 * A convenience method to set binary parameters.
 * @param key assigned to the property.
 * @param value of the property.
 * @return the previous property value.
 */
    public byte[] setBinaryProperty(String key, byte value[]) {
        if (key == null) throw new NullPointerException();
        Object obj = null;
        byte oldValue[] = null;
        boolean isArray = false;
        synchronized(config) {
            try {
                obj = config.get(key);
                // getComponentType() is null for anything that is not an array, so only a byte[]
                // takes the first branch. If the old text cannot be parsed, null is returned.
                if (obj != null)
                    if ( obj.getClass().getComponentType() == Byte.TYPE ) {
                        isArray = true; 
                        oldValue = (byte[]) obj;
                    } else
                        oldValue = NumberFormat.parseBinary(obj.toString());
            } catch (Exception e) { }
            // Only a stored byte[] is replaced by the new array itself. Text values and missing
            // keys get the NumberFormat binary text form.
            if (isArray)
                config.put(key, value);
            else
                config.setProperty(key, NumberFormat.toBinaryString(value));
        }
        return oldValue;
    }

/**
 * A convenience method to set boolean parameters.
 * @param key assigned to the property.
 * @param value of the property.
 * @return the previous property value.
 */
    public boolean setBooleanProperty(String key, boolean value) {
        if (key == null) throw new NullPointerException();
        // The old value is false when the key was missing or held anything but "true" in any case
        // with surrounding blanks. For example, " TRUE " reads as true and "yes" reads as false.
        boolean oldValue = false;
        synchronized(config) {
            try {
                String bool = config.getProperty(key);
                if (bool != null) 
                    oldValue = bool.trim().equalsIgnoreCase("true");
            } catch (Exception e) { }
            // The value is always stored as the text "true" or "false", whatever form the old
            // value had.
            config.setProperty(key, value ? "true" : "false");
        }
        return oldValue;
    }

/**
 * A convenience method to set locale parameters.
 * @param key assigned to the property.
 * @param value of the property.
 * @return the previous property value.
 */
    public Locale setLocaleProperty(String key, Locale value) {
        if (key == null) throw new NullPointerException();
        Locale oldValue = null;
        synchronized(config) {
            try {
                String locale = config.getProperty(key);
                if (locale != null) 
                    oldValue = LocaleFormat.parseLocale(locale.trim());
            } catch (Exception e) { }
            // String.valueOf turns a null locale into the text "null".
            config.setProperty(key, String.valueOf(value));
        }
        return oldValue;
    }

/**
 * A convenience method to set currency parameters.
 * @param key assigned to the property.
 * @param value of the property.
 * @return the previous property value.
 */
    public Currency setCurrencyProperty(String key, Currency value) {
        if (key == null) throw new NullPointerException();
        Currency oldValue = null;
        synchronized(config) {
            try {
                String currency = config.getProperty(key);
                if (currency != null) 
                    oldValue = new Currency(currency.trim());
            } catch (Exception e) { }
            // String.valueOf turns a null currency into the text "null".
            config.setProperty(key, String.valueOf(value));
        }
        return oldValue;
    }

/**
 * A convenience method to set color parameters.
 * @param key assigned to the property.
 * @param value of the property.
 * @return the previous property value.
 */
    public Color setColorProperty(String key, Color value) {
        if (key == null) throw new NullPointerException();
        // The colour is stored as the packed int from getRGB, alpha included; opaque red is
        // 0xFFFF0000, stored as -65536. The old value comes back through new Color(int), which
        // drops its alpha and makes it opaque. With no old value, setIntProperty returns -1, which
        // gives opaque white. A null value throws NullPointerException from getRGB.
        return new Color(setIntProperty(key, value.getRGB()));
    }

/**
 * Removes a property.
 *
 * @param key property to remove.
 * @return the property previously associated to this key.
 */
    public Object remove(Object key) {
        if (key == null) throw new NullPointerException();
        Object oldObject = null;
        synchronized(config) {
            // The previous value is read as a string property. Only the configuration loses the
            // key; the defaults keep theirs, so later gets still find the default.
            try { oldObject = config.getProperty((String) key); }
            catch (Exception e) { }
            config.remove(key);
        }
        return oldObject;
    }

/**
 * Returns a property value.
 * @param key property keyword.
 * @return the associated value by using the configuration or 
 * by using the defaults table. Returns <code>null</code> if
 * no value has been found.
 */
    public Object get(Object key) { 
        if (key == null) throw new NullPointerException();
        return get(key, true);
    }

/**
 * Returns a property value.
 * @param key property keyword.
 * @return the associated value by using the configuration or 
 * by using the defaults table. Returns <code>null</code> if
 * no value has been found.
 */
    public String getProperty(String key) { 
        if (key == null) throw new NullPointerException();
        return getProperty(key, true);
    }

/**
 * Returns a property value.
 * @param key property keyword.
 * @param useDefaults whether to use the defaults or not.
 * @return the associated value by using the configuration or 
 * by using the defaults table. Returns <code>null</code> if
 * no value has been found.
 */
    protected Object get(Object key, boolean useDefaults) { 
        Object val = null;
        // A failing lookup is logged and then treated like a missing value, so the defaults are
        // still consulted.
        try { val = config.get(key); }
        catch (Exception e) { 
            log(key, "Configuration parameter '" + key + "' error: ", e);
        }
        if (val == null && useDefaults)
            val = getDefault(key);
        return val;
    }

/**
 * Returns a property value.
 * @param key property keyword.
 * @param useDefaults whether to use the defaults or not.
 * @return the associated value by using the configuration or 
 * by using the defaults table. Returns <code>null</code> if
 * no value has been found.
 */
    protected String getProperty(String key, boolean useDefaults) { 
        String val = null;
        try { val = config.getProperty(key); }
        catch (Exception e) { 
            log(key, "Configuration parameter '" + key + "' error: ", e);
        }
        if (val == null && useDefaults)
            val = getDefaultProperty(key);
        return val;
    }

/**
 * Returns a default property.
 * @param key property keyword.
 * @return the associated value within the defaults table. 
 * Returns <code>null</code> if no value has been found.
 */
    protected Object getDefault(Object key) {
        Object val = null;
        try { val = defaults == null ? null : defaults.get(key); }
        catch (Exception e) { 
            log(key, "Configuration default parameter '" + key + "' "
                             + "access error: ", e);
        }
        // A miss is logged even when there is no defaults table at all. Every key missing from
        // both tables therefore writes a stack trace to System.err.
        if (val == null)
            log(key, "Configuration default parameter '" + key + "' "
                             + "missing error: ", null);
        return val;
    }

/**
 * Returns a default property.
 * @param key property keyword.
 * @return the associated value within the defaults table. 
 * Returns <code>null</code> if no value has been found.
 */
    protected String getDefaultProperty(String key) {
        String val = null;
        try { val = defaults == null ? null : 
                     defaults.getProperty(key); }
        catch (Exception e) { 
            log(key, "Configuration default parameter '" + key + "' "
                             + "access error: ", e);
        }
        // As in getDefault, a miss is logged even when no defaults table exists.
        if (val == null)
            log(key, "Configuration default parameter '" + key + "' "
                             + "missing error: ", null);
        return val;
    }

/**
 * Returns a property value.
 *
 * @param key property keyword.
 * @param defaultValue default value to return.
 * @return the associated value by using the configuration or 
 * by using the defaults table. Returns <code>defaultValue</code>
 * if no value has been found.
 */
    public String getProperty(String key, String defaultValue) { 
        // getProperty(key) already consults the defaults and logs their miss, so defaultValue is
        // used only when both tables lack the key.
        String val = getProperty(key);
        return val == null ? defaultValue : val; 
    }

/**
 * A convenience method to retrieve integer parameters.
 * @param key property keyword.
 * @return the associated value from the configuration, or
 * <code>-1</code> if no value has been found.
 */
    public int getIntProperty(String key) {
        return getIntProperty(key, -1);
    }

/**
 * A convenience method to retrieve integer parameters.
 * The defaults table is only used when the configured value
 * cannot be parsed.
 * @param key property keyword.
 * @param defaultValue default value to return.
 * @return the associated value by using the configuration or 
 * by using the defaults table. Returns <code>defaultValue</code>
 * if no value has been found.
 */
    public int getIntProperty(String key, int defaultValue) {
        if (key == null) throw new NullPointerException();
        // The defaults are bypassed here: a key missing from the configuration returns
        // defaultValue at once. The defaults are read only after the configured value fails to
        // parse. Config "12x" with default "7" gives 7; a missing config value with default "7"
        // gives defaultValue.
        Object val = get(key, false);
        if (val != null)
            try { 
                if ( val instanceof Integer )
                    return ((Integer) val).intValue();
                // Integer.parseInt accepts an optional sign but no blanks, so " 5" fails and falls
                // through to the defaults.
                return Integer.parseInt(val.toString()); 
            }
            catch (NumberFormatException e) { 
                log(key, "Configuration parameter '" + key + "' "
                                 + "error formatting value '" + val + "': ", e);
                // Only a NumberFormatException leads here; any other exception from the conversion
                // reaches the caller.
                val = getDefault(key);
                if (val != null)
                    try { 
                        if ( val instanceof Integer )
                            return ((Integer) val).intValue();
                        return Integer.parseInt(val.toString()); 
                    }
                    catch (NumberFormatException ex) { 
                        log(key, "Configuration default parameter "
                                         + "'" + key + "' error formatting "
                                         + "value '" + val + "': ", ex);
                        return defaultValue;
                    }
                return defaultValue;
            }
        return defaultValue;
    }

/**
 * A convenience method to retrieve long parameters.
 * @param key property keyword.
 * @return the associated value from the configuration, or
 * <code>-1</code> if no value has been found.
 */
    public long getLongProperty(String key) {
        return getLongProperty(key, -1);
    }

/**
 * A convenience method to retrieve long parameters.
 * The defaults table is only used when the configured value
 * cannot be parsed.
 * @param key property keyword.
 * @param defaultValue default value to return.
 * @return the associated value by using the configuration or 
 * by using the defaults table. Returns <code>defaultValue</code>
 * if no value has been found.
 */
    public long getLongProperty(String key, long defaultValue) {
        if (key == null) throw new NullPointerException();
        // Same lookup order as getIntProperty: the defaults are read only when the configured
        // value fails Long.parseLong.
        Object val = get(key, false);
        if (val != null)
            try { 
                if ( val instanceof Long )
                    return ((Long) val).longValue();
                return Long.parseLong(val.toString());
            }
            catch (NumberFormatException e) { 
                log(key, "Configuration parameter '" + key + "' "
                                 + "error formatting value '" + val + "': ", e);
                val = getDefault(key);
                if (val != null)
                    try { 
                        if ( val instanceof Long )
                            return ((Long) val).longValue();
                        return Long.parseLong(val.toString());
                    }
                    catch (NumberFormatException ex) { 
                        log(key, "Configuration default parameter "
                                         + "'" + key + "' error formatting "
                                         + "value '" + val + "': ", ex);
                        return defaultValue;
                    }
                return defaultValue;
            }
        return defaultValue;
    }

/**
 * A convenience method to retrieve binaries parameters.
 * @param key property keyword.
 * @return the associated value from the configuration, or
 * <code>null</code> if no value has been found.
 */
    public byte[] getBinaryProperty(String key) {
        return getBinaryProperty(key, null);
    }

/**
 * A convenience method to retrieve binaries parameters.
 * The defaults table is only used when the configured value
 * cannot be parsed.
 * @param key property keyword.
 * @param defaultValue default value to return.
 * @return the associated value by using the configuration or 
 * by using the defaults table. Returns <code>defaultValue</code>
 * if no value has been found.
 */
    public byte[] getBinaryProperty(String key, byte[] defaultValue) {
        if (key == null) throw new NullPointerException();
        // Same lookup order. A byte[] held directly is returned as it is; other values go through
        // NumberFormat.parseBinary.
        Object val = get(key, false);
        if (val != null)
            try { 
                if ( val.getClass().getComponentType() == Byte.TYPE )
                    return (byte[]) val;
                return NumberFormat.parseBinary(val.toString());
            }
            catch (NumberFormatException e) { 
                log(key, "Configuration parameter '" + key + "' "
                                 + "error formatting value '" + val + "': ", e);
                // Only a NumberFormatException from the parse leads to the defaults.
                val = getDefault(key);
                if (val != null)
                    try { 
                        if ( val.getClass().getComponentType() == Byte.TYPE )
                            return (byte[]) val;
                        return NumberFormat.parseBinary(val.toString());
                     }
                     catch (NumberFormatException ex) { 
                         log(key, "Configuration default parameter "
                                          + "'" + key + "' error formatting "
                                          + "value '" + val + "': ", ex);
                         return defaultValue;
                     }
                return defaultValue;
            }
        return defaultValue;
    }

/**
 * A convenience method to retrieve boolean parameters.
 * @param key property keyword.
 * @return the associated value by using the configuration or 
 * by using the defaults table. Returns <code>false</code> if
 * no value has been found.
 */
    public boolean getBooleanProperty(String key) {
        return getBooleanProperty(key, false);
    }

/**
 * A convenience method to retrieve boolean parameters.
 * @param key property keyword.
 * @param defaultValue default value to return.
 * @return the associated value by using the configuration or 
 * by using the defaults table. Returns <code>defaultValue</code>
 * if no value has been found.
 */
    public boolean getBooleanProperty(String key, boolean defaultValue) {
        if (key == null) throw new NullPointerException();
        // Unlike the other typed getters, a key missing from the configuration falls back to the
        // defaults table here.
        String val = getProperty(key, false);
        if (val == null)
            val = getDefaultProperty(key);
        if (val != null)
            return val.trim().equalsIgnoreCase("true");
        return defaultValue;
    }

/**
 * A convenience method to retrieve locale parameters.
 * @param key property keyword.
 * @return the associated value from the configuration, or
 * <code>null</code> if no value has been found.
 */
    public Locale getLocaleProperty(String key) {
        return getLocaleProperty(key, null);
    }

/**
 * A convenience method to retrieve locale parameters.
 * The defaults table is only used when the configured value
 * cannot be parsed.
 * @param key property keyword.
 * @param defaultValue default value to return.
 * @return the associated value by using the configuration or 
 * by using the defaults table. Returns <code>defaultValue</code>
 * if no value has been found.
 */
    public Locale getLocaleProperty(String key, Locale defaultValue) {
        if (key == null) throw new NullPointerException();
        // The defaults are read only when parsing the configured value throws
        // IllegalArgumentException. A missing key returns defaultValue.
        Object val = get(key, false);
        if (val != null)
            try { 
                if ( val instanceof Locale )
                    return ((Locale) val);
                return LocaleFormat.parseLocale(val.toString());
            }
            catch (IllegalArgumentException e) { 
                log(key, "Configuration parameter '" + key + "' "
                                 + "error formatting value '" + val + "': ", e);
                val = getDefault(key);
                if (val != null)
                    try { 
                        if ( val instanceof Locale )
                            return ((Locale) val);
                        return LocaleFormat.parseLocale(val.toString());
                     }
                     catch (IllegalArgumentException ex) { 
                         log(key, "Configuration default parameter "
                                          + "'" + key + "' error formatting "
                                          + "value '" + val + "': ", ex);
                         return defaultValue;
                     }
                return defaultValue;
            }
        return defaultValue;
    }

/**
 * A convenience method to retrieve currency parameters.
 * @param key property keyword.
 * @return the associated value from the configuration, or
 * <code>null</code> if no value has been found.
 */
    public Currency getCurrencyProperty(String key) {
        return getCurrencyProperty(key, null);
    }

/**
 * A convenience method to retrieve currency parameters.
 * The defaults table is only used when the configured value
 * cannot be parsed.
 * @param key property keyword.
 * @param defaultValue default value to return.
 * @return the associated value by using the configuration or 
 * by using the defaults table. Returns <code>defaultValue</code>
 * if no value has been found.
 */
    public Currency getCurrencyProperty(String key, Currency defaultValue) {
        if (key == null) throw new NullPointerException();
        // The defaults are read only when the Currency constructor throws
        // IllegalArgumentException. A missing key returns defaultValue.
        Object val = get(key, false);
        if (val != null)
            try { 
                if ( val instanceof Currency )
                    return ((Currency) val);
                return new Currency(val.toString());
            }
            catch (IllegalArgumentException e) { 
                log(key, "Configuration parameter '" + key + "' "
                                 + "error formatting value '" + val + "': ", e);
                val = getDefault(key);
                if (val != null)
                    try { 
                        if ( val instanceof Currency )
                            return ((Currency) val);
                        return new Currency(val.toString());
                     }
                     catch (IllegalArgumentException ex) { 
                         log(key, "Configuration default parameter "
                                          + "'" + key + "' error formatting "
                                          + "value '" + val + "': ", ex);
                         return defaultValue;
                     }
                return defaultValue;
            }
        return defaultValue;
    }

/**
 * A convenience method to retrieve color parameters.
 * @param key property keyword.
 * @return the associated value by using the configuration or 
 * by using the defaults table. Returns <code>null</code> if
 * no value has been found.
 */
    public Color getColorProperty(String key) {
        return getColorProperty(key, null);
    }

/**
 * A convenience method to retrieve color parameters.
 * @param key property keyword.
 * @param defaultValue default value to return.
 * @return the associated value by using the configuration or 
 * by using the defaults table. Returns <code>defaultValue</code>
 * if no value has been found.
 */
    public Color getColorProperty(String key, Color defaultValue) {
        if (key == null) throw new NullPointerException();
        // Unlike the other typed getters, this one falls back to the defaults both when the
        // configured value is missing and when it fails to parse.
        Object val = get(key, false);
        if (val != null)
            try { 
                // Values are decimal integers as written by setColorProperty: "-16777216" is
                // opaque black, while text such as "#FF0000" fails to parse. new Color(int)
                // ignores the top alpha byte.
                return new Color(Integer.parseInt(val.toString())); 
            }
            catch (NumberFormatException e) { 
                log(key, "Configuration parameter '" + key + "' "
                                 + "error formatting value '" + val + "': ", e);
            }
        // Reached after a parse failure or a missing value. A missing default is logged by
        // getDefault.
        val = getDefault(key);
        if (val != null)
            try { 
                return new Color(Integer.parseInt(val.toString())); 
            }
            catch (NumberFormatException ex) { 
                log(key, "Configuration default parameter "
                                 + "'" + key + "' error formatting "
                                 + "value '" + val + "': ", ex);
                return defaultValue;
            }
        return defaultValue;
    }

/**
 * Returns the property names of the configuration and of the defaults.
 * @see #enumerator
 */
    public Enumeration propertyNames() {
        Enumeration e = config.propertyNames();
        if (defaults == null) return e;
        // Without a defaults table only the configuration's names are listed. With one, the
        // defaults' names are passed first.
        return new OrCompoundEnumeration(defaults.propertyNames(), e);
    }

/**
 * Returns the configuration's key enumerator.
 * @see #propertyNames
 */
    protected Enumeration enumerator() {
        // Only the configuration's keys are returned; the defaults are left out, unlike
        // propertyNames.
        return config.keys();
    }

/**
 * Formats byte arrays as binary strings and booleans as
 * <code>true</code>/<code>false</code>; other objects are converted
 * by the superclass.
 */
    protected String convert(Object obj) {
        // These checks run before the superclass, so byte arrays and Booleans always get this
        // form.
        if (obj != null)
            if ( obj.getClass().getComponentType() == Byte.TYPE )
                return NumberFormat.toBinaryString((byte[]) obj);
            else if ( obj instanceof Boolean )
                return ((Boolean) obj).booleanValue() ? "true" : "false";
        return super.convert(obj);
    }

/**
 * Reads the configuration parameters into the configuration
 * from the given stream.
 * @param in an input stream from which to read the file.
 * @exception IOException if an I/O exception occurs.
 */
    public void load(InputStream in) throws IOException {
        config.load(in);
        // store() writes the loaded file's comments, order and version.
        comments = config.comments;
        order = config.order;
        setVersion(config.getVersion());
    }

}
