/*
 * Management bean that reports grid servers through JMX. The constructor connects to the catalog
 * servers named by the catalog property, opens a session on the ServerInfo grid and takes the
 * region manager from the region catalog. getServerNames collects the names of active servers from
 * the catalog. getAllServerInfo builds a fresh table with one row per active server, and
 * stopStatsServer ends the JVM after a short delay.
 */
package com.ibm.agent.stats.admin.impl;

import com.ibm.agent.config.Log;
import com.ibm.agent.region.OGServerInfo;
import com.ibm.agent.region.RegionManager;
import com.ibm.agent.soliddb.catalog.RegionCatalog;
import com.ibm.agent.soliddb.catalog.ServerInfo;
import com.ibm.agent.stats.admin.StatsAdminMBean;
import com.ibm.websphere.objectgrid.ClientClusterContext;
import com.ibm.websphere.objectgrid.ObjectGrid;
import com.ibm.websphere.objectgrid.ObjectGridManager;
import com.ibm.websphere.objectgrid.ObjectGridManagerFactory;
import com.ibm.websphere.objectgrid.Session;

import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;

import javax.management.StandardMBean;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;
import javax.management.openmbean.TabularData;
import javax.management.openmbean.TabularDataSupport;
import javax.management.openmbean.TabularType;

public class StatsAdmin extends StandardMBean implements StatsAdminMBean 
{
	private static final String COMPONENT = StatsAdmin.class.getName();
	
	/**
	 * Names serve as both item names and descriptions; position i must match statsItemTypes[i] and
	 * the attrMap keys used per row, for example index 5, PortNumber, is an INTEGER.
	 */
	private static final String[] statsItemNames =
	    {
			"Name",
			"TimeStamp", 
			"Region",
			"Status", 
			"Hostname",
			"PortNumber",
			"Partitions",
			"ServerType",
			"Role"
	    };

	private static final OpenType[] statsItemTypes = { SimpleType.STRING,
			SimpleType.STRING, SimpleType.STRING, SimpleType.STRING,
			SimpleType.STRING, SimpleType.INTEGER, SimpleType.STRING,
			SimpleType.INTEGER, SimpleType.STRING };

	private static CompositeType statsCompositeType = null;
	private static TabularType statsTabularType = null;

	static {
		// If either type cannot be built, the error is only printed and the static types stay
		// null.
		try {
			statsCompositeType = new CompositeType("ServerStatus",
					"ServerStatus", statsItemNames, statsItemNames,
					statsItemTypes);

			// Rows are keyed by the Name column, so a second server with the same name makes put
			// throw KeyAlreadyExistsException.
			statsTabularType = new TabularType("ServerStatusTable",
					"A table of ServerStatus", statsCompositeType,
					new String[] { statsItemNames[0] });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private TabularDataSupport statsTabModule = new TabularDataSupport(
			statsTabularType);

	private RegionManager regionmanager;
	
    private final Session session;
    private final RegionCatalog catalog;
    
    private volatile int interval;
    
	public StatsAdmin(Properties props) throws Exception
	{
		super(StatsAdminMBean.class);

		final String catalogServerAddresses = props.getProperty("catalog");
		// A non-integer interval property makes the constructor throw NumberFormatException.
		interval = Integer.parseInt(props.getProperty("interval", "5000"));

		ObjectGridManager objectGridManager = ObjectGridManagerFactory.getObjectGridManager();		
		ClientClusterContext clientClusterContext = objectGridManager.connect(catalogServerAddresses, null, null);
		ObjectGrid objectGrid = objectGridManager.getObjectGrid(clientClusterContext, "ServerInfo");
        session = objectGrid.getSession();
        
        catalog = RegionCatalog.getInstance(catalogServerAddresses);
        regionmanager = catalog.getRegionManager();
	}
	
	@Override
	public Collection<String> getServerNames()
	{
		// A set, so duplicate names collapse; if the catalog call fails, whatever names were
		// gathered are still returned.
		HashSet<String> serverNames = new HashSet<String>();

		try {
			Collection<ServerInfo> sinfos = catalog.getAllActiveServers();

			for (ServerInfo sinfo : sinfos) {
				serverNames.add(sinfo.getServerName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return serverNames;
	}

	@Override
	public void stopStatsServer()
	{
		 // Exit runs on its own thread so the management call can return before the process ends:
		 // it sleeps 3 seconds, logs, then calls System.exit(0).
		 new Thread() {

			public void run() {
				try {
					int delay = 3; // seconds

					Thread.sleep(delay * 1000);

					Log.info("CET99999X", COMPONENT, "stop", new Object[] {
							"MBean server will be killed after "+delay+" seconds"});

					System.exit(0);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	
	public TabularData getAllServerInfo() 
	{
		try {
			// One map is reused for all rows; each of the nine keys is overwritten for every
			// server.
			HashMap<String, Object> attrMap = new HashMap<String, Object>();

			// The time is taken once, so every row shows the same year/month/day
			// hour:minute:second stamp.
			Calendar cal = Calendar.getInstance();

			TabularDataSupport tabModuleOld = statsTabModule;

			// The field is replaced before filling, so if a row fails, the rows added before it
			// are returned and the rest are skipped.
			statsTabModule = new TabularDataSupport(statsTabularType);

			regionmanager.reset();
			
			Collection<OGServerInfo> sinfos = regionmanager.getAllActiveServers();

			for (OGServerInfo sinfo : sinfos) {
				attrMap.put(statsItemNames[0], sinfo.getServerName());
				attrMap.put(statsItemNames[1], String.format(
						"%1$tY/%1$tm/%1$td %1$tH:%1$tM:%1$tS", cal));
				attrMap.put(statsItemNames[2], sinfo.getRegionName());
				attrMap.put(statsItemNames[3], RegionManager.toStatusName(sinfo.getStatus()));
				attrMap.put(statsItemNames[4], sinfo.getHostName());
				attrMap.put(statsItemNames[5], sinfo.getPort());
				attrMap.put(statsItemNames[6], sinfo.getOGPartitions().toString());
				attrMap.put(statsItemNames[7], RegionManager.toServerType(sinfo.getServerTypeAndServerRole()));
				attrMap.put(statsItemNames[8], RegionManager.toServerRoleName(RegionManager.toServerRole(sinfo.getServerTypeAndServerRole())));
				
				CompositeData module = new CompositeDataSupport(
						statsCompositeType, attrMap);

				if (module != null) {
					statsTabModule.put(module);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Returns the field itself, which the next call replaces with a new table.
		return statsTabModule;
	}	
}
