/*
 * Loads the CiscoUtil native library when the class initializes and exposes, through one shared
 * instance, native calls that acquire and release read and write locks and destroy lock objects,
 * each identified by object id, requester and lock name. Each lock call returns a long that
 * NativeSync splits into a primary and a secondary result code.
 */
package com.cisco.util;

final class NativeLockAccessor
{
    /**
     * NativeSync divides a native result by this to get the primary code and keeps the remainder
     * as the secondary code; for example 100000007 decodes to 100 (TRUE) with secondary code 7.
     */
    static final int CODEC = 1000000;
    static final long TRUE = 100;
    static final long FALSE = 101;
    static final long NLE_INVALID_LOCK_NAME = 2;
    static final long NLE_OTHERS = 1;

    private static NativeLockAccessor theInstance = new NativeLockAccessor();

    /**
     * This runs before any native method can be called; if loading fails, class initialization
     * fails with it.
     */
    static
    {
        System.loadLibrary("CiscoUtil");
    }

    private NativeLockAccessor(){}

    public static NativeLockAccessor getInstance()
    {
        return theInstance;
    }

	native long acquireReadLock(String jobjId, String requesterId, String lockName, boolean enableLog);

	native long releaseReadLock(String jobjId, String requesterId, String lockName, boolean enableLog);

	native long acquireWriteLock(String jobjId, String requesterId, String lockName, boolean enableLog);

	native long releaseWriteLock(String jobjId, String requesterId, String lockName, boolean enableLog);

	native long acquireReadLock(String jobjId, String requesterId, String lockName, boolean enableLog, long timeout);

	native long releaseReadLock(String jobjId, String requesterId, String lockName, boolean enableLog, long timeout);

	native long acquireWriteLock(String jobjId, String requesterId, String lockName, boolean enableLog, long timeout);

	native boolean destruct(String jobjId, boolean enableLog);

    /** log to System.out */
    private void nativeLog(String msg)
    {
        System.out.println("NativeLockAccessor: [native]: " + Thread.currentThread().getName() + ": " + msg);
    }
}
