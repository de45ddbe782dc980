package com.cisco.util;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

/**
 * A wrapper class of FileProperties that supports
 * additional remote properties synchronization.
 * <br><br>
 * This class synchronizes the contents of the local FileProperties
 * object with its remote counterpart.
 * <br><br>
 * Remote properties are fetched through the abstract
 * <code>getRemoteProperties()</code> method, which is implemented by subclasses.
 */
public abstract class SyncFileProperties extends FileProperties
{
  /**
   * Synchronization type that specifies that
   * remote properties are to overwrite local properties.
   * <br>
   * All local properties will be replaced by the remote properties.
   */
  public static final int SYNC_OVERWRITE = 1;

  /**
   * Synchronization type that specifies that
   * remote properties are to be merged with local properties.
   * <br>
   * On collision of a local property and remote property, the value of the remote property
   * will be used. This means that a local property may be overwritten by the remote property.
   */
  public static final int SYNC_MERGE_REMOTE = 2;

  /**
   * Synchronization type that specifies that
   * local properties are to be merged with remote properties.
   * <br>
   * On collision of a local property and remote property, the value of the local property
   * will be used. This means that a remote property may be discarded in favor of the local property.
   */
  public static final int SYNC_MERGE_LOCAL = 3;

  /**
   * Fixed at construction to one of the three SYNC_ constants; every constructor throws before
   * returning otherwise, so a live instance never holds another value.
   */
  private final int reqSyncType;

        /**
         * Constructor. Creates a SyncFileProperties object based on a File.
         * @param file      the properties file
         * @param syncType  the synchronization type.
         *                  This should be one of {@link #SYNC_OVERWRITE}, {@link #SYNC_MERGE_REMOTE},
         *                  {@link #SYNC_MERGE_LOCAL}. It cannot be a combination of the above types.
         * @exception IOException                          if an I/O error occurs
         * @exception MonitoringNotSupportedException      if the monitoring mechanism on when the file
         *                                                 is changed is not supported.
         * @exception IllegalArgumentException             if the required synchronization type is not
         *                                                 in the allowed list.
         */
  public SyncFileProperties(File file, int syncType) 
                            throws IOException, 
                                   MonitoringNotSupportedException, 
                                   IllegalArgumentException
  {
    // Java requires super() to come first, so the base object is fully built before the type is
    // checked; an invalid type still throws, but only after the base constructor has completed.
    super(file);
    reqSyncType = syncType;
    // The non-short-circuit & evaluates all three comparisons; the result equals that of &&, true
    // only when syncType matches none of the constants.
    if (
            (reqSyncType != SYNC_MERGE_LOCAL) &
            (reqSyncType != SYNC_MERGE_REMOTE) &
            (reqSyncType != SYNC_OVERWRITE)
       )
    {
      throw new IllegalArgumentException("Invalid synchronization type");
    }
  }

  /**
   * Constructor. Creates a SyncFileProperties object based on a String
   * that represents a file name.
   * @param filename  the properties file name
   * @param syncType  the synchronization type.
   *                  This should be one of {@link #SYNC_OVERWRITE}, {@link #SYNC_MERGE_REMOTE},
   *                  {@link #SYNC_MERGE_LOCAL}. It cannot be a combination of the above types.
   * @exception IOException                          if an I/O error occurs
   * @exception MonitoringNotSupportedException      if the monitoring mechanism on when the file
   *                                                 is changed is not supported.
   * @exception IllegalArgumentException             if the required synchronization type is not
   *                                                 in the allowed list.
   */
  public SyncFileProperties(String filename, int syncType) 
                            throws IOException, 
                                   MonitoringNotSupportedException, 
                                   IllegalArgumentException
  {
    super(filename);
    reqSyncType = syncType;
    // Same validation as the File constructor; a new sync type must be accepted in all four
    // constructors.
    if (
            (reqSyncType != SYNC_MERGE_LOCAL) &
            (reqSyncType != SYNC_MERGE_REMOTE) &
            (reqSyncType != SYNC_OVERWRITE)
       )
    {
      throw new IllegalArgumentException("Invalid synchronization type");
    }
  }
        
  /**
   * Constructor. Creates a SyncFileProperties object based on a File and on
   * a set of default properties.
   * @param file         the properties file
   * @param defaultProps the properties File default properties set
   * @param syncType  the synchronization type.
   *                  This should be one of {@link #SYNC_OVERWRITE}, {@link #SYNC_MERGE_REMOTE},
   *                  {@link #SYNC_MERGE_LOCAL}. It cannot be a combination of the above types.
   * @exception IOException                          if an I/O error occurs
   * @exception MonitoringNotSupportedException      if the monitoring mechanism on when the file
   *                                                 is changed is not supported.
   * @exception IllegalArgumentException             if the required synchronization type is not
   *                                                 in the allowed list.
   */
  public SyncFileProperties(File file, Properties defaultProps, int syncType) 
                            throws IOException, 
                                   MonitoringNotSupportedException, 
                                   IllegalArgumentException
  {
    super(file, defaultProps);
    reqSyncType = syncType;
    if (
            (reqSyncType != SYNC_MERGE_LOCAL) &
            (reqSyncType != SYNC_MERGE_REMOTE) &
            (reqSyncType != SYNC_OVERWRITE)
       )
    {
      throw new IllegalArgumentException("Invalid synchronization type");
    }
  }

  /**
   * Constructor. Creates a SyncFileProperties object based on a String that 
   * represents a file name and a set of default properties.
   * @param filename         the properties file name
   * @param defaultProps the properties File default properties set
   * @param syncType  the synchronization type.
   *                  This should be one of {@link #SYNC_OVERWRITE}, {@link #SYNC_MERGE_REMOTE},
   *                  {@link #SYNC_MERGE_LOCAL}. It cannot be a combination of the above types.
   * @exception IOException                          if an I/O error occurs
   * @exception MonitoringNotSupportedException      if the monitoring mechanism on when the file
   *                                                 is changed is not supported.
   * @exception IllegalArgumentException             if the required synchronization type is not
   *                                                 in the allowed list.
   */
  public SyncFileProperties(String filename, Properties defaultProps, int syncType) 
                            throws IOException, 
                                   MonitoringNotSupportedException, 
                                   IllegalArgumentException
  {
    super(filename, defaultProps);
    reqSyncType = syncType;
    if (
            (reqSyncType != SYNC_MERGE_LOCAL) &
            (reqSyncType != SYNC_MERGE_REMOTE) &
            (reqSyncType != SYNC_OVERWRITE) 
       )
    {
      throw new IllegalArgumentException("Invalid synchronization type");
    }
  }

        /**
         * Fetches the remote properties; implemented by subclasses.
         */
  protected abstract Properties getRemoteProperties() throws IOException;

        /**
         * Synchronizes the local properties with the downloaded ones
         * according to the synchronization type.
         */
  protected boolean syncProperties(Properties downloadedFile)
  {
    // Locks the same monitor as the synchronized methods; the lock is reentrant, so the nested
    // calls performSynchronization() -> syncProperties() -> doSync() -> resolve() run without
    // blocking.
    synchronized (this)
    {
      boolean returnValue = false;
      // A null set is logged and reported as false, and no local property is touched.
      if (null == downloadedFile)
      {
        log("SyncFileProperties.syncProperties(). Failure.",
            new NullPointerException("Downloaded remote file is null"));
        return returnValue;
      }

      switch(reqSyncType)
              {
                      case SYNC_OVERWRITE:
                              // Clearing runs before the merge, so keys absent from the remote set
                              // are gone afterwards. An empty remote set leaves propertiesChanged
                              // false in doSync(), so the cleared state is not stored by this
                              // call.
                              clear();
                              returnValue = doSync(downloadedFile);
                          break;
                      case SYNC_MERGE_REMOTE:
                      // Both merge types share one path; resolve() decides which side wins a
                      // collision.
                      case SYNC_MERGE_LOCAL:
                              returnValue = doSync(downloadedFile);
                          break;
                      // Reports false and leaves local properties untouched.
                      default:
                              log("Unknown type in SyncFileProperties.syncProperties(). Type is " 
                            + reqSyncType);
                          break;
                           
              }
      return returnValue;
    }
  }

        /**
         * Sync the remote properties & local properties.
         */
  protected boolean doSync(Properties downloadedFile)
  {
    synchronized (this)
    {
      boolean syncStatus = false;
            boolean propertiesChanged = false; // whether the local properties need to be stored
      if (null == downloadedFile)
      {
        return false;
      }
      // Only remote keys are visited; local keys with no remote counterpart are never read here,
      // so the merge types keep them.
      Enumeration keyEnum = downloadedFile.propertyNames();
      boolean sendMergeError = false;
      while (keyEnum.hasMoreElements())
      {
        String key = (String) keyEnum.nextElement();
        String remoteVal = downloadedFile.getProperty(key);
        String localVal = getProperty(key);
        /*
         * Property missing locally: take the remote value.
         */
        if (localVal == null)
        {
          // This runs before the version check, so a key missing locally is copied even when the
          // two versions differ.
          setProperty(key, remoteVal);
                    propertiesChanged = true;
          continue;
        }
        String finalVal = null; 
        // On any version difference, keys present on both sides keep the local value whatever the
        // sync type, and resolve() is not called.
        if (downloadedFile.getVersion() != getVersion())
        {
          // The flag limits the warning to one log line per doSync() call, however many keys
          // collide.
          if (!sendMergeError)
          {
            log(
                "LOCAL_AND_REMOTE_PROPERTIES_HAVE_DIFFERENT_VERSIONS",
                new Object[]
                {
                  getName(),
                  new String(downloadedFile.getVersion() + ""),
                  new String(getVersion() + ""),
                  "Merge ignored"
                });
            sendMergeError = true;
          }
          finalVal = localVal;
        }
        else
        {
          finalVal = resolve(localVal, remoteVal, key, downloadedFile);
        }
                // Only real changes are written, so propertiesChanged, and with it store(), stays
                // false when every value already matches.
                if (!(finalVal.equals(localVal)) )
                {
                  setProperty(key, finalVal);
                  propertiesChanged = true;
                }
      }

      // One store() covers all changes made in this pass, rather than one write per key.
      if (propertiesChanged)
      {
          debug("SyncFileProperties::storing the properties change, properties = " + getName(), null);
          store();
      }
      // Only the parameter is cleared; the caller's reference is unaffected.
      downloadedFile = null;
      // Any non-null set that was processed counts as success, including one with no keys.
      syncStatus = true;
      return syncStatus;
    }
  }

        /**
         * Resolve synchronization collision.
         */
  protected synchronized String resolve(String localValue,
                                                String remoteValue,
                                                String key,
                                                Properties remoteProperties)
  {
    String finalValue = null;

    // The key and remoteProperties arguments are not used here; they are passed so an override can
    // decide per key.
    switch(reqSyncType)
              {
                      // For SYNC_OVERWRITE the remote value wins, matching its replace-everything
                      // meaning for any key that still reads a local value after clear().
                      case SYNC_OVERWRITE:
                              finalValue = remoteValue;
                          break;
                      case SYNC_MERGE_REMOTE:
                              finalValue = remoteValue;
                          break;
                      case SYNC_MERGE_LOCAL:
                              finalValue = localValue;
                          break;
                      // Falls back to the local value, so the property is left unchanged.
                      default:
                              debug("SyncFileProperties.resolve(). Unknown synchronization type " 
                            + reqSyncType, new IllegalArgumentException());
                              finalValue = localValue;
                          break;
                           
              }
    return finalValue;
  }

        /**
         * Fetches the remote properties and syncs the locally-stored properties with them.
         *
         * @return true if the synchronization succeeded
         */
  protected synchronized boolean performSynchronization() throws IOException
  {
    boolean result = false;
    // The fetch runs while this object's lock is held, so other synchronized calls on the instance
    // wait until it returns. An IOException from it propagates to the caller.
    Properties downloadedProperties = getRemoteProperties();
    // A null remote set returns false without calling syncProperties(), so nothing is cleared even
    // for SYNC_OVERWRITE.
    if (downloadedProperties != null)
    {
      if (!syncProperties(downloadedProperties))
      {
        result = false;
      }
      else
      {
        result = true;
      }
    }
    else
    {
      result = false;
    }
    return result;
  }
  
  /**
   * Reloads the locally-stored properties and then synchronizes them
   * with the remote properties if the synchronization type is valid.
   * See {@link #performSynchronization()}.
   */
  @Override
  public synchronized void reload()
  {
    // Local contents are reloaded first and the remote ones applied on top; in the reverse order
    // the reload would replace the synchronized values.
    super.reload();
    // The constructors already reject other values, so this test holds for every instance.
    if ((reqSyncType == SYNC_MERGE_LOCAL) || 
       (reqSyncType == SYNC_MERGE_REMOTE) ||
       (reqSyncType == SYNC_OVERWRITE))
    {
      try
      {
        performSynchronization();
      }
      catch (Exception e)
      {
        // Any failure, including a fetch IOException, is only logged. reload() does not throw, and
        // whatever state the sync reached stays in effect.
        log("SyncFileProperties.reload().", e);
      }
    }
  }

        /** 
         * reqSyncType getter.
         */
  public synchronized int getSyncType()
  {
        return reqSyncType;
  }

          /**
           * @return true if debugging is turned on.
           */
      protected boolean isDebug()
      {
        // Fixed at false in this class; the debug() methods below print without consulting it.
        return false;
      }

          /**
           * @return true if extended debugging is turned on.
           */
      protected boolean isXDebug()
      {
        return false;
      }

          /**
           * <code>debug()</code> prints message to standard output.
           *
           * @param message a <code>String</code> that is the message to printed
           * @param t an optional <code>Throwable</code> to print
           */
      protected void debug(String message, Throwable t)
      {
        // Writes to standard output. A null String message prints as "null", unlike the
        // StringBuffer overloads, which leave the message part out.
        System.out.print("SyncFileProperties debug: message=" 
                          + message);
        if (t != null)
        {
          System.out.print(", Throwable=" + t.toString());
        }
        System.out.println("");
      }

          /**
           * <code>debug()</code> prints message to standard output.
           *
           * @param src an <code>Object</code> that is the source of the message,
           *            typically an instance of the calling class.
           * @param message a <code>String</code> that is the message to printed
           * @param t an optional <code>Throwable</code> to print
           */
      protected void debug(Object src, String message, Throwable t)
      {
        System.out.print("SyncFileProperties debug: "
                          + "source="+src
                          + ", message=" + message);
        if (t != null)
        {
          System.out.print(", Throwable=" + t.toString());
        }
        System.out.println("");
      }

          /**
           * <code>debug()</code> prints message to standard output.
           *
           * @param message a <code>StringBuffer</code> that is the message to printed
           * @param t an optional <code>Throwable</code> to print
           */
      protected void debug(StringBuffer message, Throwable t)
      {
        System.out.print("SyncFileProperties debug:");
        // With a null buffer and a null throwable only the prefix is printed.
        if (message != null)
        {
          System.out.print(" message="
                            + message.toString());
        }
        if (t != null)
        {
          System.out.print(", Throwable=" + t.toString());
        }
        System.out.println("");
      }

          /**
           * <code>debug()</code> prints message to standard output.
           *
           * @param src an <code>Object</code> that is the source of the message,
           *            typically an instance of the calling class.
           * @param message a <code>StringBuffer</code> that is the message to printed
           * @param t an optional <code>Throwable</code> to print
           */
      protected void debug(Object src, StringBuffer message, Throwable t)
      {
        System.out.print("SyncFileProperties debug: "
                          + "source=" + src);
        if (message != null)
        {
          System.out.print(", message="
                            + message.toString());
        }
        if (t != null)
        {
          System.out.print(", Throwable=" + t.toString());
        }
        System.out.println("");
      }
  
      protected void log(String s, Throwable t)
      {
        // The throwable is printed through toString(), so no stack trace is written.
        System.out.print("SyncFileProperties log: message="+ s);
        if (t != null)
        {
          System.out.print(", Throwable=" + t.toString());
        }
        System.out.println("");
      }

      protected void log(String mnemonic)
      {
        System.out.println("SyncFileProperties log: mnemonic="
                            + mnemonic);
      }

      protected void log(String mnemonic, Object[] parms)
      {
                  // For example, log("M", new Object[]{"a", 2}) prints "SyncFileProperties log:
                  // mnemonic=M, parms[0]=a, parms[1]=2". A null array prints the mnemonic alone.
                  System.out.print("SyncFileProperties log: mnemonic="
                            + mnemonic);
                  if (parms != null)
                  {
                          for (int i = 0; i < parms.length; i++)
                          {
                                  System.out.print(", parms["+i+"]="+parms[i]);
                          }
                  }
                  System.out.println("");
      }

}
