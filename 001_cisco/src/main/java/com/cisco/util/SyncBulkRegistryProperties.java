package com.cisco.util;

import java.io.IOException;
import java.util.Enumeration;

/** 
* BulkRegistryProperties class with ability to perform synchronization with remote properties.<br>
* 
* Extension of BulkRegistryProperties with the functionality of synchronizing with the remote properties.<br>
*
*/ 

public abstract class SyncBulkRegistryProperties extends BulkRegistryProperties {
	/**
       * Clear local properties and take the remote values. <br>
	 */
	public static final int SYNC_OVERWRITE = 1;	
	
	/**
       * Merge remote properties into local Properties, remote values win.
	 */
	public static final int SYNC_MERGE_REMOTE = 2;	
	
	/**
       * Merge remote properties into local Properties. <br>
       * Keep local values. <br>
	 */
	public static final int SYNC_MERGE_LOCAL = 3;
	 

	/**
	 * Fixed at construction; the constructors accept only the three SYNC_ constants.
	 */
	private final int reqSyncType;

      /**
       * Constructor.
       * <p>
       * @param name Context properties name. <br>
       * @param synctype Synchronization type. <br>
       * 		Must be one of <br>
       * 		{@link SyncBulkRegistryProperties#SYNC_OVERWRITE SYNC_OVERWRITE} <br>
       * 		{@link SyncBulkRegistryProperties#SYNC_MERGE_REMOTE SYNC_MERGE_REMOTE} <br>
       * 		{@link SyncBulkRegistryProperties#SYNC_MERGE_LOCAL SYNC_MERGE_LOCAL} <br>
       * @throws IOException If any I/O errors occur.
       * @throws MonitoringNotSupportedException If the monitoring is not supported.
	 */
	public SyncBulkRegistryProperties (String name, int synctype) throws IOException, MonitoringNotSupportedException, IllegalArgumentException {
		super(name, true);
		reqSyncType = synctype;
		// The superclass constructor has already run by this point, so its I/O happens even when
		// the type is then rejected.
		if (	(reqSyncType != SYNC_OVERWRITE) &
			(reqSyncType != SYNC_MERGE_REMOTE) &
			(reqSyncType != SYNC_MERGE_LOCAL))
		{
			throw new IllegalArgumentException ("Invalid synchronization type"); 
		}
	}


      /**
       *Constructor. 
       * <p>
       * @param properties RegistryProperties object. <br>
       * @param synctype Synchronization type. <br>
       * 		Must be one of <br>
       * 		{@link SyncBulkRegistryProperties#SYNC_OVERWRITE SYNC_OVERWRITE} <br>
       * 		{@link SyncBulkRegistryProperties#SYNC_MERGE_REMOTE SYNC_MERGE_REMOTE} <br>
       * 		{@link SyncBulkRegistryProperties#SYNC_MERGE_LOCAL SYNC_MERGE_LOCAL} <br>
	*<p>
       * @throws IOException If any I/O errors occur.
       * @throws MonitoringNotSupportedException If the monitoring is not supported.
	 */
	public SyncBulkRegistryProperties(RegistryProperties properties, int synctype) throws IOException, MonitoringNotSupportedException, IllegalArgumentException {
		super(properties);
		reqSyncType = synctype;
		if (	(reqSyncType != SYNC_OVERWRITE) &
			(reqSyncType != SYNC_MERGE_REMOTE) &
			(reqSyncType != SYNC_MERGE_LOCAL))
		{
			throw new IllegalArgumentException ("Invalid synchronization type"); 
		}
	}


	/**
       * Constructor.<br>
       * <p>
       * @param name Context properties name. <br>
	* @param deftProperties Default Properties.
       * @param SynchronizationType Synchronization Type. <br>
       * 		Must be one of <br>
       * 		{@link SyncBulkRegistryProperties#SYNC_OVERWRITE SYNC_OVERWRITE} <br>
       * 		{@link SyncBulkRegistryProperties#SYNC_MERGE_REMOTE SYNC_MERGE_REMOTE} <br>
       * 		{@link SyncBulkRegistryProperties#SYNC_MERGE_LOCAL SYNC_MERGE_LOCAL} <br>
       * @throws IOException If any I/O errors occur.
       * @throws MonitoringNotSupportedException If the monitoring is not supported.
	 */
	public SyncBulkRegistryProperties (String name, Properties deftProperties, int SynchronizationType) throws IOException, MonitoringNotSupportedException, IllegalArgumentException {
		super (name, deftProperties, true);
		reqSyncType = SynchronizationType;
		if (	(reqSyncType != SYNC_OVERWRITE) &
			(reqSyncType != SYNC_MERGE_REMOTE) &
			(reqSyncType != SYNC_MERGE_LOCAL))
		{
			throw new IllegalArgumentException ("Invalid synchronization type"); 
		}
	}

      /**
       * Obtain the remote <code>Properties</code> from a remote server.

       * @return Properties. <br>
	 * @exception IOException If any I/O errors occur. 
	***/
	protected abstract Properties getRemoteProperties() throws IOException;	
  
   /**
	 * Synchronize Properties with downloaded Properties. <br>
	 *  
	 * @param downProp Downloaded Properties. <br>
	 * 	If null, <code>false</code> is returned.
	 *  @return boolean Sync status. <br>
	 * 		<code>true</code> returned if syncronization is successful.  <br>
	 * 		<code>false</code> returned if synchronization is not successful. <br> 
	 */	 	 	
	protected boolean syncProperties(Properties downProp) {
		// A null download is logged and yields false without touching local data.
		synchronized(this) {
			boolean retVal =  false;
			if (null == downProp)
			{
				log("SyncBulkRegistryProperties.syncProperties(). Failure.", new NullPointerException("Downloaded remote properties is null"));
				return retVal;
			}
	  
			switch (reqSyncType)
			{
				case SYNC_OVERWRITE:
					clear();	// Discard all local data
					// After the clear every local lookup is null, so each remote value is copied
					// in as it stands. Local keys absent remotely are gone. The merge types keep
					// them.
					retVal = doSync (downProp);
					break;
				case SYNC_MERGE_REMOTE:
				case SYNC_MERGE_LOCAL:
					retVal = doSync(downProp);
					break;
				default:
					// should never reach here
					log("Unknown type in SyncBulkRegistryProperties.syncProperties(). Type is "+reqSyncType);
			}      
			return retVal;
		}
	}

      /**
	 *  Synchronize <code>Properties</code> with the downloaded remote <code>Properties</code>.<br>
	 * The result depends on synchronization type.  
	 * 
	 * @see #resolve
	 */	 	 	
	protected boolean doSync(Properties downRemProp) {
		// Returns true for any non-null input, because per-key outcomes do not affect the result.
		synchronized(this) {
			boolean sync = false;

			if (null == downRemProp)
			{
				return false;
			}

			/* Remove Version key*/
			Enumeration keyEnum = new FilterEnumeration(downRemProp.propertyNames(), new Filter(){
				public Object filter(Object obj) {
					// The version entry is filtered out so it is never copied in as an ordinary
					// property.
					if (obj == null || RegistryProperties.VERSION_KEY.equals(obj))
						return Filter.INVALID_OBJECT;
					return obj;
				}});

			boolean merge_err = false;
	
			while(keyEnum.hasMoreElements()){
				String key = (String) keyEnum.nextElement();
				String remote_val = downRemProp.getProperty(key);

				String local_val = getProperty(key);

				// A key missing locally always takes the remote value, whatever the versions.
				if(local_val == null){
					setProperty(key, remote_val);
				}else{
					String final_val = null;
		
					// When versions differ, every key present on both sides keeps its local value,
					// for all sync types. The mismatch is logged once per call, not once per key.
					if(downRemProp.getVersion() != this.getVersion()){
						final_val = local_val;
		
						if(!merge_err){
							log("LOCAL_AND_REMOTE_PROPERTIES_HAVE_DIFFERENT_VERSIONS", new Object[]{getName(),
								new String(downRemProp.getVersion()+""),
								new String(getVersion()+""),
								"Merge ignored"});
		
							merge_err = true;
						}
					}else{
						final_val = resolve(local_val, remote_val, key, downRemProp);
					}
		
					setProperty(key, final_val);
				}
			}
	  
			downRemProp = null;
	  
			sync = true;
	
			return sync;
		}
	}

	/**
	 * This method is invoked by the <code>doSync</code> method if both local and remote <code>Properties</code>
	 * contain the same key and have the same version. 
	 * It allows the resolution of the conflict. 
	 * 
	 * @param local_value Existing local <code>Property</code> value in the Registry
	 * @param remote_value Remote <code>Property</code> value
	 * @param key <code>Property</code> key
	 * @param remoteProperties Downloaded remote properties.
	 *  @return Resolved value for <code>local_value</code> and <code>remote_value</code>.
	 * 
	 */	 	
	protected synchronized String resolve(String local_value,String remote_value,String key,Properties remoteProperties) {
		// Called only for keys present on both sides with equal versions. Subclasses may override
		// it to pick or combine values.
		String resolved_value; 

		switch (reqSyncType)
		{
			case SYNC_OVERWRITE:
				resolved_value = remote_value;
				break;      
			case SYNC_MERGE_REMOTE:
				resolved_value = remote_value;
				break;  
			case SYNC_MERGE_LOCAL:
				resolved_value = local_value;
				break;
			default:
				// An unknown type keeps the local value, so local data is never lost.
				debug ("SyncBulkRegistryProperties.resolve(). Unknown synchronization type " + reqSyncType, new IllegalArgumentException());
				resolved_value = local_value;
		}      

		return resolved_value;
	}

   /**
	* Synchronize <code>Properties</code> with the corresponding remote <code>Properties</code>.<br>
        * Download the remote <code>Properties</code> and synchronize with local <code>Properties</code>. <br>
	 * </p>
	 * <p>
	 * @return boolean Synchronization status. <br>
	 * 		<code>true</code> returned if syncronization is successful.  <br>
	 * 		<code>false</code> returned if synchronization is not successful. <br> 
	 * <p>
	 * @exception IOException if the remote properties cannot be obtained.
	 */ 
	protected synchronized boolean performSynchronization() throws IOException {
		boolean retVal = false;
      
		// Download remote Property names and values
		Properties downloadedProperties = getRemoteProperties();
		if (downloadedProperties != null)
		{
			if (!syncProperties(downloadedProperties))
				retVal = false;
			else
				retVal = true;
		}
		else retVal = false;
      
		return (retVal);      
	}


	/** 
       *Reload the properties and synchronize them with the remote <code>Properties</code>. 
       * <p>
       *
	 * @see com.cisco.util.BulkRegistryProperties#reload
	 */
	public synchronized void reload() {

		// The local values are reloaded first, so the remote merge applies to fresh data.
		super.reload();

		if ((reqSyncType != SyncBulkRegistryProperties.SYNC_MERGE_LOCAL) &
			(reqSyncType != SyncBulkRegistryProperties.SYNC_MERGE_REMOTE) &
			(reqSyncType != SyncBulkRegistryProperties.SYNC_OVERWRITE))
			return;
		// Download and merge failures are logged only, so reload itself never throws on a sync
		// error.
		try{
			performSynchronization(); 
		}catch(Exception e){
			// Synchronization failure is logged and not rethrown.
			log("SyncRegistryProperties.reload().", e);
		}
	}

	/**
       * Get the synchronization type
	 * @return int synchronization type
	 * @see #SYNC_OVERWRITE 
	 * @see #SYNC_MERGE_REMOTE 
	 * @see #SYNC_MERGE_LOCAL
	 */
	public synchronized int getSyncType() {
		return reqSyncType;
	}


	/*****                                     Log and Debug routines                                                                                                                           ****/

	/* For your debug purposes replace this method and return true to see debug messages. */
	protected boolean isDebug()  { return false; }

	/* For your debug purposes replace this method and return true to see debug messages. */
	protected boolean isXDebug() { return false; }

	/**                         
	 * Writes the message and the Throwable to the standard output stream (System.out).
	 *
	 * @see #isDebug     
	 */
	protected void debug(String message, Throwable x) {
		// Writes unconditionally and does not consult isDebug.
		System.out.print("SyncBulkRegistryProperties debug: message=" + message);
		if( x != null) System.out.print(", Throwable=" + x.toString());
		System.out.println("");
	}

	/**
	 * Writes the source, the message and the Throwable to the standard output stream (System.out).
	 *
	 * @see #isDebug
	 */
	protected void debug(Object source, String message, Throwable x) {
		System.out.print("SyncBulkRegistryProperties debug: source=" + source + ", message=" + message);
		if( x != null) System.out.print(", Throwable=" + x.toString());
		System.out.println("");
	}

	/**
	 * Writes the message and the Throwable to the standard output stream (System.out).
	 *
	 * @see #isDebug
	 */
	protected void debug(StringBuffer message, Throwable x) {
		System.out.print("SyncBulkRegistryProperties debug:");
		if( message != null) System.out.print(" message=" + message.toString());
		if( x != null) System.out.print(", Throwable=" + x.toString());
		System.out.println("");
	}

	/**
	 * Writes the source, the message and the Throwable to the standard output stream (System.out).
	 *
	 * @see #isDebug
	 */
	protected void debug(Object source, StringBuffer message, Throwable x) {
		System.out.print("SyncBulkRegistryProperties debug: source=" + source);
		if( message != null)System.out.print(", message=" + message.toString());
		if( x != null) System.out.print(", Throwable=" + x.toString());
		System.out.println("");
	}

	/*
	 * Log routines
	 ***********************************************/

	/**
	 * Writes a significant message and the Throwable to System.out.
	 *
	 */
	protected void log (String message, Throwable x) {
		System.out.print("SyncBulkRegistryProperties log: message="+message);
		if (null != x) System.out.print(", Throwable="+x.toString());
		System.out.println("");
	}

	protected void log (String mnemonic) {
		System.out.println("SyncBulkRegistryProperties log: mnemonic="+mnemonic);
	}

	/*
	 * Writes a mnemonic message and its parameters to System.out.
	 */
	protected void log (String mnemonic, Object[] parms) {
		System.out.print("SyncBulkRegistryProperties log: mnemonic="+mnemonic);
		if(null != parms) {
			for(int i=0; i < parms.length; i++) System.out.print(", parms["+i+"]="+parms[i]);
		}
		System.out.println("");
	}

	protected void log(String mnemonic, int severity, Object[] parms) {
		// Unlike the other log overloads, this one goes to the superclass logger rather than
		// System.out.
		super.log(mnemonic, severity, parms);
	}

}
