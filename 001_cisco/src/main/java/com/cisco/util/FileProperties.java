package com.cisco.util;

import com.cisco.io.FileObserver;
import com.cisco.io.ObservableFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Enumeration;

/**
 * Properties backed by a file. The file is reread when its timestamp or length changes. Local
 * edits are written back when observers are notified. Contents live in props, not in the inherited
 * table.
 */
public class FileProperties extends ObservableProperties
{
  /**
   * The constructor replaces this with the calling class when one is found. Its name goes into the
   * header of every stored file.
   */
  private transient Class clazz = FileProperties.class;
  protected final transient ObservableFile file;
  private transient Properties props = new Properties();
  private transient boolean existed;
  private transient long lastModified;
  private transient long lastLength;
  private transient boolean stored = true;
  
  private transient FileObserver observer = new FileObserver()
  {
    public void update(ObservableFile file) {load();}
    public void failure(ObservableFile file) {setMonitoringFailure();}
  };
  
  private FileProperties()
  {
    super();
    file = null;
  }
  
  /**
   * Creates and initializes a new instance of the <code>FileProperties</code> class from the given file.
   * @param file a file containing the properties
   * @exception IOException if an I/O error occurs
   * @exception MonitoringNotSupportedException if file monitoring is not supported on the platform
   */
  public FileProperties(File file) throws IOException, MonitoringNotSupportedException
  {
    this(new ObservableFile(file), null);
  }
  
  
  /**
   * Creates and initializes a new instance of the <code>FileProperties</code> class from the given file.
   * @param filename a file containing the properties
   * @exception IOException if an I/O error occurs
   * @exception MonitoringNotSupportedException if file monitoring is not supported on the platform
   */
  public FileProperties(String filename) throws IOException, MonitoringNotSupportedException
  {
    this(new ObservableFile(filename), null);
  }
  
  
  /**
   * Creates and initializes a new instance of the <code>FileProperties</code> class from the given file.
   * @param file a file containing the properties
   * @param defaults a set of default properties
   * @exception IOException if an I/O error occurs
   * @exception MonitoringNotSupportedException if file monitoring is not supported on the platform
   */
  public FileProperties(File file, Properties defaults) throws IOException, MonitoringNotSupportedException
  {
    this(new ObservableFile(file), defaults);
  }
  
  
  /**
   * Creates and initializes a new instance of the <code>FileProperties</code> class instance from the given file.
   * @param filename a file containing the properties
   * @param defaults a set of default properties
   * @exception IOException if an I/O error occurs
   * @exception MonitoringNotSupportedException if file monitoring is not supported on the platform
   */
  public FileProperties(String filename, Properties defaults) throws IOException, MonitoringNotSupportedException
  {
    this(new ObservableFile(filename), defaults);
  }
  
  
  private FileProperties(ObservableFile file, Properties defaults) throws IOException, MonitoringNotSupportedException
  {
    super(defaults);
    
    this.file = file;
    
    /* obtain calling class (no instance information is needed) */
    Class[] classes = com.cisco.lang.Runtime.getClassContext();
    // With fewer than three entries in the context, stored headers name FileProperties itself.
    if(classes != null && classes.length >= 3)
    {
      clazz = classes[2];
    }
    
    /* check if file can be deleted */
    SecurityManager security = System.getSecurityManager();
    if(security != null) security.checkDelete(file.getPath());
    
    /* check if file can be created or written */
    if(file.exists() && !file.isDirectory())
    {
      /* the file exists: check if it's writable */
      file.canWrite();
    }
    else
    {
      /* the file doesn't exist: try to create it */
      FileOutputStream out = new FileOutputStream(file);
      // The new file is empty, so load() records it as existing with length 0 and reads nothing.
      out.close();
    }
    
    /* load the contents first */
    load();
    
    /* file monitoring is optional */
    try{file.addObserver(observer);}catch(MonitoringNotSupportedException exception) {}
    
    addObserver(new PropertiesObserver()
    {
      // The file is written only when a local edit called setStore(). Reloads from the file leave
      // stored true, so they are not written back.
      public void update(ObservableProperties properties) {if(!stored){stored=true;store();}}
      public void failure(ObservableProperties properties) {}
    });
  }

  
  protected String getPropertiesName()
  {
    return file.getPath();
  }
  
  
  private class ResetAction implements PrivilegedAction
  {
    public Object run()
    {
      // This runs privileged, so reading the stamps depends on this class's permissions rather
      // than the caller's.
      existed = file.exists();
      lastModified = file.lastModified();
      lastLength = file.length();
      return null;
    }
  }
  
  
  private void reset()
  {
    AccessController.doPrivileged(new ResetAction());
  }
  
  
  /**
   * Loads the contents of the file.
   * If there was a previous load, reload it only if the last modified or file size of the file has changed.
   */
  protected synchronized void load()
  {
    boolean reload = false;
    // The previous stamps are saved before reset() overwrites them. A reload happens only if the
    // file now exists and it was absent before or its time or length differs. A vanished file
    // leaves the current contents untouched.
    boolean existed = this.existed;
    long lastModified = this.lastModified;
    long lastLength = this.lastLength;
    reset();
    if(this.existed)
    {
      if(!existed) reload = true;
      else if(this.lastModified != lastModified) reload = true;
      else if(this.lastLength != lastLength) reload = true;
    }
    if(reload) reloadFromFile();
  }
  
  /**
   * Stores the contents of the file.
   */
  protected synchronized void store()
  {
    FileOutputStream out = null;
    try
    {
      out = new FileOutputStream(file);
      store(out, "Automatically saved by class " + clazz.getName());
    }
    catch(IOException exception) {setMonitoringFailure();}
    finally
    {
      if(out != null) {try{out.close();}catch(IOException exception) {} out = null;}
    }
  }
  
  
  public final String getName()
  {
    return file.getName();
  }
  
  
  public synchronized void setVersion(int version)
  {
    super.setVersion(version);
    props.setVersion(version);
    setStore();
  }
  
  public Properties getProperties()
  {
    // Callers get a copy, and edits to it never reach the file.
    return (Properties)props.clone();
  }
  
  
  public void reload()
  {
    reset();
    reloadFromFile();
  }
  
  
  private void reloadFromFile()
  {
    // A missing or empty file is never read, so the current entries stay.
    if(existed && lastLength > 0)
    {
      Properties props = new Properties();
      FileInputStream in = null;
      try
      {
        in = new FileInputStream(file);
        props.load(in);
      }
      catch(IOException exception) {setMonitoringFailure(); return;}
      catch(RuntimeException exception) {} // allow content issues
      finally
      {
        if(in != null) {try{in.close();}catch(IOException exception) {} in = null;}
      }
      // Parsing runs outside the lock. Only the comparison and swap are synchronized.
      synchronized(this)
      {
        // Identical contents cause no notification, so rewriting the file with the same data
        // changes nothing.
        if(!this.props.equals(props))
        {
          this.props = props;
          // The loaded file's comments and order replace the current ones.
          comments = props.comments;
          order = props.order;
          super.setVersion(props.getVersion());
          setChanged();
        }
      }
    }
  }
  
  
  public synchronized Object put(final Object key, final Object value)
  {
    Object old = props.put(key, value);
    // value must not be null. Storing an equal value does not mark a write as pending.
    if(!value.equals(old)) setStore();
    return old;
  }
  
  
  public synchronized Object remove(final Object key)
  {
    Object old = props.remove(key);
    if(old != null) setStore();
    return old;
  }
  
  
  public synchronized void clear()
  {
    if(!props.isEmpty())
    {
      props.clear();
      setStore();
    }
  }
  
  
  public Object get(final Object key)
  {
    return props.get(key);
  }
  
  
  protected synchronized void setChanged()
  {
    super.setChanged();
    reset(); // prevent re-load problems...
  }
  
  
  protected synchronized void setStore()
  {
    setChanged();
    // The order matters. setChanged() records the file stamps, then stored is cleared so the
    // notification observer writes the file.
    stored = false;
  }
  
  
  public String getProperty(final String key)
  {
    String val = props.getProperty(key);
    // A value in props wins. Otherwise the inherited lookup supplies the defaults.
    return val == null ? super.getProperty(key) : val;
  }
  
  
  public Enumeration propertyNames()
  {
    Enumeration e = props.propertyNames();
    if(defaults != null) return new OrCompoundEnumeration(defaults.propertyNames(), e);
    return e;
  }
  
  
  public void list(final PrintStream out)
  {
    out.println("-- listing properties (" + getVersion() + ") --");
    for(Enumeration e = propertyNames();e.hasMoreElements();)
    {
      String key = (String)e.nextElement();
      String val = getProperty(key);
      // Values over 40 characters show their first 37 plus "...". For example, a 50-character
      // value prints as 40 characters.
      if(val.length() > 40) val = val.substring(0, 37) + "...";
      out.println(key + "=" + val);
    }
  }
  
  public void list(final PrintWriter out)
  {
    out.println("-- listing properties (" + getVersion() + ") --");
    for(Enumeration e = propertyNames();e.hasMoreElements();)
    {
      String key = (String)e.nextElement();
      String val = getProperty(key);
      if(val.length() > 40) val = val.substring(0, 37) + "...";
      out.println(key + "=" + val);
    }
  }
  
  
  public int size()
  {
    return props.size();
  }
  
  
  public boolean isEmpty()
  {
    return props.isEmpty();
  }
  
  
  public Enumeration keys()
  {
    return props.keys();
  }
  
  
  public Enumeration elements()
  {
    return props.elements();
  }
  
  
  public boolean contains(final Object value)
  {
    return props.contains(value);
  }
  
  
  public boolean containsValue(final Object value)
  {
    return props.containsValue(value);
  }
  
  
  public boolean containsKey(final Object key)
  {
    return props.containsKey(key);
  }
  
  
  public String toString()
  {
    return props.toString();
  }
  
  
  public void destroy()
  {
    if(file != null) file.destroy();
    super.destroy();
  }
  
  
  protected void finalize() throws Throwable
  {
    super.finalize();
    // Unsaved local edits are written before the file observer is released.
    if(!stored) {stored = true; store();}
    if(file != null) file.destroy();
  }
}
