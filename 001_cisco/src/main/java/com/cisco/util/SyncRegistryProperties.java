package com.cisco.util;

import java.io.IOException;
import java.util.Enumeration;

/**
 * A wrapper class of RegistryProperties that supports
 * additional remote properties synchronization.
 * <br>
 * This class is used to synchronize properties written in a registry. 
 * This class synchronizes the local RegistryProperties
 * with its remote counterpart.
 */
public abstract class SyncRegistryProperties extends RegistryProperties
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
   * The synchronization type.
   */
  private final int reqSyncType;

  /**
   * Constructor. Creates a SyncRegistryProperties object based on a String
   * that represents a registry subkey.
   *
   * @param registrySubkey  the PATH of the subkey
   * @param syncType  the synchronization type.
   *                  This should be one of {@link #SYNC_OVERWRITE}, {@link #SYNC_MERGE_REMOTE},
   *                  {@link #SYNC_MERGE_LOCAL}. It cannot be a combination of the above types.
   * @exception IOException                          if an I/O error occurs
   * @exception MonitoringNotSupportedException      if the monitoring mechanism is not supported.
   * @exception IllegalArgumentException             if the required synchronization type is not
   *                                                 in the allowed list.
   */
  public SyncRegistryProperties(String registrySubkey, int syncType)
                                throws IOException,
                                       MonitoringNotSupportedException,
                                       IllegalArgumentException
  {
    // Java requires super() to come first, so the base object is built before the type is checked;
    // an invalid type throws only after the base constructor has completed.
    super(registrySubkey);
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
   * Constructor. Creates a SyncRegistryProperties object based on a RegistryProperties
   * that represents a registry subkey.
   *
   * @param registrySubkey  the registry subkey
   * @param syncType  the synchronization type.
   *                  This should be one of {@link #SYNC_OVERWRITE}, {@link #SYNC_MERGE_REMOTE},
   *                  {@link #SYNC_MERGE_LOCAL}. It cannot be a combination of the above types.
   * @exception IOException                          if an I/O error occurs
   * @exception MonitoringNotSupportedException      if the monitoring mechanism is not supported.
   * @exception IllegalArgumentException             if the required synchronization type is not
   *                                                 in the allowed list.
   */
  public SyncRegistryProperties(RegistryProperties registrySubkey, int syncType)
                                throws IOException,
                                       MonitoringNotSupportedException,
                                       IllegalArgumentException
  {
    // Same validation as the String constructor; a new sync type must be accepted in all three
    // constructors.
    super(registrySubkey);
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
   * Constructor. Creates a SyncRegistryProperties object based on a String 
   * that represents a registry subkey and on
   * a set of default properties.
   * @param registrySubkey  the registry subkey
   * @param defaultProps the default properties set
   * @param syncType  the synchronization type.
   *                  This should be one of {@link #SYNC_OVERWRITE}, {@link #SYNC_MERGE_REMOTE},
   *                  {@link #SYNC_MERGE_LOCAL}. It cannot be a combination of the above types.
   * @exception IOException                          if an I/O error occurs
   * @exception MonitoringNotSupportedException      if the monitoring mechanism is not supported.
   * @exception IllegalArgumentException             if the required synchronization type is not
   *                                                 in the allowed list.
   */
  public SyncRegistryProperties(String registrySubkey, Properties defaultProps, int syncType)
                                throws IOException,
                                       MonitoringNotSupportedException,
                                       IllegalArgumentException
  {
    super(registrySubkey, defaultProps);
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
  protected boolean syncProperties(Properties downloadedProp)
  {
    // Locks the same monitor as the synchronized methods; the lock is reentrant, so the nested
    // sync calls run without blocking.
    synchronized (this)
    {
      boolean returnValue = false;
      // A null set is logged and reported as false, and no local property is touched.
      if (null == downloadedProp)
      {
        log("SyncRegistryProperties.syncProperties(). Failure.",
            new NullPointerException("Downloaded remote properties is null"));
        return returnValue;
      }

      switch(reqSyncType)
              {
                      case SYNC_OVERWRITE:
                              // Clearing runs before the merge, so keys absent from the remote set
                              // are gone afterwards. Keys dropped by the filter in doSync() are
                              // not restored from the remote set either.
                              clear();
                              returnValue = doSync(downloadedProp);
                          break;
                      case SYNC_MERGE_REMOTE:
                      // Both merge types share one path; resolve() decides which side wins a
                      // collision.
                      case SYNC_MERGE_LOCAL:
                              returnValue = doSync(downloadedProp);
                          break;
                      default:
                              log("Unknown type in SyncRegistryProperties.syncProperties(). Type is " 
                            + reqSyncType);
                          break;
                           
              }
      return returnValue;
    }
  }

        /**
         * Sync the remote properties & local properties.
         */
  protected boolean doSync(Properties downloadedProp)
  {
    synchronized (this)
    {
      boolean syncStatus = false;
      if (null == downloadedProp)
      {
        return false;
      }
      // skip null keys and the version key
      Enumeration keyEnum = new FilterEnumeration(
                                                  downloadedProp.propertyNames(), 
                                                  new Filter()
                                                  {
                                                    @Override
                                                    public Object filter(Object obj)
                                                    {
                                                      // The ternary binds looser than ||, so the whole
                                                      // null-or-version test is the condition. Matching
                                                      // keys become Filter.INVALID_OBJECT, and all other
                                                      // keys pass through unchanged.
                                                      return (obj == null) ||
                                                              VERSION_KEY.equals(obj) ?
                                                              Filter.INVALID_OBJECT : obj;
                                                    }
                                                  });
      // The flag limits the version warning to one log line per doSync() call, however many keys
      // collide.
      boolean sendMergeError = false;
      while (keyEnum.hasMoreElements())
      {
        String key = (String) keyEnum.nextElement();
        String remoteVal = downloadedProp.getProperty(key);
        String localVal = getProperty(key);
        /*
         * Property missing locally: take the remote value.
         */
        if (localVal == null)
        {
          // This runs before the version check, so a key missing locally is copied even when the
          // versions differ. Unlike the file variant, this class keeps no change flag and calls no
          // store().
          setProperty(key, remoteVal);
          continue;
        }
        String finalVal = null; 
        // On any version difference, keys present on both sides keep the local value whatever the
        // sync type.
        if (downloadedProp.getVersion() != getVersion())
        {
          if (!sendMergeError)
          {
            log(
                "LOCAL_AND_REMOTE_PROPERTIES_HAVE_DIFFERENT_VERSIONS",
                new Object[]
                {
                  getName(),
                  new String(downloadedProp.getVersion() + ""),
                  new String(getVersion() + ""),
                  "Merge ignored"
                });
            sendMergeError = true;
          }
          finalVal = localVal;
        }
        else
        {
          finalVal = resolve(localVal, remoteVal, key, downloadedProp);
        }
        // Skips the write when the chosen value already matches the local one.
        if (!(finalVal.equals(localVal)) )
        {
          setProperty(key, finalVal);
        }
      }

        // Only the parameter is cleared; the caller's reference is unaffected.
        downloadedProp = null;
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
                              debug("SyncRegistryProperties.resolve(). Unknown synchronization type " 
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
    // The fetch runs while this object's lock is held, so other synchronized calls wait until it
    // returns. An IOException propagates to the caller.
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
    // The registry values are reloaded first and the remote ones applied on top; in the reverse
    // order the reload would replace the synchronized values.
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
        // Failures are only logged. reload() does not throw, and whatever state the sync reached
        // stays in effect.
        log("SyncRegistryProperties.reload().", e);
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
        // Writes to standard output. A null String message prints as "null", while the
        // StringBuffer overloads leave the message part out.
        System.out.print("SyncRegistryProperties debug: message=" 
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
        System.out.print("SyncRegistryProperties debug: "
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
        System.out.print("SyncRegistryProperties debug:");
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
        System.out.print("SyncRegistryProperties debug: "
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
        System.out.print("SyncRegistryProperties log: message="+ s);
        if (t != null)
        {
          System.out.print(", Throwable=" + t.toString());
        }
        System.out.println("");
      }

      protected void log(String mnemonic)
      {
        System.out.println("SyncRegistryProperties log: mnemonic="
                            + mnemonic);
      }

      protected void log(String mnemonic, Object[] parms)
      {
                  // For example, log("M", new Object[]{"a", 2}) prints "SyncRegistryProperties
                  // log: mnemonic=M, parms[0]=a, parms[1]=2". A null array prints the mnemonic
                  // alone.
                  System.out.print("SyncRegistryProperties log: mnemonic="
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
