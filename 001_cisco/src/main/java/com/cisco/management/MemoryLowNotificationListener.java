/*
 * Callbacks through which memory threshold crossings reach interested code.
 */
package com.cisco.management;

public interface MemoryLowNotificationListener
{
   public void lowOnMemory (double percentWarningReached);

   public void memoryUsageExceededThreshold (long usedBytes, long maxBytes);
}
