/*
 * JMX MBean that collects the statistics each server publishes into the examonstats map and
 * exposes them as one table keyed by server name. Its static open types also define the shape
 * ExaMonStatsThread builds those entries in. The constructor connects to ObjectGrid and starts a
 * daemon loop that calls refreshAll every interval milliseconds; refreshAll reads the entries of
 * the active servers, swaps in a new table under lock and sends an AttributeChangeNotification.
 * setInterval changes the polling period and sends its own notification.
 */
package com.ibm.agent.stats.examon.impl;

import com.ibm.agent.soliddb.catalog.RegionCatalog;
import com.ibm.agent.soliddb.catalog.ServerInfo;
import com.ibm.agent.stats.examon.ExaMonStatsMBean;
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
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;
import javax.management.openmbean.TabularData;
import javax.management.openmbean.TabularDataSupport;
import javax.management.openmbean.TabularType;

public class ExaMonStats extends StandardMBean implements ExaMonStatsMBean , NotificationEmitter {

	
	/**
	 * ExaMonStatsThread fills these by index, so their order must match entityInfoItemTypes.
	 */
	public final static String[] entityInfoItemNames = 
	{
		"Name",
		"Max",
		"Current",
	};
	
	
	public final static OpenType[] entityInfoItemTypes = 
	{
		SimpleType.STRING,
		SimpleType.INTEGER,
		SimpleType.INTEGER,
	};

	
	/**
	 * Static blocks run in source order: this type must exist before entityInfoTabType is built
	 * from it, and both tabular types before itemTypes reads them; if a constructor throws, the
	 * field stays null and the types built from it fail in turn.
	 */
	public static CompositeType entityInfoType;
	static {
		try
		{
			// Item names double as their descriptions.
			entityInfoType = new CompositeType(
					"EntityInfoType",
					"EntityInfomation",
					entityInfoItemNames,
					entityInfoItemNames,
					entityInfoItemTypes);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static TabularType entityInfoTabType;
	static {
		try
		{
			// Indexed by Name, so each entity type may appear once; putting a duplicate throws.
			entityInfoTabType = new TabularType(
					"EntityInfoTabularType",
					"A table of EntityInformation",
					entityInfoType,
					new String[] {entityInfoItemNames[0]});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}		
	}
	
	
	/**
	 * ExaMonStatsThread fills these by index, and messageInfoItemTypes lines up with them.
	 */
	public final static String[] messageInfoItemNames = 
	{
		"Name",
		"Count per Sec",
		"PeakCount per Sec",
		"Count in Interval",
		"PeakCount in Interval",
		"Interval(Sec)"
	};
	
	
	/**
	 * The last item is INTEGER to match the int seconds value; the others are LONG to match the
	 * long counts.
	 */
	public final static OpenType[] messageInfoItemTypes = 
	{
		SimpleType.STRING,
		SimpleType.LONG,
		SimpleType.LONG,
		SimpleType.LONG,
		SimpleType.LONG,
		SimpleType.INTEGER,
	};


	
	public static CompositeType messageInfoType;
	static {
		try
		{
			messageInfoType = new CompositeType(
					"MessageInfoType",
					"MessageInfomation",
					messageInfoItemNames,
					messageInfoItemNames,
					messageInfoItemTypes);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static TabularType messageInfoTabType;
	static {
		try
		{
			messageInfoTabType = new TabularType(
					"MessageInfoTabularType",
					"A table of MessageInformation",
					messageInfoType,
					new String[] {messageInfoItemNames[0]});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}		
	}
	
	
	
	
	// ---------------------------------------------------------------------------------------
	// OpenTypes of CompositeData
	// ---------------------------------------------------------------------------------------

	public final static String[] itemNames = 
	{
		"ServerName",
		"TimeStamp",
		"NumOfAgent",
		"EntityInformation",
		"MessageInformation"
	};
	
	/**
	 * Refers to the tabular types built above, so it must come after their static blocks.
	 */
	public final static OpenType[] itemTypes = 
	{		
		SimpleType.STRING,
		SimpleType.STRING,
		SimpleType.INTEGER,
		entityInfoTabType,
		messageInfoTabType
	};

	/**
	 * The open type classes' names serve as type names.
	 */
	private final static String compositeTypeName = CompositeType.class.getName();
	private final static String tabularTypeName	  = TabularType.class.getName();

	public static CompositeType compositeType;
	public static TabularType tabularType;
	
	static {
		try
		{
			compositeType = new CompositeType(
					compositeTypeName,
					"ExaMonStatsModule",
					itemNames,
					itemNames,
					itemTypes);

			// Indexed by ServerName, giving at most one row per server.
			tabularType = new TabularType(
					tabularTypeName,
					"A table of ExaMonStatsModule",
					compositeType,
					new String[] {itemNames[0]});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	// ---------------------------------------------------------------------------------------
	// Member variables
	// ---------------------------------------------------------------------------------------
	private final Object lock = new Object();
	private final Session session;
	private final RegionCatalog catalog;
	/**
	 * Replaced as a whole by refreshAll under lock and not edited after the swap, so a table
	 * returned by getStatsModules keeps its contents.
	 */
	private TabularDataSupport modules = new TabularDataSupport(tabularType);
	/**
	 * Written by setInterval on a JMX thread and read by the poll loop before each sleep, so a
	 * change applies from the next sleep.
	 */
	private volatile int interval;
	/**
	 * Each attribute has its own sequence number, rising by one per notification.
	 */
	private long modules_sequenceNumber = 0;
	private long interval_sequenceNumber = 0;
	private NotificationBroadcasterSupport notificationBroadcaster = new NotificationBroadcasterSupport();

	// ---------------------------------------------------------------------------------------
	// Constructor
	// ---------------------------------------------------------------------------------------
	public ExaMonStats(Properties props) throws Exception {
		
		// StandardMBean derives the exposed attributes from ExaMonStatsMBean.
		super(ExaMonStatsMBean.class);
		
		// catalog gives the catalog server addresses; interval defaults to 5000 ms, and a
		// non-numeric value makes the constructor throw.
		String catalogServerAddresses = props.getProperty("catalog");
		interval = Integer.parseInt(props.getProperty("interval","5000"));

		ObjectGridManager objectGridManager = ObjectGridManagerFactory.getObjectGridManager();
		ClientClusterContext clientClusterContext = objectGridManager.connect(catalogServerAddresses, null, null);
		ObjectGrid objectGrid = objectGridManager.getObjectGrid(clientClusterContext, "ServerInfo");
		session = objectGrid.getSession();
		catalog = RegionCatalog.getInstance(catalogServerAddresses);
		
		// --------------------------------------------------
		// Start monitor thread
		// --------------------------------------------------
		Thread thread = new Thread() {
			// Polls forever; a failing refresh or sleep is printed and the loop goes on, so an
			// interrupted sleep just leads straight to the next refresh.
			public void run() {
				while (true) {
					try {
						refreshAll();
						Thread.sleep(interval);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		// Daemon, so the poll loop does not keep the JVM running.
		thread.setDaemon(true);
		thread.start();
	}

	// ---------------------------------------------------------------------------------------
	// Private methods
	// ---------------------------------------------------------------------------------------
	private void refreshAll() {

		// Any failure rolls the transaction back; if it comes before the swap, the previous table
		// stays published.
		try {
			// --------------------------------------------------
			// Get active ServerInfo in the region
			// --------------------------------------------------
			Collection<ServerInfo> sinfos = catalog.getAllActiveServers();
			ArrayList<String> serverNames = new ArrayList<String>();
			for (ServerInfo sinfo : sinfos) {
				serverNames.add(sinfo.getServerName());
			}

			// --------------------------------------------------
			// Get information of each server for the region
			// --------------------------------------------------
			session.begin();
			ObjectMap map = session.getMap("examonstats");
			// getAll returns values in the order of serverNames, with null for a server that has
			// no entry.
			List<CompositeData> moduleList = map.getAll(serverNames);

			// Set information in modules
			synchronized (lock) {
				// Kept as the notification's old value.
				TabularDataSupport modulesOld = modules;
				modules = new TabularDataSupport(tabularType);
				for (int i = 0; i < serverNames.size(); i++) {
					// Results pair with names by position: for active servers A, B, C where only A
					// and C have entries, the list is [a, null, c] and the table gets two rows.
					CompositeData module = moduleList.get(i);
					if ( module != null )
						modules.put(module);
				}
				modules_sequenceNumber++;
				Notification notification = new AttributeChangeNotification(
						this, modules_sequenceNumber,
						System.currentTimeMillis(), "StatsModules changed",
						"StatsModules", TabularData.class.getName(), modulesOld,
						modules);
				// Sent on every successful refresh, even when no entry changed.
				notificationBroadcaster.sendNotification(notification);
			}
			session.commit();
		} catch (Exception e) {
			try {
				// A rollback failure is printed on its own, so the original exception is still
				// printed after it.
				session.rollback();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	// ---------------------------------------------------------------------------------------
	// Getter methods
	// ---------------------------------------------------------------------------------------
	@Override
	public TabularData getStatsModules() {
		TabularDataSupport modules;
		// Reading under the lock hands out a table only after refreshAll has finished filling it.
		synchronized (lock) {
			modules = this.modules;
		}
		return modules;
	}

	@Override
	public int getInterval() {
		return interval;
	}

	// ---------------------------------------------------------------------------------------
	// Setter methods
	// ---------------------------------------------------------------------------------------
	@Override
	public void setInterval(int interval) {
		// The value is not checked: 0 makes the poll loop refresh without pausing, and a negative
		// value makes Thread.sleep throw, which the loop catches with the same result.
		final int intervalOld = this.interval;
		this.interval = interval;
		interval_sequenceNumber++;
		// The attribute type is reported as int, with the old and new values boxed.
		Notification notification = new AttributeChangeNotification(this,
				interval_sequenceNumber, System.currentTimeMillis(),
				"Interval changed", "Interval", "int", intervalOld, interval);
		notificationBroadcaster.sendNotification(notification);
	}

	// ---------------------------------------------------------------------------------------
	// Notification 
	// ---------------------------------------------------------------------------------------
	@Override
	public void addNotificationListener(NotificationListener listener,
			NotificationFilter filter, Object handback)
	throws IllegalArgumentException {
		// The shared broadcaster holds all listeners and delivers both kinds of notification.
		notificationBroadcaster.addNotificationListener(listener, filter, handback);
	}

	@Override
	public void removeNotificationListener(NotificationListener listener)
	throws ListenerNotFoundException {
		notificationBroadcaster.removeNotificationListener(listener);
	}

	@Override
	public MBeanNotificationInfo[] getNotificationInfo() {

		// Only ATTRIBUTE_CHANGE is declared, the type of every notification this class sends.
		String[] notifTypes = new String[] { AttributeChangeNotification.ATTRIBUTE_CHANGE };
		String name = AttributeChangeNotification.class.getName();
		String description = "An attribute of this MBean has changed";
		MBeanNotificationInfo info = new MBeanNotificationInfo(notifTypes, name, description);

		return new MBeanNotificationInfo[] { info };
	}

	@Override
	public void removeNotificationListener(NotificationListener listener,
			NotificationFilter filter, Object handback)
	throws ListenerNotFoundException {
		// Removes only the registration matching this exact listener, filter and handback.
		notificationBroadcaster.removeNotificationListener(listener, filter, handback);
	}

}
