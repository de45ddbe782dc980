/*
 * Exposes one Windows registry key as a properties map: the key's values are the properties and
 * its subkeys come back as nested RegistryProperties objects opened on demand. Reads turn each
 * typed registry value into a Java object or a tagged string ("dword:", "hex:", "hex(7):"), and
 * writes turn such strings back into typed values before storing them. A DWORD value named by
 * VERSION_KEY holds a version number; the shared filter hides it from every property listing, and
 * size() leaves it out of the count. Observers either watch only this key (held by the superclass
 * and served by keyThread) or the whole subtree (held in observers and served by treeThread); put,
 * setProperty, remove and clear mark the object changed so both groups can be told. Instances
 * bound to a remote host go through setMonitoringFailure when they are built, and main converts
 * .properties files into registry import files.
 */
package com.cisco.util;

import com.cisco.text.NumberFormat;
import com.ice.jni.registry.NoSuchKeyException;
import com.ice.jni.registry.NoSuchValueException;
import com.ice.jni.registry.RegBinaryValue;
import com.ice.jni.registry.RegDWordValue;
import com.ice.jni.registry.RegMultiStringValue;
import com.ice.jni.registry.RegStringValue;
import com.ice.jni.registry.Registry;
import com.ice.jni.registry.RegistryException;
import com.ice.jni.registry.RegistryKey;
import com.ice.jni.registry.RegistryValue;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;

public class RegistryProperties extends ObservableProperties {

    /**
     * Shared wrappers for the seven registry roots; each one goes through the one-argument private
     * constructor, so it has no host and no defaults.
     */
    public static final RegistryProperties HKEY_CLASSES_ROOT    = new RegistryProperties(Registry.HKEY_CLASSES_ROOT);
    public static final RegistryProperties HKEY_CURRENT_USER    = new RegistryProperties(Registry.HKEY_CURRENT_USER);
    public static final RegistryProperties HKEY_LOCAL_MACHINE   = new RegistryProperties(Registry.HKEY_LOCAL_MACHINE);
    public static final RegistryProperties HKEY_USERS           = new RegistryProperties(Registry.HKEY_USERS);
    public static final RegistryProperties HKEY_PERFORMANCE_DATA
                                        = new RegistryProperties(Registry.HKEY_PERFORMANCE_DATA);
    public static final RegistryProperties HKEY_CURRENT_CONFIG  = new RegistryProperties(Registry.HKEY_CURRENT_CONFIG);
    public static final RegistryProperties HKEY_DYN_DATA        = new RegistryProperties(Registry.HKEY_DYN_DATA);

    /**
     * Name of the registry value that stores the version: the class's fully qualified name
     * followed by ".version". It is hidden by the filter and rejected as a property key.
     */
    public static final String  VERSION_KEY                     = RegistryProperties.class.getName() + ".version";


    /**
     * Open registry handle that every read and write goes through; the copy constructor shares the
     * same handle object rather than opening a new one.
     */
    protected final transient RegistryKey key;

    /**
     * Remote machine the key was reached through, or null for the local registry; subkey objects
     * inherit it so they stay on the same machine.
     */
    protected InetAddress host;

    /**
     * Tree-sensitive observers only; observers that watch just this key are held by the
     * superclass. Created lazily on the first tree observer and set back to null on a forced
     * getObservers.
     */
    private transient HashSet observers                         = null;
    /**
     * Monitor started with watchKeys false for key observers; paused when the last key observer
     * leaves and killed on monitoring failure or finalization.
     */
    private transient RegistryMonitorThread keyThread           = null;
    /**
     * Monitor started with watchKeys true for tree observers, with the same pause and kill rules
     * as keyThread.
     */
    private transient RegistryMonitorThread treeThread          = null;
    /**
     * Set by setChanged(true) only while tree observers exist; getObservers reads it to decide
     * whether they join the notified set, then clears it.
     */
    private transient boolean changed                           = false;

    /**
     * Set only by the public local constructors; put, setProperty, remove and clear throw
     * IllegalStateException while it is true.
     */
    protected transient boolean readOnly                        = false;
    protected transient boolean delayNotify                     = false;

    /**
     * Maps null names and the version value's name to INVALID_OBJECT. Every value-name enumeration
     * in this class is wrapped with it, so the version value never shows up as a property.
     */
    protected final Filter filter = new Filter() {
        public Object filter(Object obj) {
            if ( (obj == null) || VERSION_KEY.equals(obj) )
                return INVALID_OBJECT;
            else
                return obj;
        }
    };

    // Internal constructors

    private RegistryProperties() {
        // Leaves both host and key null, so any method that touches the registry would fail on an
        // instance built this way.
        super();

        host = null;
        key  = null;
    }

    private RegistryProperties(RegistryKey key) {
        this(null, key);
    }

    /**
     * Used only by the root wrappers, which pass a null host, so the monitoring-failure branch is
     * not taken for them.
     */
    private RegistryProperties(InetAddress host, RegistryKey key) {
        super();

        this.host = host;
        this.key  = key;

        if (this.host != null)
            setMonitoringFailure();
    }

    /**
     * Opens an existing subkey with openSubKey, so it never creates one. NoSuchKeyException is
     * rethrown unchanged, which lets getNoDefault and getPropertyKey treat it as "no such child"
     * and return null; every other registry error becomes an IllegalArgumentException that carries
     * the library's error message.
     */
    private RegistryProperties(InetAddress host, RegistryKey top, String key) throws NoSuchKeyException {
        super(null);

        this.host = host;
        try {
            this.key = top.openSubKey(key, 4);
        }
        catch (NoSuchKeyException e) {
            throw e;
        }
        catch (RegistryException e) {
            throw
                new com.cisco.lang.IllegalArgumentException(
                                             Registry.getErrorMessage(e.getErrorCode()),
                                             e
                                             );
        }

        if (this.host != null)
            setMonitoringFailure();
    }

    /**
     * Unlike the previous constructor, this one calls createSubKey, so a missing subkey is created
     * rather than reported. propertyKeys uses it for names that were just enumerated.
     */
    private RegistryProperties(RegistryProperties top, String key) {
        super(null);

        this.host = top.host;
        try {
            this.key = top.key.createSubKey(key, "", 4);
        }
        catch (RegistryException e) {
            throw
                new com.cisco.lang.IllegalArgumentException(
                                             Registry.getErrorMessage(e.getErrorCode()),
                                             e
                                             );
        }

        if (host != null)
            setMonitoringFailure();
    }

    // Public constructors

    public RegistryProperties(String key) {
        this(key, null, false);
    }

    public RegistryProperties(String key, boolean readOnly) {
        this(key, null, readOnly);
    }

    public RegistryProperties(String key, java.util.Properties defaults) {
        this(key, defaults, false);
    }

    /**
     * The prefix picks the root, and the substring length is that root's name plus its backslash.
     * For example, "HKEY_LOCAL_MACHINE\\Software\\App" starts with a 19-character prefix, so
     * "Software\\App" is created or opened under the local-machine root. readOnly asks for access
     * 1 instead of 4.
     */
    public RegistryProperties(String key, java.util.Properties defaults, boolean readOnly) {
        super(defaults);

        this.readOnly = readOnly;

        host = null;
        int access = 4;
        if (this.readOnly)
            access = 1;

        try {
            // The order of the checks does not matter because each prefix ends in a backslash; for
            // example, "HKEY_USERS\\" cannot match "HKEY_USERS_X\\...". A key with no backslash
            // after the root name, or with an unknown root, takes the final else.
            if (key.startsWith("HKEY_CLASSES_ROOT\\"))
                this.key = Registry.HKEY_CLASSES_ROOT.
                                    createSubKey(key.substring(18), "", access);

            else if (key.startsWith("HKEY_CURRENT_USER\\"))
                this.key = Registry.HKEY_CURRENT_USER.
                                    createSubKey(key.substring(18), "", access);

            else if (key.startsWith("HKEY_LOCAL_MACHINE\\"))
                this.key = Registry.HKEY_LOCAL_MACHINE.
                                    createSubKey(key.substring(19), "", access);

            else if (key.startsWith("HKEY_USERS\\"))
                this.key = Registry.HKEY_USERS.
                                    createSubKey(key.substring(11), "", access);

            else if (key.startsWith("HKEY_PERFORMANCE_DATA\\"))
                this.key = Registry.HKEY_PERFORMANCE_DATA.
                                    createSubKey(key.substring(22), "", access);

            else if (key.startsWith("HKEY_CURRENT_CONFIG\\"))
                this.key = Registry.HKEY_CURRENT_CONFIG.
                                    createSubKey(key.substring(20), "", access);

            else if (key.startsWith("HKEY_DYN_DATA\\"))
                this.key = Registry.HKEY_DYN_DATA.
                                    createSubKey(key.substring(14), "", access);

            else
                throw new IllegalArgumentException("Invalid Registry Key: " + key);
        }
        catch (RegistryException e) {
            // Only registry failures are wrapped here; the "Invalid Registry Key"
            // IllegalArgumentException from the else branch is not a RegistryException and passes
            // straight through.
            throw
                new com.cisco.lang.IllegalArgumentException(
                                             Registry.getErrorMessage(e.getErrorCode()),
                                             e
                                             );
        }
    }

    // Remote constructors

    public RegistryProperties(InetAddress host, String key) {
        this(host, key, null);
    }

    /**
     * Same prefix table as the local constructor, but it first connects to that root on the given
     * host by address and always asks for access 4, so a remote instance cannot be made read-only.
     * A null host fails on getHostAddress.
     */
    public RegistryProperties(InetAddress host, String key, java.util.Properties defaults) {
        super(defaults);

        this.host = host;
        try {
            if (key.startsWith("HKEY_CLASSES_ROOT\\"))
                this.key = Registry.HKEY_CLASSES_ROOT.connectRegistry(host.getHostAddress()).
                                    createSubKey(key.substring(18), "", 4);

            else if (key.startsWith("HKEY_CURRENT_USER\\"))
                this.key = Registry.HKEY_CURRENT_USER.connectRegistry(host.getHostAddress()).
                                    createSubKey(key.substring(18), "", 4);

            else if (key.startsWith("HKEY_LOCAL_MACHINE\\"))
                this.key = Registry.HKEY_LOCAL_MACHINE.connectRegistry(host.getHostAddress()).
                                    createSubKey(key.substring(19), "", 4);

            else if (key.startsWith("HKEY_USERS\\"))
                this.key = Registry.HKEY_USERS.connectRegistry(host.getHostAddress()).
                                    createSubKey(key.substring(11), "", 4);

            else if (key.startsWith("HKEY_PERFORMANCE_DATA\\"))
                this.key = Registry.HKEY_PERFORMANCE_DATA.connectRegistry(host.getHostAddress()).
                                    createSubKey(key.substring(22), "", 4);

            else if (key.startsWith("HKEY_CURRENT_CONFIG\\"))
                this.key = Registry.HKEY_CURRENT_CONFIG.connectRegistry(host.getHostAddress()).
                                    createSubKey(key.substring(20), "", 4);

            else if (key.startsWith("HKEY_DYN_DATA\\"))
                this.key = Registry.HKEY_DYN_DATA.connectRegistry(host.getHostAddress()).
                                    createSubKey(key.substring(14), "", 4);

            else
                throw new IllegalArgumentException("Invalid Registry Key: " + key);
        }
        catch (RegistryException e) {
            throw
                new com.cisco.lang.IllegalArgumentException(
                                             Registry.getErrorMessage(e.getErrorCode()),
                                             e
                                             );
        }

        // A remote instance always has a non-null host here, so it always goes through the
        // monitoring-failure reset.
        setMonitoringFailure();
    }

    // Protected constructors

    protected RegistryProperties(RegistryProperties key) {
        // Shares both the host and the open key handle of the given object, so both objects read
        // and write the same registry key.
        super(null);

        host       = key.host;

        this.key   = key.key;

        if (host != null)
            setMonitoringFailure();
    }

    protected String getPropertiesName() {
        return getName();
    }

    /**
     * Returns 0 when the version value is missing or is stored as anything other than a DWORD;
     * only other registry errors throw.
     */
    public int getVersion() {

        try {
            RegistryValue val     = key.getValue(VERSION_KEY);

            if (!(val instanceof RegDWordValue))
                return 0;

            return ((RegDWordValue)val).getData();
        }
        catch (NoSuchValueException e) {}
        catch (RegistryException e) {
            throw
                new com.cisco.lang.IllegalArgumentException(
                                             Registry.getErrorMessage(e.getErrorCode()),
                                             e
                                             );
        }

        return 0;
    }

    /**
     * Reads the current version first and writes only when it differs. setChanged(false) marks the
     * superclass changed without raising the tree-change flag, so a version bump alone does not
     * pull tree observers into a notification.
     */
    public synchronized void setVersion(int version) {

        if (version != getVersion()) {
            RegistryValue regValue = new RegDWordValue(key, VERSION_KEY, 4, version);

            try {
                key.setValue(VERSION_KEY, regValue);
            }
            catch (RegistryException e) {
                throw
                    new com.cisco.lang.IllegalArgumentException(
                                                 Registry.getErrorMessage(e.getErrorCode()),
                                                 e
                                                 );
            }

            setChanged(false);
        }
    }

    /**
     * Builds a detached snapshot: the version plus the string form of every visible value. Subkeys
     * are not included, because getPropertyNoDefault returns null for them.
     */
    public Properties getProperties() {
        Properties props = new Properties();

        props.setVersion(getVersion());
        // Gives the new object clones of its own comments map and order set before it is filled.
        props.comments   = (HashMap)props.comments.clone();
        props.order      = (OrderedSet)props.order.clone();

        try {
            Enumeration e = new FilterEnumeration(key.valueElements(), filter);

            while (e.hasMoreElements()) {
                String key = (String)e.nextElement();
                // The inner name shadows the key field; from here to the end of the loop, "key" is
                // the value name, not the registry handle.
                String value = getPropertyNoDefault(key);

                if (value != null)
                    props.setProperty(key, value);
            }
        }
        catch (RegistryException re) {
            throw
                new com.cisco.lang.IllegalArgumentException(
                                             Registry.getErrorMessage(re.getErrorCode()),
                                             re
                                             );
        }

        return props;
    }

    /**
     * Chooses the registry type from the Java type of value: a RegistryValue is stored as given,
     * an Integer becomes a DWORD, a byte[] becomes binary, a String[] becomes multi-string, and
     * anything else is turned into a string and checked for tagged prefixes. The return value is
     * the previous raw value from getNoDefault, which may also be a nested RegistryProperties when
     * the name matched a subkey.
     */
    public synchronized Object put(Object key, Object value) {
        if ((key == null) || (value == null))
            throw new NullPointerException();

        if (readOnly)
            throw new IllegalStateException("has read-only access");

        // Read before the write, both to return it and to skip the write when the new value equals
        // it.
        Object old = getNoDefault((String)key);
        RegistryValue o;
        if (value instanceof RegistryValue)
            o = (RegistryValue)value;

        // dword
        else if (value instanceof Integer)
            o = new RegDWordValue(this.key, (String)key, 4, ((Integer)value).intValue());

        // binary
        else if (value.getClass().getComponentType() == Byte.TYPE)
            o = new RegBinaryValue(this.key, (String)key, (byte[])value);

        // multi-sz
        else if (value.getClass().getComponentType() == String.class)
            o = new RegMultiStringValue(this.key, (String)key, (String[])value);

        // plain string
        else {
            String s = value.toString();

            // dword
            if (s.startsWith("dword:")) {
                // The parsed number replaces value so the equality check below compares an Integer
                // with the Integer that getNoDefault returns for a DWORD.
                value = new Integer(NumberFormat.parseDWord(s));
                o = new RegDWordValue(this.key, (String)key, 4, ((Integer)value).intValue());
            }

            // binary
            else if (s.startsWith("hex:")) {
                value = NumberFormat.parseBinary(s);
                o = new RegBinaryValue(this.key, (String)key, (byte[])value);
            }

            // multi-sz
            else if (s.startsWith("hex(7):")) {
                value = NumberFormat.parseMultiString(s);
                o = new RegMultiStringValue(this.key, (String)key, (String[])value);
            }

            // sz
            else
                o = new RegStringValue(this.key, (String)key, s);
        }

        // Skipping the write keeps an unchanged value from calling setChanged, so observers are
        // not told about a no-op.
        if (value.equals(old))
            return old;

        try {
            this.key.setValue((String)key, o);
        }
        catch (RegistryException e) {
            throw
                new com.cisco.lang.IllegalArgumentException(
                                             Registry.getErrorMessage(e.getErrorCode()),
                                             e
                                             );
        }

        setChanged(true);

        return old;
    }

    /**
     * String counterpart of put. The same prefixes pick the registry type, and the comparison with
     * the old value is done on the string forms that getPropertyNoDefault produces.
     */
    public synchronized Object setProperty(String key, String value) {
        if ((key == null) || (value == null))
            throw new NullPointerException();

        if (readOnly)
            throw new IllegalStateException("has read-only access");

        String old      = getPropertyNoDefault(key);
        RegistryValue o;

        // dword
        if (value.startsWith("dword:")) {
            // Parsing and then formatting again normalizes the text, so two spellings of the same
            // number compare equal to the stored value's formatted string and do not cause a
            // rewrite.
            int i = NumberFormat.parseDWord(value);
            value = NumberFormat.toDWordString(i);
            o = new RegDWordValue(this.key, key, 4, i);
        }

        // binary
        else if (value.startsWith("hex:"))
            o = new RegBinaryValue(this.key, key, NumberFormat.parseBinary(value));

        // multi-sz
        else if (value.startsWith("hex(7):"))
            o = new RegMultiStringValue(this.key, key, NumberFormat.parseMultiString(value));

        // plain string
        else
            o = new RegStringValue(this.key, key, value);

        if (value.equals(old))
            return old;

        try {
            this.key.setValue(key, o);
        }
        catch (RegistryException e) {
            throw
                new com.cisco.lang.IllegalArgumentException(
                                             Registry.getErrorMessage(e.getErrorCode()),
                                             e
                                             );
        }

        setChanged(true);

        return old;
    }

    /**
     * First tries to delete a value with this name, and only if no such value exists tries to
     * delete a subkey with that name. If neither exists, nothing happens and null is returned
     * without setChanged.
     */
    public synchronized Object remove(Object key) {
        if (key == null)
            throw new NullPointerException();

        if (readOnly)
            throw new IllegalStateException("has read-only access");

        // Captured before the delete; a null result (nothing stored) is what stops setChanged
        // below.
        Object old = getNoDefault((String)key);

        try {
            this.key.deleteValue((String)key);
        }
        catch (NoSuchValueException e) {
            try {
                this.key.deleteSubKey((String)key, true);
            }
            catch (NoSuchKeyException ee){}
            catch (RegistryException ee) {
                throw
                    new com.cisco.lang.IllegalArgumentException(
                                                 Registry.getErrorMessage(ee.getErrorCode()),
                                                 ee
                                                 );
            }
        }
        catch (RegistryException e) {
            throw
                new com.cisco.lang.IllegalArgumentException(
                                             Registry.getErrorMessage(e.getErrorCode()),
                                             e
                                             );
        }

        if (old != null)
            setChanged(true);

        return old;
    }

    /**
     * Deletes visible values, then subkeys, and repeats until size() reports zero. Because the
     * filter hides the version value and size() does not count it, the version survives a clear.
     */
    public synchronized void clear() {

        if (readOnly)
            throw new IllegalStateException("has read-only access");

        // Local flag that shadows the tree-change field; it records whether at least one delete
        // succeeded.
        boolean changed = false;

        try {
            while (!isEmpty()) {

                Enumeration e = new SerializableEnumeration(new FilterEnumeration(key.valueElements(), filter));

                while (e.hasMoreElements()) {
                    try {
                        // A name that disappears between enumeration and delete throws
                        // NoSuchValueException, which is ignored so the loop can go on.
                        key.deleteValue((String)e.nextElement());
                        changed = true;
                    }
                    catch (NoSuchValueException ee){}
                }

                e = new SerializableEnumeration(key.keyElements());

                while (e.hasMoreElements()) {
                    try {
                        key.deleteSubKey((String)e.nextElement(), true);
                        changed = true;
                    }
                    catch (NoSuchKeyException ee){}
                }
            }
        }

        catch (RegistryException e) {
            throw
                new com.cisco.lang.IllegalArgumentException(
                                             Registry.getErrorMessage(e.getErrorCode()),
                                             e
                                             );
        }
        finally {
            // Runs even when a registry error interrupts the loop, so deletions made before the
            // failure are still reported.
            if (changed)
                setChanged(true);
        }
    }

    /**
     * Counts values plus subkeys and subtracts one when the version value is present. For example,
     * 3 values including the version and 2 subkeys give 3 + 2 - 1 = 4.
     */
    public int size() {

        try {
            int size = key.getNumberValues() + key.getNumberSubkeys();

            // the version value is not counted as a property
            try {
                if (key.getValue(VERSION_KEY) != null)
                    size--;
            }
            catch (NoSuchValueException e) {}

            return size;
        }
        catch (RegistryException e) {
            throw
                new com.cisco.lang.IllegalArgumentException(
                                             Registry.getErrorMessage(e.getErrorCode()),
                                             e
                                             );
        }
    }

    public boolean isEmpty() {
        return (size() == 0);
    }

    /**
     * Visible value names first, then subkey names; the same order that elements() follows.
     */
    public Enumeration keys() {

        try {
            return new CompoundEnumeration(new FilterEnumeration(key.valueElements(), filter), key.keyElements());
        }
        catch (RegistryException re) {
            throw
                new com.cisco.lang.IllegalArgumentException(
                                             Registry.getErrorMessage(re.getErrorCode()),
                                             re
                                             );
        }
    }

    /**
     * Values as getNoDefault returns them, followed by one RegistryProperties per subkey. Both
     * lists are built in full when this is called.
     */
    public Enumeration elements() {
        return new CompoundEnumeration(propertyValues(), propertyKeys());
    }

    /**
     * Linear scan with equals over both values and subkey objects, so each call reads every value
     * of the key.
     */
    public boolean contains(Object value) {
        if (value == null)
            throw new NullPointerException();

        for (Enumeration e = elements() ; e.hasMoreElements() ;)
            if (value.equals(e.nextElement()))
                return true;

        return false;
    }

    public boolean containsValue(Object value) {
        return contains(value);
    }

    /**
     * True for subkey names as well as value names, because getNoDefault falls back to opening a
     * subkey.
     */
    public boolean containsKey(Object key) {
        return (getNoDefault(key) != null);
    }

    /**
     * Falls back to defaults only when the registry has no string form for the key; a subkey name
     * therefore goes straight to defaults.
     */
    public String getProperty(String key) {
        Object o = getPropertyNoDefault(key);

        if (o != null)
            return (String)o;

        return (defaults != null) ? defaults.getProperty(key) : null;
    }

    /**
     * Returns the text form of a value: a plain string as stored, and DWORD, binary and
     * multi-string formatted through NumberFormat. A missing value or any other registry type
     * gives null. Asking for the version name throws instead of returning it.
     */
    private String getPropertyNoDefault(String key) {

        if (VERSION_KEY.equals(key))
            throw new IllegalArgumentException("invalid property key: " + key);

        try {
            RegistryValue val = this.key.getValue(key);

            if (val instanceof RegStringValue)
                return ((RegStringValue)val).getData();

            if (val instanceof RegDWordValue)
                return NumberFormat.toDWordString(((RegDWordValue)val).getData());

            if (val instanceof RegBinaryValue)
                return NumberFormat.toBinaryString(((RegBinaryValue)val).getData());

            if (val instanceof RegMultiStringValue)
                return NumberFormat.toMultiString(((RegMultiStringValue)val).getData());

            return null;
        }
        catch (NoSuchValueException e) {}
        catch (RegistryException e) {
            throw
                new com.cisco.lang.IllegalArgumentException(
                                             Registry.getErrorMessage(e.getErrorCode()),
                                             e
                                             );
        }

        return null;
    }

    /**
     * Raw-object form of getProperty: the registry value or subkey, otherwise the entry from
     * defaults.
     */
    public Object get(Object key) {
        Object o = getNoDefault(key);

        if (o != null)
            return o;

        return (defaults != null) ? defaults.get(key) : null;
    }

    /**
     * Returns a String, an Integer, a byte[] or a String[] depending on the stored type. When no
     * value exists, it tries to open a subkey of that name and returns it as a nested
     * RegistryProperties on the same host, or null if there is none.
     */
    private Object getNoDefault(Object key) {

        if (VERSION_KEY.equals(key))
            throw new IllegalArgumentException("invalid property key: " + key);

        try {
            RegistryValue val = this.key.getValue((String)key);

            if (val instanceof RegStringValue)
                return ((RegStringValue)val).getData();

            if (val instanceof RegDWordValue)
                return new Integer(((RegDWordValue)val).getData());

            if (val instanceof RegBinaryValue)
                return ((RegBinaryValue)val).getData();

            if (val instanceof RegMultiStringValue)
                return ((RegMultiStringValue)val).getData();

            return null;
        }
        catch (NoSuchValueException e) {
            try {
                // Uses the opening constructor, so a lookup never creates a subkey.
                return new RegistryProperties(host, this.key, (String)key);
            }
            catch (NoSuchKeyException ee){}
        }
        catch (RegistryException e) {
            throw
                new com.cisco.lang.IllegalArgumentException(
                                             Registry.getErrorMessage(e.getErrorCode()),
                                             e
                                             );
        }

        return null;
    }

    /**
     * Opens an existing child key without creating one; returns null when no subkey has that name.
     */
    public RegistryProperties getPropertyKey(String key) {
        try {
            return new RegistryProperties(host, this.key, key);
        }
        catch (NoSuchKeyException ee){}

        return null;
    }

    /**
     * Lists value names only, not subkeys. With defaults present, the result is merged with the
     * default names through OrCompoundEnumeration.
     */
    public Enumeration propertyNames() {
        Enumeration e = EmptyEnumerator.enumeration;

        try {
            e = new FilterEnumeration(key.valueElements(), filter);
        }
        catch (RegistryException re) {
            throw
                new com.cisco.lang.IllegalArgumentException(
                                             Registry.getErrorMessage(re.getErrorCode()),
                                             re
                                             );
        }

        if (defaults != null)
            return new OrCompoundEnumeration(defaults.propertyNames(), e);

        return e;
    }

    /**
     * Collects the values eagerly into a list, so later changes to the key do not affect the
     * returned enumeration.
     */
    private Enumeration propertyValues() {

        try {
            Enumeration e     = new FilterEnumeration(key.valueElements(), filter);
            ArrayList   list  = new ArrayList();

            while (e.hasMoreElements())
                list.add(getNoDefault(e.nextElement()));

            return java.util.Collections.enumeration(list);
        }
        catch (RegistryException re) {
            throw
                new com.cisco.lang.IllegalArgumentException(
                                             Registry.getErrorMessage(re.getErrorCode()),
                                             re
                                             );
        }
    }

    /**
     * Each name is wrapped with the creating constructor, so every child shares this object's
     * host.
     */
    public Enumeration propertyKeys() {

        try {
            Enumeration e     = key.keyElements();
            ArrayList   list  = new ArrayList();

            while (e.hasMoreElements())
                list.add(new RegistryProperties(this, (String)e.nextElement()));

            return java.util.Collections.enumeration(list);
        }
        catch (RegistryException re) {
            throw
                new com.cisco.lang.IllegalArgumentException(
                                             Registry.getErrorMessage(re.getErrorCode()),
                                             re
                                             );
        }
    }

    /**
     * Prints each property as key=value after a header that shows the version. Values longer than
     * 40 characters are cut to their first 37 characters plus "...", which keeps each printed
     * value at 40 characters; for example, a 50-character value shows 37 characters and the dots.
     */
    public void list(PrintStream out) {
        out.println("-- listing properties (" + getVersion() + ") --");

        String key, val;
        for (Enumeration en = propertyNames() ; en.hasMoreElements() ;) {
            key = (String)en.nextElement();
            val = getProperty(key);

            if (val != null) {
                if (val.length() > 40)
                    val = val.substring(0, 37) + "...";
                out.println(key + "=" + val);
            }
        }
    }

    /**
     * Same output as the PrintStream form, written to a PrintWriter.
     */
    public void list(PrintWriter out) {
        out.println("-- listing properties (" + getVersion() + ") --");

        String key, val;
        for (Enumeration en = propertyNames() ; en.hasMoreElements() ;) {
            key = (String)en.nextElement();
            val = getProperty(key);

            if (val != null) {
                if (val.length() > 40)
                    val = val.substring(0, 37) + "...";
                out.println(key + "=" + val);
            }
        }
    }

    /**
     * Encodes the export as ISO-8859-1 before handing it to the Writer form.
     */
    public void export(OutputStream out) throws IOException {
        export(new OutputStreamWriter(out, "8859_1"));
    }

    /**
     * Reuses a PrintWriter as given and otherwise wraps the writer in a buffered, auto-flushing
     * PrintWriter. It writes the REGEDIT4 header line and a blank line, then has the key export
     * itself. Registry errors are rethrown as IOException, and the writer is flushed even when one
     * of them occurs.
     */
    public void export(Writer out) throws IOException {
        PrintWriter pw;
        if (out instanceof PrintWriter)
            pw = (PrintWriter)out;
        else if (out instanceof BufferedWriter)
            pw = new PrintWriter(out, true);
        else
            pw = new PrintWriter(new BufferedWriter(out), true);

        pw.println("REGEDIT4");
        pw.println("");

        try {
            key.export(pw, true);
        }
        catch (NoSuchKeyException e) {
            throw new IOException(e.getMessage());
        }
        catch (NoSuchValueException e) {
            throw new IOException(e.getMessage());
        }
        catch (RegistryException e) {
            throw new IOException(Registry.getErrorMessage(e.getErrorCode()) + ", " + e.getMessage());
        }
        finally {
            pw.flush();
        }
    }

    /**
     * Returns the key's own name as the library reports it; getKey returns the full name instead.
     */
    public final String getName() {
        return key.getName();
    }

    public final String getKey() {
        return key.getFullName();
    }

    public final InetAddress getInetAddress() {
        return host;
    }

    // Creates the registry monitor thread with the caller's privileges.
    private class MonitorThreadAction implements PrivilegedAction {
        /**
         * False builds a monitor for key observers; true builds one for the subtree.
         */
        private final boolean watchKeys;

        // Creates a new instance of MonitorThreadAction.
        //
        // @param watchKeys indicates if key or properties should
        //                  be monitored.
        public MonitorThreadAction(boolean watchKeys) {
            this.watchKeys = watchKeys;
        }

        // The watchKeys flag determines whether this is a property key monitor or a key tree monitor.
        //
        // @return created monitor thread.
        public Object run() {
            return new RegistryMonitorThread(RegistryProperties.this, watchKeys);
        }
    }

    /**
     * Resets the changed flag for this properties object and stops any
     * current monitoring.
     */
    protected synchronized void setMonitoringFailure() {

        // Does nothing unless the superclass reports that monitoring is supported. Kills the
        // threads rather than pausing them, and nulls them so a later observer starts fresh ones.
        if (supportsMonitoring()) {
            super.setMonitoringFailure();

            if (keyThread != null) {
                keyThread.kill();
                keyThread = null;
            }

            if (treeThread != null) {
                treeThread.kill();
                treeThread = null;
            }
        }
    }

    /**
     * Adds an observer that gets notified when this properties object
     * has changed. This may be due to an external change or by calling
     * the put(), clear(), or remove() methods.
     *
     * @param   observer the observer to be added.
     * @exception MonitoringNotSupportedException if monitoring is disabled.
     */
    public synchronized void addObserver(PropertiesObserver observer)
                                    throws MonitoringNotSupportedException
    {

        if (observer != null) {
            if (!supportsMonitoring())
                throw new MonitoringNotSupportedException();

            // Taking the observer out of the tree set first means it ends up in only one of the
            // two groups; the treeSensitive overload does the reverse.
            removeTreeObserver(observer);

            addKeyObserver(observer);
        }
    }

    /**
     * treeSensitive false takes the same path as the one-argument form; true moves the observer
     * from the key group into the tree group.
     */
    public synchronized void addObserver(PropertiesObserver observer, boolean treeSensitive)
                                    throws MonitoringNotSupportedException
    {

        if (observer != null) {
            if (!supportsMonitoring())
                throw new MonitoringNotSupportedException();

            if (!treeSensitive)
                addObserver(observer);
            else {
                removeKeyObserver(observer);

                addTreeObserver(observer);
            }
        }
    }

    /**
     * Deletes an observer from this properties object.
     *
     * @param   observer the observer to be deleted.
     */
    public synchronized void removeObserver(PropertiesObserver observer) {

        // Safe to call for an observer in either group or in neither; each removal pauses its
        // monitor once its group is empty.
        if (observer != null) {
            removeTreeObserver(observer);
            removeKeyObserver(observer);
        }
    }

    /**
     * The first key observer starts keyThread under the caller's privileges; later additions call
     * monitor() on the existing thread, which also covers a thread paused when the group emptied.
     */
    private void addKeyObserver(PropertiesObserver observer)
                        throws MonitoringNotSupportedException
    {
        super.addObserver(observer);

        if (keyThread == null)
            keyThread = (RegistryMonitorThread)AccessController.doPrivileged(new MonitorThreadAction(false));
        else
            keyThread.monitor();
    }

    /**
     * Mirrors addKeyObserver for the tree group, creating the set on first use.
     */
    private void addTreeObserver(PropertiesObserver observer) {
        if (observers == null)
            observers = new HashSet();

        observers.add(observer);

        if (treeThread == null)
            treeThread = (RegistryMonitorThread)AccessController.doPrivileged(new MonitorThreadAction(true));
        else
            treeThread.monitor();
    }

    /**
     * Pauses the key monitor only when the superclass has no observers left.
     */
    private void removeKeyObserver(PropertiesObserver observer) {
        super.removeObserver(observer);

        if ((!super.hasObservers()) && (keyThread != null))
            keyThread.pause();
    }

    private void removeTreeObserver(PropertiesObserver observer) {
        if (observers != null) {
            observers.remove(observer);

            if (observers.isEmpty() && (treeThread != null))
                treeThread.pause();
        }
    }

    /**
     * Clears the observer list so that this object no longer observes any
     * properties objects and pauses any current monitoring.
     */
    public synchronized void clearObservers() {
        // Pauses both monitors rather than killing them, so adding an observer later resumes them
        // through monitor().
        super.clearObservers();

        if (keyThread != null)
            keyThread.pause();

        if (observers != null) {
            observers.clear();

            if (treeThread != null)
                treeThread.pause();
        }
    }

    /**
     * Returns the observers to be notified, including the key tree
     * observers if the tree has changed or monitoring has failed.
     *
     * @param force    true on a monitoring failure; the key tree observers are then dropped.
     * @return         observers, or null.
     *
     * @see    #hasObservers
     * @see    #hasChanged
     */
    protected synchronized HashSet getObservers(boolean force) {
        // Tree observers are added only on a forced call or when the tree-change flag is set;
        // otherwise the superclass set is returned unchanged. A forced call discards the tree
        // group afterwards, so those observers are not told again. Either way the flag is cleared.
        HashSet set = super.getObservers(force);

        if (!force && !changed)
            return set;

        if ((observers != null) && !observers.isEmpty()) {
            // Cloning instead of returning the field keeps the caller from changing the stored
            // set.
            if (set == null)
                set = (HashSet)observers.clone();
            else
                set.addAll(observers);

            if (force) {
                observers.clear();
                observers = null;
            }
        }

        changed = false;

        return set;
    }

    /**
     * Determines if this objects has any observers listening to any updates.
     *
     * @return  true if this objects have observers.
     *
     * @see    #getObservers
     * @see    #hasChanged
     */
    public synchronized boolean hasObservers() {

        return super.hasObservers() || ((observers != null) && !observers.isEmpty());
    }

    /**
     * Always marks the superclass changed; the tree-change flag is raised only for a real change
     * (notify true) while tree observers exist.
     */
    protected synchronized void setChanged(boolean notify) {
        super.setChanged();

        if (notify && (observers != null) && !observers.isEmpty())
            changed = true;
    }

    /**
     * Determines if this properties object has been changed.
     *
     * @return  true if this objects have changed.
     *
     * @see    #getObservers
     * @see    #hasObservers
     */
    public boolean hasChanged() {
        // True if either the tree-change flag or the superclass's changed state is set.
        return changed || super.hasChanged();
    }

    // Serialization is not supported
    private final void writeObject(ObjectOutputStream out) throws IOException {
        throw new NotSerializableException(getClass().getName());
    }

    // Serialization is not supported
    private final void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        throw new NotSerializableException(getClass().getName());
    }

    /**
     * Kills both monitor threads before the superclass finalizes.
     */
    protected void finalize() throws Throwable {

        if (keyThread != null) {
            keyThread.kill();
            keyThread = null;
        }

        if (treeThread != null) {
            treeThread.kill();
            treeThread = null;
        }

        super.finalize();
    }

    /**
     * Calls the inherited getProperty instead of the registry-backed override in this class.
     */
    protected String superGetProperty(String key) {
        return super.getProperty(key);
    }

    /**
     * Reads the arguments from left to right: -key, -pdir and -rdir each take the next argument,
     * and any other argument is a base name converted right away with the settings given so far.
     * For example, "-pdir conf -rdir out app" reads conf/app.properties and writes out/app.reg; a
     * name given before -pdir uses the current directory. An option given as the last argument
     * indexes past the array and the exception is printed and rethrown.
     */
    public static void main(String[] args) throws Exception {

        try {
            String key = null, pdir = "", rdir = "";

            for (int i = 0; i < args.length; i++) {

                if ("-key".equals(args[i]))
                    key = args[++i];

                else if ("-pdir".equals(args[i])) {
                    pdir = args[++i];

                    // Adding the separator lets the directory be joined directly with the file
                    // name below.
                    if (!pdir.endsWith(File.separator))
                        pdir += File.separator;
                }

                else if ("-rdir".equals(args[i])) {
                    rdir = args[++i];

                    if (!rdir.endsWith(File.separator))
                        rdir += File.separator;
                }

                else {
                    Properties props     = new Properties();
                    FileInputStream fis  = null;
                    FileWriter writer    = null;

                    try {
                        fis     = new FileInputStream(pdir + args[i] + ".properties");
                        writer  = new FileWriter(rdir + args[i] + ".reg");

                        props.load(fis);

                        System.out.println("Generating " + args[i] + " Registry Import File");
                        // The key path is the -key value joined with the file name by a backslash.
                        // Without -key, the text "null" starts the path.
                        props.export(key + "\\" + args[i] + ".properties", writer);

                        // Closing here surfaces write errors; the finally block closes the writer
                        // again but ignores any exception.
                        writer.close();
                    }
                    finally {
                        if (fis != null)
                            try {fis.close();} catch (IOException e){}
                        if (writer != null)
                            try {writer.close();} catch (IOException e){}
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
