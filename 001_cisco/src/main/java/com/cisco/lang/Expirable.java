package com.cisco.lang;

/**
 * An object that decides for itself when it has expired. A
 * {@link com.cisco.lang.ref.TimedReference} to an Expirable renews its
 * timeout while the referent has not expired.
 */
public interface Expirable {

    /**
     * @return true once this object has expired and may be released
     */
    boolean hasExpired();
}
