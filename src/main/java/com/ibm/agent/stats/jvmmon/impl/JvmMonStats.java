/*
 * Exposes per-server JVM statistics through JMX as three open-type tables: memory, threads and
 * memory pools. A daemon thread polls three ObjectGrid maps for every active server and rebuilds
 * each table on a timer. After each rebuild it emits an attribute change notification carrying the
 * old and new table. The static blocks must run in their textual order, because each later type
 * array uses types built by an earlier block. Getters read the current table reference under a
 * shared lock, and setInterval changes how long the polling thread sleeps between rounds.
 */
package com.ibm.agent.stats.jvmmon.impl;

import com.ibm.agent.soliddb.catalog.RegionCatalog;
import com.ibm.agent.soliddb.catalog.ServerInfo;
import com.ibm.agent.stats.jvmmon.JvmMonStatsMBean;
import com.ibm.websphere.objectgrid.ClientClusterContext;
import com.ibm.websphere.objectgrid.ObjectGrid;
import com.ibm.websphere.objectgrid.ObjectGridManager;
import com.ibm.websphere.objectgrid.ObjectGridManagerFactory;
import com.ibm.websphere.objectgrid.ObjectMap;
import com.ibm.websphere.objectgrid.Session;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import javax.management.AttributeChangeNotification;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanNotificationInfo;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.NotificationEmitter;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.StandardMBean;
import javax.management.openmbean.ArrayType;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;
import javax.management.openmbean.TabularData;
import javax.management.openmbean.TabularDataSupport;
import javax.management.openmbean.TabularType;

public class JvmMonStats extends StandardMBean implements JvmMonStatsMBean, NotificationEmitter
{
	private final static String compositeTypeName = CompositeType.class.getName();
	private final static String tabularTypeName = TabularType.class.getName();
	/**
	 * Each name is paired by index with the entry at the same position in usageItemTypes, and the
	 * names are also passed as their own item descriptions.
	 */
	public final static String[] usageItemNames={"comitted", "init", "max", "used"};
	public final static OpenType[] usageItemTypes={SimpleType.LONG, SimpleType.LONG, SimpleType.LONG, SimpleType.LONG};
	public static CompositeType usageCompositeType;
	private static ArrayType threadIdsType;
	private static ArrayType memoryManagerType;
	/**
	 * Builds the usage composite and the two array types before memPoolItemTypes is initialised
	 * below, since that array reads all three fields; if a construction fails, the field stays
	 * null and the error is only printed.
	 */
	static
	{
		try
		{
			usageCompositeType = new CompositeType(compositeTypeName, "MemoryUsage", usageItemNames, usageItemNames, usageItemTypes);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		try
		{
			threadIdsType = new ArrayType<Long>(1, SimpleType.LONG);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		try
		{
			memoryManagerType = new ArrayType<String>(1, SimpleType.STRING);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	public final static String[] memPoolItemNames={"Name", "CollectionUsage", "CollectionUsageThreshold",
		 "CollectionUsageThresholdCount", "CollectionUsageThresholdExceeded", "CollectionUsageThresholdSupported", "UsageThreshold",
		 "UsageThresholdCount", "UsageThresholdExceeded", "UsageThresholdSupported", "PeakUsage", "Usage", "PreCollectionUsage", "MemoryManagerNames", "Type", "Valid"};
	
	/**
	 * Position for position this matches memPoolItemNames, so adding or moving an item means
	 * changing both arrays together.
	 */
	public final static OpenType[] memPoolItemTypes={SimpleType.STRING, usageCompositeType,
		 SimpleType.LONG, SimpleType.LONG, SimpleType.BOOLEAN, SimpleType.BOOLEAN,
		 SimpleType.LONG, SimpleType.LONG, SimpleType.BOOLEAN, SimpleType.BOOLEAN,
		 usageCompositeType, usageCompositeType, usageCompositeType, memoryManagerType, SimpleType.STRING, SimpleType.BOOLEAN};
	public static CompositeType memPoolCompoType;
	public static TabularType memPoolTabType;
	
	static
	{
		try
		{
			memPoolCompoType = new CompositeType(compositeTypeName, "MemoryPoolInfo", memPoolItemNames, memPoolItemNames, memPoolItemTypes);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		try
		{
			// The table is indexed by "Name", so each row needs a distinct pool name; putting a
			// second row with the same name throws.
			memPoolTabType = new TabularType(tabularTypeName, "A table of MemoryPoolInfo", memPoolCompoType, new String[]{memPoolItemNames[0]});
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	public final static String[] memoryItemNames={"ServerName", "TimeStamp", "HeapMemoryUsage", "NonHeapMemoryUsage", "ObjectPendingFinalizationCount",
		 "GCMode", "MaxHeapSize", "MaxHeapSizeLimit", "MinHeapSize", "SetMaxHeapSeizeSupported",
		 "SharedClassCacheFreeSpace", "SharedClassCacheSize", "Verbose"};
	
	public final static OpenType[] memoryItemTypes={SimpleType.STRING, SimpleType.STRING, usageCompositeType, usageCompositeType, 
		 SimpleType.INTEGER, SimpleType.STRING, SimpleType.LONG, SimpleType.LONG, SimpleType.LONG, SimpleType.BOOLEAN,
		 SimpleType.LONG, SimpleType.LONG, SimpleType.BOOLEAN};
	public static CompositeType memoryCompositeType;
	
	public static TabularType memoryTabularType;
	public final static String[] memoryPoolItemNames={"ServerName", "TimeStamp", "MemoryPools"};
	/**
	 * Nests the memory pool table inside each row, so memPoolTabType must already be built by the
	 * block above.
	 */
	public final static OpenType[] memoryPoolItemTypes={SimpleType.STRING, SimpleType.STRING, memPoolTabType};
	public static CompositeType memoryPoolCompositeType;
	public static TabularType memoryPoolTabularType;
	
	public final static String[] threadItemNames={"ServerName", "TimeStamp", "AllThreadIds", "CurrentThreadCpuTime", "CuurentThreadCpuTimeSupported", "CurrentThreadUserTime",
		 "DaemonThreadCount", "ObjectMonitorUsageSupported", "PeakThreadCount", "SynchronizerUsageSupported",
		 "ThreadContentionMonitoringEnabled", "ThreadContentionMonitoringSupported", "ThreadCount", "ThreadCpuTimeEnabled",
		 "ThreadCpuTimeSupported", "TotalStartedThreadCount"};
								 
	public final static OpenType[] threadItemTypes={SimpleType.STRING, SimpleType.STRING, SimpleType.STRING, SimpleType.LONG, SimpleType.BOOLEAN, SimpleType.LONG,
		 SimpleType.INTEGER, SimpleType.BOOLEAN, SimpleType.INTEGER, SimpleType.BOOLEAN,
		 SimpleType.BOOLEAN, SimpleType.BOOLEAN, SimpleType.INTEGER, SimpleType.BOOLEAN,
		 SimpleType.BOOLEAN, SimpleType.LONG};
	
	public static CompositeType threadCompositeType;
	public static TabularType threadTabularType;

	static
	{
		try
		{
			memoryCompositeType = new CompositeType(compositeTypeName, "JvmMemoryModule", memoryItemNames, memoryItemNames, memoryItemTypes);
			// Each module table is indexed on ServerName, giving at most one row per server; a
			// second row for the same server throws when put.
			memoryTabularType = new TabularType(tabularTypeName, "A table of JvmMemoryModule", memoryCompositeType, new String[]{memoryItemNames[0]});
			memoryPoolCompositeType = new CompositeType(compositeTypeName, "JvmMemoryPoolModule", memoryPoolItemNames, memoryPoolItemNames, memoryPoolItemTypes);
			memoryPoolTabularType = new TabularType(tabularTypeName, "A table of JvmMemoryPoolModule", memoryPoolCompositeType, new String[]{memoryPoolItemNames[0]});
			threadCompositeType = new CompositeType(compositeTypeName, "JvmThreadModule", threadItemNames, threadItemNames, threadItemTypes);
			threadTabularType = new TabularType(tabularTypeName, "A table of JvmThreadModule", threadCompositeType, new String[]{threadItemNames[0]});
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Guards the three table references so getters and the polling thread agree on which table is
	 * current.
	 */
	private final Object lock = new Object();
	private final Session session;
	private final RegionCatalog catalog;
	/**
	 * These start empty and stay empty until the first successful refresh replaces them.
	 */
	private TabularDataSupport memoryModules = new TabularDataSupport(memoryTabularType);
	private TabularDataSupport memoryPoolModules = new TabularDataSupport(memoryPoolTabularType);
	private TabularDataSupport threadModules = new TabularDataSupport(threadTabularType);
		
	/**
	 * Volatile because setInterval writes it from a JMX thread while the polling thread reads it
	 * before every sleep.
	 */
	private volatile int interval;
	
	/**
	 * Bumped once per refresh and shared by all three notifications of that round, while interval
	 * changes keep their own counter.
	 */
	private long modules_sequenceNumber = 0;
	private long interval_sequenceNumber = 0;

	private NotificationBroadcasterSupport notificationBroadcaster = new NotificationBroadcasterSupport();

	/**
	 * Reads the catalog addresses from "catalog" and the poll period in milliseconds from
	 * "interval", defaulting to 5000; a non-numeric interval makes parseInt throw before any
	 * connection is made.
	 */
	public JvmMonStats(Properties props) throws Exception
	{
		super(JvmMonStatsMBean.class);
		
		String catalogServerAddresses = props.getProperty("catalog");
		interval = Integer.parseInt(props.getProperty("interval", "5000"));
		
		// get an ObjectGridManager and connect to the catalog servers.
	    ObjectGridManager objectGridManager = ObjectGridManagerFactory.getObjectGridManager();

	    // Connects with null security and override properties, so only the catalog addresses
	    // configure the client.
	    ClientClusterContext clientClusterContext = objectGridManager.connect(catalogServerAddresses, null, null);

	    ObjectGrid objectGrid = objectGridManager.getObjectGrid(clientClusterContext,"ServerInfo");

	    
	    this.session = objectGrid.getSession();
	    // The region catalog supplies the list of active servers whose names become the lookup
	    // keys into the grid maps.
	    this.catalog = RegionCatalog.getInstance(catalogServerAddresses);

		// The loop never ends; an interrupted sleep is printed and the next refresh starts at
		// once. A negative interval makes sleep throw each time, so refreshes then run back to
		// back, and an interval of 0 does the same.
		Thread thread = new Thread()
		{
			public void run()
			{
				while (true)
				{
					try
					{
						JvmMonStats.this.refreshAll();
						Thread.sleep(JvmMonStats.this.interval);
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}
		};
		
		// Marked daemon so the polling loop does not keep the JVM alive once other threads finish.
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Builds the key list from active server names, reads the memory, thread and pool maps with
	 * it, then swaps in fresh tables under the lock. For servers [A, B, C] where B has no thread
	 * entry, getAll gives [a, null, c], so the thread table gets rows for A and C only.
	 */
	private void refreshAll()
	{
		try
		{
			Collection<ServerInfo> sinfos = catalog.getAllActiveServers();
			ArrayList<String> serverNames = new ArrayList<String>();
			for (ServerInfo sinfo : sinfos)
			{
				serverNames.add(sinfo.getServerName());
			}
			// Each map is read in its own begin/commit transaction, so the three lists may come
			// from slightly different moments.
			session.begin();
			ObjectMap memMap = session.getMap("jvmmemorystats");
			
			// The loops below index this list by the position of each server name, which relies on
			// getAll returning one entry per key in key order.
			List<CompositeData> memModuleList = memMap.getAll(serverNames);
			session.commit();
			session.begin();
			ObjectMap thMap = session.getMap("jvmthreadstats");
			
			List<CompositeData> thModuleList = thMap.getAll(serverNames);
			session.commit();
			session.begin();
			ObjectMap poolMap = session.getMap("jvmmemorypoolstats");
			
			List<CompositeData> poolModuleList = poolMap.getAll(serverNames);
			session.commit();
			synchronized (lock)
			{
				// A new table is built instead of clearing the old one, so a caller still holding
				// the old reference keeps an unchanged snapshot, and that object becomes the
				// notification's old value.
				TabularDataSupport modulesOld = memoryModules;

				memoryModules = new TabularDataSupport(memoryTabularType);
				for (int i = 0; i < serverNames.size(); i++)
				{
					CompositeData module = memModuleList.get(i);
					if (module != null)
					{
						memoryModules.put(module);
					}
				}
				
		        modules_sequenceNumber++;
				Notification notification =
			            new AttributeChangeNotification(this,
			                                            modules_sequenceNumber,
			                                            System.currentTimeMillis(),
			                                            "MemoryModules changed",
			                                            "MemoryModules",
			                                            TabularData.class.getName(),
			                                            modulesOld,
			                                            memoryModules);
			        // With the no-argument NotificationBroadcasterSupport, listeners run on this
			        // polling thread while the lock is still held.
			        notificationBroadcaster.sendNotification(notification);

			    // The same variable is reused to hold each table's previous value before that
			    // table is replaced.
			    modulesOld = threadModules;
			    
				threadModules = new TabularDataSupport(threadTabularType);
				for (int i = 0; i < serverNames.size(); i++)
				{
					CompositeData module = thModuleList.get(i);
					if (module != null)
					{
						threadModules.put(module);
					}
				}

				notification =
			            new AttributeChangeNotification(this,
			                                            modules_sequenceNumber,
			                                            System.currentTimeMillis(),
			                                            "ThreadModules changed",
			                                            "ThreadModules",
			                                            TabularData.class.getName(),
			                                            modulesOld,
			                                            threadModules);
			    notificationBroadcaster.sendNotification(notification);


			    modulesOld = memoryPoolModules;
			    memoryPoolModules = new TabularDataSupport(memoryPoolTabularType);
			    for (int i = 0; i < serverNames.size(); i++)
				{
					CompositeData module = poolModuleList.get(i);
					if (module != null)
					{
						memoryPoolModules.put(module);
					}
				}
				
				notification =
			            new AttributeChangeNotification(this,
			                                            modules_sequenceNumber,
			                                            System.currentTimeMillis(),
			                                            "MemoryPoolModules changed",
			                                            "MemoryPoolModules",
			                                            TabularData.class.getName(),
			                                            modulesOld,
			                                            memoryPoolModules);
			    notificationBroadcaster.sendNotification(notification);


			}
		}
		catch (Exception ex)
		{
			// Any failure ends the round after rolling back whatever transaction is open. Tables
			// not yet replaced keep their previous contents until the next round. A rollback with
			// no active transaction may itself throw, which is only printed.
			try
			{
				session.rollback();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns the live table object rather than a copy; the lock only ensures the latest reference
	 * is seen.
	 */
	public TabularData getMemoryModules()
	{
		synchronized (lock)
		{
			return memoryModules;
		}
	}

	public TabularData getMemoryPoolModules()
	{
		synchronized (lock)
		{
			return memoryPoolModules;
		}
	}

	public TabularData getThreadModules()
	{
		synchronized (lock)
		{
			return threadModules;
		}
	}

	public int getInterval()
	{
		return interval;
	}

	/**
	 * The new value takes effect at the polling thread's next sleep, and a sleep already under way
	 * is not cut short. The old and new ints are boxed as the notification's values under type
	 * "int".
	 */
	public void setInterval(int interval)
	{
	    int intervalOld = this.interval;
		this.interval = interval;
		
        interval_sequenceNumber++;
        Notification notification =
            new AttributeChangeNotification(this,
                                            interval_sequenceNumber,
                                            System.currentTimeMillis(),
                                            "Interval changed",
                                            "Interval",
                                            "int",
                                            intervalOld,
                                            interval);
        notificationBroadcaster.sendNotification(notification);
	}

/**
 * Registration is delegated to the broadcaster, so listeners receive both the table change and the
 * interval change notifications.
 */
public void addNotificationListener(NotificationListener listener,
                                    NotificationFilter filter,
                                    Object handback)
    throws IllegalArgumentException {
    notificationBroadcaster.addNotificationListener(listener,filter,handback);
}

public void removeNotificationListener(NotificationListener listener)
    throws ListenerNotFoundException {
    notificationBroadcaster.removeNotificationListener(listener);
}

/**
 * Advertises only ATTRIBUTE_CHANGE, which is the type every AttributeChangeNotification sent by
 * this class carries.
 */
public MBeanNotificationInfo[] getNotificationInfo() {
    final String[] notifTypes = new String[] {
        AttributeChangeNotification.ATTRIBUTE_CHANGE
    };

    final String name = AttributeChangeNotification.class.getName();
    final String description = "An attribute of this MBean has changed";
    final MBeanNotificationInfo info =
        new MBeanNotificationInfo(notifTypes, name, description);
    return new MBeanNotificationInfo[] {info};
}

/**
 * Removes only a registration matching this exact listener, filter and handback, unlike the
 * one-argument form, which removes every registration of the listener.
 */
public void removeNotificationListener(NotificationListener listener,
             NotificationFilter filter,
             Object handback)
     throws ListenerNotFoundException {
     notificationBroadcaster.removeNotificationListener(listener,filter,handback);
 }

}
