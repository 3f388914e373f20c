/*
 * Publishes per-server JDBC statement timing statistics as a JMX MBean. The constructor connects
 * to an ObjectGrid catalog and opens a session on the ServerInfo grid. It then starts a daemon
 * thread that calls refreshAll and sleeps for the interval, without end. refreshAll reads each
 * active server's row from the jdbcstats map inside a transaction and swaps in a new modules table
 * under lock. It then emits an AttributeChangeNotification carrying the old and new tables;
 * setInterval emits the same notification type through the shared broadcaster.
 */
package com.ibm.agent.stats.jdbc.impl;

import com.ibm.agent.soliddb.catalog.RegionCatalog;
import com.ibm.agent.soliddb.catalog.ServerInfo;
import com.ibm.agent.stats.impl.StatsConstant;
import com.ibm.agent.stats.jdbc.JDBCStatsMBean;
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

public class JDBCStats extends StandardMBean implements NotificationEmitter, JDBCStatsMBean
{
    /**
     * itemNames and itemTypes are parallel: position i names and types item i, and the names also
     * serve as the item descriptions at 216.
     */
    public static final String itemNames[] = {"ServerName", "StatementTime", "StatementMaxTime", "StatementMinTime", "StatementMeanTime"};
    public static final OpenType[] itemTypes = {SimpleType.STRING, SimpleType.LONG, SimpleType.LONG, SimpleType.LONG, SimpleType.LONG};
    /**
     * Both types are set in the static block at 212; if that block fails they stay null.
     */
    public static CompositeType compositeType;
    public static TabularType tabularType;
    
    private static final String compositeTypeName = CompositeType.class.getName();
    private static final String tabularTypeName = TabularType.class.getName();

    /**
     * Guards the swap of modules together with its sequence number and the notification sent for
     * it.
     */
    private final Object lock = new Object();    
    
    private final Session session;
    private final RegionCatalog catalog;
    
    /**
     * The static block runs before any instance exists, even though it appears later in the file,
     * so tabularType is already set here.
     */
    private TabularDataSupport modules = new TabularDataSupport(tabularType);
    /**
     * Volatile so the refresh thread sees a value written by setInterval from a JMX thread without
     * taking the lock.
     */
    private volatile int interval;
    
    /**
     * One counter per attribute, incremented before each notification, so the first notification
     * of each kind carries 1.
     */
    private long modules_sequenceNumber = 0l;
    private long interval_sequenceNumber = 0l;    

    public JDBCStats(Properties props) throws Exception
    {
        super(JDBCStatsMBean.class);
        final String catalogServerAddresses = props.getProperty("catalog");
        // With no "interval" property this parses "5000", giving a 5000 ms pause between
        // refreshes; a non-numeric value makes the constructor throw NumberFormatException.
        this.interval = Integer.parseInt(props.getProperty("interval", StatsConstant.DEFAULT_TIME_INTERVAL));
        ObjectGridManager objectGridManager = ObjectGridManagerFactory.getObjectGridManager();
        ClientClusterContext clientClusterContext = objectGridManager.connect(catalogServerAddresses, null, null);
        ObjectGrid objectGrid = objectGridManager.getObjectGrid(clientClusterContext, StatsConstant.OBJECTGRID_NAME);
        this.session = objectGrid.getSession();
        this.catalog = RegionCatalog.getInstance(catalogServerAddresses);
        Thread thread = new Thread()
        {
            @Override
            public void run()
            {
                while (true)
                {
                    try
                    {
                        refreshAll();
                        // interval is read on every pass, so a new value takes effect at the next
                        // sleep. A negative value makes sleep throw IllegalArgumentException,
                        // which is caught below, so the loop refreshes again without pausing.
                        Thread.sleep(interval);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }

        };
        // Daemon status keeps this endless loop from holding the JVM open.
        thread.setDaemon(true);
        thread.start();
    }

    private void refreshAll()
    {
        try
        {
            @SuppressWarnings("unchecked")
            Collection<ServerInfo> sinfos = catalog.getAllActiveServers();
            // The order of serverNames defines the key order passed to getAll.
            ArrayList<String> serverNames = new ArrayList<String>();
            for (ServerInfo sinfo : sinfos)
                serverNames.add(sinfo.getServerName());
            session.begin();
            ObjectMap map = session.getMap(StatsConstant.JDBCSTATS_MAPNAME);
            @SuppressWarnings("unchecked")
            List<CompositeData> moduleList = (List<CompositeData>) map.getAll(serverNames);
            synchronized (lock)
            {
                TabularDataSupport modulesOld = modules;
                // A fresh table is filled and then swapped in at 157, so a caller holding the
                // previous reference never sees a half-built table.
                TabularDataSupport modulesNew = new TabularDataSupport(tabularType);
                for (int i = 0; i < serverNames.size(); i++)
                {
                    CompositeData module = moduleList.get(i);
                    if (module == null)
                        continue;
                    // TabularDataSupport.put throws if two rows share a ServerName or a row does
                    // not match compositeType. The catch then rolls back and modules keeps its
                    // previous table.
                    modulesNew.put(module);
                }
                modules = modulesNew;

                // Incremented and notified on every successful pass, even when the contents did
                // not change.
                modules_sequenceNumber += 1;
                Notification notification = new AttributeChangeNotification(this, 
                                                                            modules_sequenceNumber,
                                                                            System.currentTimeMillis(), 
                                                                            "StatsModules changed",
                                                                            "StatsModules", 
                                                                            TabularData.class.getName(),
                                                                            modulesOld, 
                                                                            modules);
                // With the no-argument broadcaster, listeners run synchronously in this thread
                // while the lock is still held.
                notificationBroadcaster.sendNotification(notification);
            }
            // Ends the transaction begun at 142; any failure between them goes to the rollback
            // below.
            session.commit();
        }
        catch (Exception e)
        {
            try{
                // The rollback can also throw, for example when begin itself failed; that error is
                // printed and the original error is printed after it.
                session.rollback();
            }catch(Exception e1){
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
    }

    /**
     * Returns the current table reference without copying it; refreshAll replaces the table rather
     * than changing a published one.
     */
    public TabularData getStatsModules()
    {
        synchronized (lock)
        {
            return modules;
        }
    }

    public int getInterval()
    {
        return interval;
    }

    public void setInterval(int interval)
    {
        int intervalOld = this.interval;
        this.interval = interval;
        interval_sequenceNumber += 1;
        // The old and new ints are boxed into the notification, and the attribute type is given as
        // "int".
        Notification notification = new AttributeChangeNotification(this, 
                                                                    interval_sequenceNumber,
                                                                    System.currentTimeMillis(),
                                                                    "Interval changed", 
                                                                    "Interval", 
                                                                    "int",
                                                                    intervalOld, 
                                                                    interval);
        notificationBroadcaster.sendNotification(notification);
    }

    static
    {
        try
        {
            compositeType = new CompositeType(compositeTypeName, "JDBCStatsModule", itemNames, itemNames, itemTypes);
            // Indexing on itemNames[0] makes ServerName the row key, so a table holds at most one
            // row per server.
            tabularType = new TabularType(tabularTypeName, "A table of JDBCStatsModule", compositeType, new String[] { itemNames[0] });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * All instance field initializers run before the constructor body, so this exists before the
     * refresh thread starts.
     */
    private NotificationBroadcasterSupport notificationBroadcaster = new NotificationBroadcasterSupport();

    public void addNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback) throws IllegalArgumentException
    {
        notificationBroadcaster.addNotificationListener(listener, filter, handback);
    }

    public void removeNotificationListener(NotificationListener listener) throws ListenerNotFoundException
    {
        notificationBroadcaster.removeNotificationListener(listener);
    }

    public void removeNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback) throws ListenerNotFoundException
    {
        notificationBroadcaster.removeNotificationListener(listener, filter, handback);
    }

    public MBeanNotificationInfo[] getNotificationInfo()
    {
        // Declares the only notification type this class sends, from both refreshAll and
        // setInterval.
        String[] notifTypes = new String[] { AttributeChangeNotification.ATTRIBUTE_CHANGE };
        String name = AttributeChangeNotification.class.getName();
        String description = "An attribute of this MBean has changed";
        MBeanNotificationInfo info = new MBeanNotificationInfo(notifTypes, name, description);
        return new MBeanNotificationInfo[] { info };
    }


}
