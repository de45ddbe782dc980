/*
 * Implements ReadWriteLock by handing both locks to the native layer through NativeLockAccessor.
 * The constructor validates the requester and lock name, builds an object id from the current time
 * and a class-wide sequence number, and creates read and write NativeSync objects that share that
 * id. destruct frees the native object for that id and is also called from finalize. Lock names
 * outside the known set are logged, not rejected.
 */
package com.cisco.util;

import EDU.oswego.cs.dl.util.concurrent.ReadWriteLock;
import EDU.oswego.cs.dl.util.concurrent.Sync;

import java.util.HashSet;
import java.util.Set;

/**
 * NativeReadWriteLock which is implemented out of process - via a JNI native lock
 *
 */
public class NativeReadWriteLock implements ReadWriteLock
{
    public static final String APPADMIN_SETUP = "com.cisco.crs.cluster.config.AppAdminSetupConfig";
    public static final String ARCHIVE_ID = "com.cisco.crs.cluster.config.ArchiveIdConfig";
    public static final String ARCHIVE_PORT = "com.cisco.crs.cluster.config.ArchivePortConfig";
    public static final String CCM_AUTHENTICATION = "com.cisco.crs.cluster.config.CCMAuthenticationConfig";
    public static final String CLUSTER = "com.cisco.crs.cluster.config.ClusterConfig";
    public static final String CLUSTER_DEPENDENT = "com.cisco.crs.cluster.config.ClusterDependentConfig";
    public static final String CLUSTER_SPECIFIC = "com.cisco.crs.cluster.config.ClusterSpecificConfig";
    public static final String COMPONENT = "com.cisco.crs.cluster.config.ComponentConfig";
    public static final String DB_COMPONENT = "com.cisco.crs.cluster.config.DBComponentConfig";
    public static final String HR = "com.cisco.crs.cluster.config.HRConfig";
    public static final String LICENSE = "com.cisco.crs.cluster.config.LicenseConfig";
    public static final String LOCK = "com.cisco.crs.cluster.config.LockConfig";
    public static final String NODE = "com.cisco.crs.cluster.config.NodeConfig";
    public static final String PROPERTIES = "com.cisco.crs.cluster.config.PropertiesConfig";
    public static final String SERVICE_FAILURE = "com.cisco.crs.cluster.config.ServiceFailureConfig";
    public static final String ACMI_AUTO = "com.cisco.crs.rmcm.ACMIAutoConfig";
    public static final String IAQ_JTAPI_PROVIDER = "com.cisco.crs.rmcm.IAQJtapiProviderConfig";
    public static final String JTAPI_CALL_CONTROL_GROUP = "com.cisco.crs.jtapi.JTAPICallControlGroupConfig";
    public static final String JTAPI_PROVIDER = "com.cisco.crs.jtapi.JTAPIProviderConfig";
    public static final String JTAPI_TRIGGER = "com.cisco.crs.jtapi.JTAPITriggerConfig";

    /**
     * Membership here only decides whether the constructor logs the name as unknown.
     */
    private static final Set lockNames = new HashSet(40);

    static
    {
        lockNames.add(APPADMIN_SETUP);
        lockNames.add(ARCHIVE_ID);
        lockNames.add(ARCHIVE_PORT);
        lockNames.add(CCM_AUTHENTICATION);
        lockNames.add(CLUSTER);
        lockNames.add(CLUSTER_DEPENDENT);
        lockNames.add(CLUSTER_SPECIFIC);
        lockNames.add(COMPONENT);
        lockNames.add(DB_COMPONENT);
        lockNames.add(HR);
        lockNames.add(LICENSE);
        lockNames.add(LOCK);
        lockNames.add(NODE);
        lockNames.add(PROPERTIES);
        lockNames.add(SERVICE_FAILURE);
        lockNames.add(ACMI_AUTO);
        lockNames.add(IAQ_JTAPI_PROVIDER);
        lockNames.add(JTAPI_CALL_CONTROL_GROUP);
        lockNames.add(JTAPI_PROVIDER);
        lockNames.add(JTAPI_TRIGGER);
    }

    private static final long START_SEQ = 1;
    /**
     * Shared by all instances and changed only inside the class-synchronized getSeq, so concurrent
     * constructors get distinct numbers.
     */
    private static long seq = START_SEQ;

    /**
     * The same id is passed by the read sync, the write sync and destruct, tying all three to one
     * native object.
     */
    private String jobjId = "";
    private final String lockName;

    private NativeSync readLock = null;
    private NativeSync writeLock = null;

    private boolean enableLog = false;

    /**
     * Always throws, so every usable instance has a requester and a lock name.
     */
    public NativeReadWriteLock()
    {
        throw new IllegalStateException("invalid constructor");
    }

    /**
     * Creates a ReadWriteLock for requester with a specific lock name.
     * @param requester requester
     * @param lockName name of locker
     * @param enableLog whether to log to System.out
     */
    public NativeReadWriteLock(String requester, String lockName, boolean enableLog)
            throws NullPointerException, IllegalArgumentException
    {
        // Null checks come before the length checks because calling length() on null would throw a
        // NullPointerException without these messages.
        if ( requester == null )
        {
            throw new NullPointerException("requester is null");
        }
        if ( lockName == null )
        {
            throw new NullPointerException("lock name is null");
        }
        if ( requester.length() == 0 )
        {
            throw new IllegalArgumentException("requester is blank.");
        }
        if ( lockName.length() == 0 )
        {
            throw new IllegalArgumentException("lock name is blank.");
        }
        // For example "node-1" and "cfg[2]" pass, while "a b" fails because of the space.
        if ( !( isAcceptedChars(requester) && isAcceptedChars(lockName) ) )
        {
            throw new IllegalArgumentException(
                "requester or lockName contains characters other than letter or digits. "
                + "requester: " + requester + ".  lockName: " + lockName);
        }
        // Set before the name check because log prints only when enableLog is true.
        this.enableLog = enableLog;

        if ( !isValidLockNames(lockName) )
        {
            log("invalid lock name: " + lockName);
        }

        this.lockName = lockName;

        // jobjId is the construction time followed by a sequence number
        jobjId = String.valueOf(System.currentTimeMillis()) + String.valueOf(getSeq());

        // Both syncs share jobjId and the requester, differing only in type, so the native side
        // sees them as the read and write sides of one lock.
        readLock = new NativeSync(this, NativeSync.READ, jobjId, requester, lockName, enableLog);
        writeLock = new NativeSync(this, NativeSync.WRITE, jobjId, requester, lockName, enableLog);
    }

    public NativeReadWriteLock(String requester, String lockName)
    {
        // default disabled
        this(requester, lockName, false);
    }

    /** get lock name */
    public String getLockName()
    {
        return lockName;
    }

    /** acquire object for readers */
    public Sync readLock()
    {
        return readLock;
    }

    /** acquire object for writers */
    public Sync writeLock()
    {
        return writeLock;
    }

    /** @return boolean	true is right; false otherwise */
    public synchronized boolean destruct()
    {
        return NativeLockAccessor.getInstance().destruct(jobjId, enableLog);
    }

    /**
     * Frees the native object for jobjId when this lock is collected, then runs the superclass
     * finalizer.
     */
    protected void finalize() throws Throwable
    {
        destruct();
        super.finalize();
    }

    /**
     * Check if a given lock name is valid - currently a valid lock name must be in the set of known config
     * lock names.
     *
     * @param lockName lock name to be check
     * @return true for valid lock names; false otherwise
     */
    private static synchronized boolean isValidLockNames(String lockName)
    {
        return lockNames.contains(lockName);
    }

    private synchronized static long getSeq()
    {
        // reset to START_SEQ after reaching its max
        if ( seq >= Long.MAX_VALUE )
        {
            seq = START_SEQ;
        }
        return seq++;
    }

    private static boolean isAcceptedChars(String s)
    {
        // Accepts letters and digits as Character.isLetterOrDigit defines them, plus _ . - : [ ],
        // and stops at the first other character; an empty string returns true, but the
        // constructor rejects empty values first.
        boolean result = true;

        int length = s.length();
        for (int i = 0; i < length; i++)
        {
            if (  !Character.isLetterOrDigit(s.charAt(i))
                    && s.charAt(i) != '_'
                    && s.charAt(i) != '.'
                    && s.charAt(i) != '-'
                    && s.charAt(i) != ':'
                    && s.charAt(i) != '['
                    && s.charAt(i) != ']'
                    )
            {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * NativeSync.attempt calls this when it reduces a timeout; it goes through log, so nothing
     * prints unless logging is enabled.
     */
    protected void warning(String msg){  log("Warning: " + msg); }

    /**
     * Uses getClass so a subclass's own name appears in the output.
     */
    protected final void log(String msg)
    {
        if ( enableLog )
        {
            System.out.println(getClass().getName() + ": " + msg);
        }
    }
}
