package com.cisco.util.system;

/**
 * Disk information, as returned by SystemUtil.getDiskInfo.
 */
public class DiskInfo {
}
