package com.cisco.util;

/**
 * Thrown when an observer cannot be added because change monitoring is off or has failed.
 */
public class MonitoringNotSupportedException extends Exception
{
    private static final long serialVersionUID = 1L;

    public MonitoringNotSupportedException() { super(); }
}
