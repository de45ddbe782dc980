package com.cisco.util;

import com.cisco.text.NumberFormat;
import com.ice.jni.registry.NoSuchKeyException;
import com.ice.jni.registry.RegBinaryValue;
import com.ice.jni.registry.RegDWordValue;
import com.ice.jni.registry.RegGenericValue;
import com.ice.jni.registry.RegMultiStringValue;
import com.ice.jni.registry.RegStringValue;
import com.ice.jni.registry.Registry;
import com.ice.jni.registry.RegistryException;
import com.ice.jni.registry.RegistryValue;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * BulkRegistryProperties is RegistryProperties optimized
 * for bulk storing and loading. When the work-space is stored,
 * all property values are written in one operation, and they
 * are also loaded in one operation.
 * In order to minimize storing operations, all values are loaded
 * into workspace at constructor, and setProperty() and put() method
 * do not update registry, but only update the work space. The store() method
 * writes back to registry all data in current work space.
 */
public class BulkRegistryProperties extends RegistryProperties {

    /**
     * Workspace holding every value of the key; readers and writers use it, and the registry is
     * touched only by load(), store() and sub key deletion.
     */
    private transient Properties props = new Properties();
    /**
     * Set by setStore() on any workspace change and cleared only after a successful store(), so a
     * failed write stays pending.
     */
    private boolean needStore = false;

    /**
        Read-only access by default.
        see for more comments in another constructor
    */
    public BulkRegistryProperties(String name) throws MonitoringNotSupportedException {
        this(name, null, false);
    }

    /**
        see for more comments in another constructor
    */
    public BulkRegistryProperties(String name, boolean readWrite) throws MonitoringNotSupportedException {
        this(name, null, readWrite);
    }
    /**
        Read-only access by default.
        see for more comments in another constructor
    */
    public BulkRegistryProperties(String name, java.util.Properties def) throws MonitoringNotSupportedException {
        this(name, def, false);
    }
    /**
    * Loads all values of the key into the work space.
    * @param readWrite determines whether or not the properties may be modified.
    */
    public BulkRegistryProperties(
                String name,
                java.util.Properties def,
                boolean readWrite
    ) throws MonitoringNotSupportedException {
        super(name, def, !readWrite);
        delayNotify = true;
        needStore = false;
        // load information in initialization
        load();
        // The same store-or-reload observer is registered by each constructor and again by
        // clearObservers(), so every instance keeps it.
        addObserver(new PropertiesObserver() {
            public void update(ObservableProperties observable) {
                // pending local changes are written, otherwise the registry is re-read
                if(needStore) {
                    store();
                    needStore = false;
                }
                else {
                    // if someone else write to this key at the same time
                    // data will be inconsistent
                    load();
                }

            }
            public void failure(ObservableProperties observable) {
            }
        });
    }

    public BulkRegistryProperties(
        InetAddress host,
        String name
    ) throws MonitoringNotSupportedException {
        this(host, name, null);
    }

    public BulkRegistryProperties(
        InetAddress host,
        String name,
        java.util.Properties def
    ) throws MonitoringNotSupportedException {
        super(host, name, def);
        delayNotify = true;
        // A remote key is not monitored, so it gets no store-or-reload observer: its values are
        // loaded here and by reload().
        load();
    }

    protected BulkRegistryProperties(RegistryProperties props) throws MonitoringNotSupportedException {
        super(props);
        delayNotify = true;
        needStore = false;
        // load information in initialization
        load();
        addObserver(new PropertiesObserver() {
            public void update(ObservableProperties observable) {
                // pending local changes are written, otherwise the registry is re-read
                if(needStore) {
                    store();
                    needStore = false;
                }
                else {
                    // if someone else write to this key at the same time
                    // data will be inconsistent
                    load();
                }
            }
            public void failure(ObservableProperties observable) {
            }
        });
    }

    // loads all values in registry into workspace
    private synchronized void load() {
        long currTime = System.currentTimeMillis();
        // temporal props, to see if something actually changes
        Properties tempProps = new Properties();
        // The new set starts from the current comments and key order, so replacing the workspace
        // carries them over.
        tempProps.comments = (HashMap)props.comments.clone();
        tempProps.order = (OrderedSet)props.order.clone();
        RegistryValue[] values;
        try {
            values = key.getValues();
            // A null result leaves the workspace as it was.
            if (values == null) {
                log(null, 7, new Object[]{"BulkRegistryProperties.load() native call getValues() return null"});
                return;
            }
            String val = null;
            for (int i = 0; i < values.length; i++) {
                if(values[i] == null) {
                    // A null entry is logged and skipped; the rest are still read.
                    log(null, 3, new Object[]{"BulkRegistryProperties.load() values[" + i + "] is null"});
                }
                else {
                    val = null;
                    int type = values[i].getType();
                    // Only these four types get a string form; any other type leaves val null and
                    // is dropped, unless it is the version value.
                    if(type == RegistryValue.REG_SZ) {
                        val = ((RegGenericValue)values[i]).getStringData();
                    }
                    else if (type == RegistryValue.REG_DWORD) {
                        val = NumberFormat.toDWordString(((RegGenericValue)values[i]).getDWordData());
                    }
                    else if (type == RegistryValue.REG_BINARY) {
                        val = NumberFormat.toBinaryString(((RegGenericValue)values[i]).getBinaryData());
                    }
                    else if(type == RegistryValue.REG_MULTI_SZ) {
                        val = NumberFormat.toMultiString(((RegGenericValue)values[i]).getMultiStringData());
                    }
                    // The version value is matched case-insensitively, read as a DWORD and kept as
                    // the version, never as an ordinary property.
                    if(VERSION_KEY.equalsIgnoreCase(values[i].getName())) {
                        tempProps.setVersion(((RegGenericValue)values[i]).getDWordData());
                    } else if(val != null) {
                        tempProps.setProperty(values[i].getName(), val);
                    }
                }
            }
        } catch(RegistryException e) {
            // Registry errors are logged and rethrown unchecked, with the workspace untouched.
            log(null, 3, new Object[]{Registry.getErrorMessage(e.getErrorCode()),e});
            throw new com.cisco.lang.IllegalArgumentException(Registry.getErrorMessage(e.getErrorCode()), e);
        }

        // we replace the workspace properties set
        // with new one if only something changes
        if(!props.equals(tempProps)) {
            props = tempProps;
        }
        // Integer division, so the log shows whole seconds only: 1999 ms prints as 1 sec.
        currTime = System.currentTimeMillis() - currTime;
        log(null, 7, new Object[]{
            "BulkRegistryProperties, total time=" + currTime/1000 + " sec, for loading property "+super.getName()
        });
    }

    // stores all values in work space
    private synchronized void store() {
        long currTime = System.currentTimeMillis();
        Properties tempProps = props.getProperties();

        // set the version
        tempProps.setProperty(VERSION_KEY, NumberFormat.toDWordString(props.getVersion()));
        // Sized after the version entry is added, so there is exactly one slot per key.
        RegistryValue[] regValues = new RegistryValue[tempProps.size()];
        Object value;
        String s = null;
        int i=0;

        for(Enumeration e = tempProps.keys(); e.hasMoreElements();) {
            Object key = e.nextElement();
            // Dispatch order is RegistryValue as is, Integer, byte[], String[], then strings
            // parsed by prefix.
            if((value = tempProps.get(key)) instanceof RegistryValue) {
                regValues[i] = (RegistryValue) value;
            }
            else if(value instanceof Integer) {
                regValues[i] = new RegDWordValue(
                    this.key,
                    (String)key,
                    RegistryValue.REG_DWORD,
                    ((Integer)value).intValue()
                );
            }
            else if (value.getClass().getComponentType() == byte.class) {
                regValues[i] = new RegBinaryValue(
                    this.key,
                    (String)key,
                    (byte [])value
                );
            }
            else if (value.getClass().getComponentType() == String.class) {
                regValues[i] = new RegMultiStringValue(
                    this.key,
                    (String)key,
                    (String [])value
                );
            }
            else{
                s = value.toString();
                // The "hex:" and "hex(7):" prefixes cannot both match, because "hex(7):" has "("
                // where "hex:" has ":".
                if(s.startsWith("dword:")) {
                    value = NumberFormat.parseDWord(s);
                    regValues[i] = new RegDWordValue(
                        this.key,
                        (String)key,
                        RegistryValue.REG_DWORD,
                        ((Integer)value).intValue()
                    );
                }
                else if(s.startsWith("hex:")) {
                    value = NumberFormat.parseBinary(s);
                    regValues[i] = new RegBinaryValue(
                        this.key,
                        (String)key,
                        (byte [])value
                    );
                }
                else if(s.startsWith("hex(7):")) {
                    value = NumberFormat.parseMultiString(s);
                    regValues[i] = new RegMultiStringValue(
                        this.key,
                        (String)key,
                        (String [])value
                    );
                }
                else {
                    regValues[i] = new RegStringValue(
                        this.key,
                        (String)key,
                        s
                    );
                }
            }
            i++;
        }

        // actual store
        try {
            // All values go out in one call; if it throws, needStore stays true and a later update
            // or finalize tries again.
            key.setValues(regValues, true);
        } catch (RegistryException e) {
            log(null, 3, new Object[]{Registry.getErrorMessage(e.getErrorCode()),e});
            throw new com.cisco.lang.IllegalArgumentException(Registry.getErrorMessage(e.getErrorCode()), e);
        }

        needStore = false;
        currTime = System.currentTimeMillis() - currTime;
        log(null, 7, new Object[]{
            "BulkRegistryProperties, total time=" + currTime/1000 + " sec, for storing property "+super.getName()
        });
    }

    public void reload() {
        load();
    }

    /**
     * Every workspace change passes through here, so the next observer update writes instead of
     * reloading.
     */
    protected synchronized void setStore() {
        needStore = true;
        super.setChanged(false);
    }

    /** @see RegistryProperties#getVersion */
    public int getVersion() {
        return props.getVersion();
    }

    /**
        Set the version that will be stored in the node.
        Changes do not take effect until saved.
        @see RegistryProperties#setVersion
    */
    synchronized public void setVersion(int version) {
        // The version is kept both in the superclass and in the workspace; getVersion() reads the
        // workspace copy.
        super.setVersion(version);
        props.setVersion(version);
        setStore();
    }

    /** @see RegistryProperties#getProperties */
    public Properties getProperties() {
        // Callers get a clone, so changes to it do not reach the workspace.
        return (Properties) props.clone();
    }

    /**
        Set a property in the hashtable.
        Changes are written back to registry upon save.
        @see RegistryProperties#put
    */
    synchronized public Object put(Object key, Object value) {
        // Make sure the value is not null
        if (key == null || value == null) {
            throw new NullPointerException();
        }
        if(readOnly) throw new IllegalStateException("has read-only access");
        Object old = props.put(key, value);
        // A write is scheduled only when the value changes; a new key has a null old value and
        // always schedules one.
        if(!value.equals(old)) {
            setStore();
        }
        return old;
    }

    /**
        Set a property in the hashtable.
        Changes are written back to registry upon save.
        @see RegistryProperties#setProperty
    */
    synchronized public Object setProperty(String key, String value) {
        if(key == null || value == null) {
            throw new NullPointerException();
        }
        if(readOnly) throw new IllegalStateException("has read-only access");
        Object old = props.setProperty(key, value);
        if(!value.equals(old)) {
            setStore();
        }
        return old;
    }

    /**
        Removes a property in the hashtable.
        Changes are written back to registry upon save.
        If the value does not exist, the key is treated as the name
        of a sub node and this node is removed. A missing node is
        ignored. Any other RegistryException generates an
        IllegalArgumentException.
        @return the old value, or the key if no value was stored
        @see RegistryProperties#remove
    */
    synchronized public Object remove(Object key) {
        if(key == null) {
            throw new NullPointerException();
        }
        if(readOnly) throw new IllegalStateException("has read-only access");
        Object old = props.remove(key);
        // A workspace value is removed lazily. Without one, the key is taken as a sub key name and
        // deleted from the registry at once, and the key itself is returned.
        if(old != null) {
            setStore();
        } else {
            try {
                old = key;
                this.key.deleteSubKey((String)key, true);
            } catch (NoSuchKeyException e) {
                // ignored
            } catch (RegistryException ee) {
                throw new com.cisco.lang.IllegalArgumentException(Registry.getErrorMessage(ee.getErrorCode()), ee);
            }
        }
        return old;
    }

    /**
     * Changes are written back to registry upon save.
     * All sub keys are removed as well.<BR>
     * A NoSuchKeyException, thrown when a sub key is already deleted,
     * is ignored and does not stop the deleting process.
     * Any other RegistryException stops it and is rethrown as
     * an IllegalArgumentException.
     * @see RegistryProperties#clear
     */
    synchronized public void clear() {
        if(readOnly) throw new IllegalStateException("has read-only access");
        // A store is scheduled only if the workspace had entries; sub keys are still deleted at
        // once below.
        if(!props.isEmpty()) {
            props.clear();
            setStore();
        }
        // remove sub keys
        try {
            Enumeration e = new SerializableEnumeration(key.keyElements());
            while(e.hasMoreElements()) {
                    try {
                        key.deleteSubKey((String)e.nextElement(), true);
                        // Each sub key deletion happens immediately and is reported as a change,
                        // apart from the deferred store.
                        super.setChanged(true);
                    // no need to handle
                    } catch (NoSuchKeyException ee) {}
            }
        } catch (RegistryException ee) {
            throw new com.cisco.lang.IllegalArgumentException(Registry.getErrorMessage(ee.getErrorCode()), ee);
        }
    }

    public Object get(Object key) {
        // Falls back to the superclass lookup when the workspace has no such key.
        Object result = props.get(key);
        if(result == null) {
            result = super.get(key);
        }
        return result;
    }

    /**
        @see RegistryProperties#getProperty
    */
    synchronized public String getProperty(String key) {
        // A missing workspace value falls back to the superclass lookup before null is returned.
        String val = props.getProperty(key);
        // see if it's a default before failing
        return val == null ? super.superGetProperty(key) : val;
    }

    public Enumeration propertyNames() {
        Enumeration e = props.propertyNames();
        // Default names come first; keys(), elements() and size() cover only the workspace, so
        // their counts can differ from this enumeration.
        if(defaults != null) {
            return new OrCompoundEnumeration(defaults.propertyNames(), e);
        }
        return e;
    }

    public Enumeration keys() {
        return props.keys();
    }

    public Enumeration elements() {
        return(props.elements());
    }

    /** @see RegistryProperties#list */
    public void list(PrintStream out) {
        out.println("-- listing properties (" + getVersion() + ") --");
        for (Enumeration e = propertyNames(); e.hasMoreElements();) {
            String key = (String)e.nextElement();
            String val = getProperty(key);
            // Long values are cut to 40 characters: a 50-character value prints as its first 37
            // plus "...".
            if (val.length() > 40)
                val = val.substring(0, 37) + "...";
            out.println(key + "=" + val);
        }
    }

    /** @see RegistryProperties#list */
    public void list(PrintWriter out) {
        out.println("-- listing properties (" + getVersion() + ") --");
        for (Enumeration e = propertyNames(); e.hasMoreElements();) {
            String key = (String)e.nextElement();
            String val = getProperty(key);
            if (val.length() > 40)
                val = val.substring(0, 37) + "...";
            out.println(key + "=" + val);
        }
    }

    public int size() {
        return props.size();
    }

    public boolean isEmpty() {
        return props.isEmpty();
    }

    public boolean contains(Object value) {

        // Null is rejected before either lookup; the workspace is searched first, then the
        // superclass.
        if (value == null) {
            throw new NullPointerException();
        }
        boolean result = props.contains(value);
        if(!result) {
            result = super.contains(value);
        }
        return result;
    }

    public boolean containsKey(Object key) {
        boolean result = props.containsKey(key);
        if(!result) {
            result = super.containsKey(key);
        }
        return result;
    }

    public String toString() {
        return props.toString();
    }

    // writes pending changes before the object is collected
    protected void finalize() throws Throwable{
        super.finalize();
        synchronized(this) {
            if(needStore) store();
        }
    }

    public synchronized void clearObservers() {
        // Re-adds the store-or-reload observer so clearing observers never stops writes or
        // reloads.
        super.clearObservers();
        // have try-catch to compile
        try {
            addObserver(new PropertiesObserver() {
                public void update(ObservableProperties observable) {
                    // pending local changes are written, otherwise the registry is re-read
                    if(needStore) {
                        store();
                        needStore = false;
                    }
                    else {
                        // if someone else write to this key at the same time
                        // data will be inconsistent
                        load();
                    }
                }
                public void failure(ObservableProperties observable) {
                }
            });
        } catch(MonitoringNotSupportedException e) {
        }
    }

    protected void log(String mnemonic, int level, Object[] param){
        // Every level is printed to standard output; a null mnemonic prints as "null".
        System.out.print("BulkRegistryProperties: mnemonic="+mnemonic+", level="+level);
        if(param != null) for(int i=0; i<param.length;i++) {
            System.out.print(", parms["+i+"]="+param[i]);
        }
        System.out.println("");
    }
}
