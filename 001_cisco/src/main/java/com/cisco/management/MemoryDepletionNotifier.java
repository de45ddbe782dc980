/*
 * Watches JVM memory through the platform MemoryMXBean and forwards threshold notifications to
 * registered listeners. The single instance, built at class load, picks one heap pool and
 * registers itself for the bean's notifications. The threshold setters arm that pool so the JVM
 * emits the notifications that handleNotification turns into listener calls.
 */
package com.cisco.management;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryNotificationInfo;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.lang.management.MemoryUsage;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.management.Notification;
import javax.management.NotificationEmitter;
import javax.management.NotificationListener;

public final class MemoryDepletionNotifier implements
      NotificationListener
{
   /**
    * Built during class initialization, so an AssertionError from findTenuredGenPool surfaces as
    * ExceptionInInitializerError on first use.
    */
   private static final MemoryDepletionNotifier instance =
                                             new MemoryDepletionNotifier();

   public static final MemoryDepletionNotifier getInstance()
   {
      return instance;
   }

   private final MemoryMXBean memBean;
   private final MemoryPoolMXBean tenuredGenPool;
   /**
    * -1 means unset; read only by isMemoryUsageThresholdExceeded.
    */
   private long warningThreshold = -1;
   /**
    * Passed to listeners unchanged, so they receive -1 until setPercentageCollectionUsageThreshold
    * is called.
    */
   private double curCollectionUsageThresholdPercentage = -1;

   /**
    * Copy-on-write, so the delivery loops iterate a snapshot while listeners are added or removed.
    */
   private final List<MemoryLowNotificationListener> listeners =
      new CopyOnWriteArrayList<MemoryLowNotificationListener>();

   private MemoryDepletionNotifier()
   {
      memBean = ManagementFactory.getMemoryMXBean();
      tenuredGenPool = findTenuredGenPool();

      NotificationEmitter emitter = (NotificationEmitter) memBean;
      emitter.addNotificationListener(this, null, null);
   }

   public void handleNotification(Notification notif, Object handback)
   {
      if (MemoryNotificationInfo.MEMORY_COLLECTION_THRESHOLD_EXCEEDED.equals(notif.getType()))
      {
         for (MemoryLowNotificationListener listener: listeners)
         {
            listener.lowOnMemory(curCollectionUsageThresholdPercentage);
         }
      }
      else if (MemoryNotificationInfo.MEMORY_THRESHOLD_EXCEEDED.equals(notif.getType()))
      {
         // Reports usage of the whole heap, not just the watched pool.
         final MemoryUsage memUsage = memBean.getHeapMemoryUsage();
         final long maxMemory = memUsage.getMax();
         final long usedMemory = memUsage.getUsed();
         for (MemoryLowNotificationListener listener: listeners)
         {
            listener.memoryUsageExceededThreshold(usedMemory, maxMemory);
         }
      }
   }

   public boolean addListener(MemoryLowNotificationListener listener)
   {
      return listeners.add(listener);
   }

   public boolean removeListener(MemoryLowNotificationListener listener)
   {
      return listeners.remove(listener);
   }

   public void setPercentageUsageThreshold (double percentage)
   {
      if (percentage <= 0.0 || percentage > 1.0) {
         throw new IllegalArgumentException( "Percentage " + percentage + " not in range");
      }
      // Threshold is a fraction of the pool maximum, e.g. 1,000,000,000 bytes at 0.8 gives
      // 800,000,000; a max of -1 (undefined) yields a negative value, which setUsageThreshold
      // rejects with IllegalArgumentException.
      long maxMemory = tenuredGenPool.getUsage().getMax();
      warningThreshold = (long)(maxMemory * percentage);
      tenuredGenPool.setUsageThreshold(warningThreshold);
   }

   public void setPercentageCollectionUsageThreshold (double percentage)
   {
      if (percentage <= 0.0 || percentage > 1.0) {
         throw new IllegalArgumentException( "Percentage " + percentage + " not in range");
      }
      curCollectionUsageThresholdPercentage = percentage;
      long maxMemory = tenuredGenPool.getUsage().getMax();
      long  threshold = (long)(maxMemory * percentage);
      tenuredGenPool.setCollectionUsageThreshold(threshold);
   }

   /**
    * Returns the first heap pool, in platform order, that supports usage thresholds.
    */
   private static MemoryPoolMXBean findTenuredGenPool()
   {
      for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans())
      {
         if ((pool.getType() == MemoryType.HEAP) && (pool.isUsageThresholdSupported()))
         {
            return pool;
         }
      }

      throw new AssertionError("Cannot find Tenured Gen pool");
   }

   public boolean isMemoryUsageThresholdExceeded()
   {
      // Compares usage after the last collection with the usage threshold, not the collection
      // threshold; the result is false until a usage threshold is set.
      final long collectionUsage = tenuredGenPool.getCollectionUsage().getUsed();
      if (warningThreshold != -1)
      {
         return collectionUsage >= warningThreshold;
      }
      else
      {
         return false;
      }
   }
}
