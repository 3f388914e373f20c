/*
 * Polls the database's admin statistics command at a fixed interval and publishes each snapshot
 * into a grid map, keyed by this server's name. The constructor opens both ends, a session on the
 * "ServerInfo" grid and a JDBC connection with the prepared admin statement, so setup failures
 * surface to the caller before run starts. run loops until shutdown sets the volatile flag. Each
 * pass turns the result set into counters with parseResultSet, which names them through
 * toJavaIdentifier, wraps them as CompositeData of PerfMonStats.compositeType and writes them in
 * one grid transaction.
 */
package com.ibm.agent.stats.perfmon.extension;

import com.ibm.agent.config.Log;
import com.ibm.agent.manager.DataSourceInfo;
import com.ibm.agent.soliddb.XMLCETAConfig;
import com.ibm.agent.soliddb.catalog.RegionCatalog;
import com.ibm.agent.stats.perfmon.impl.PerfMonStats;
import com.ibm.traja.jdbc.DriverCatalog;
import com.ibm.websphere.objectgrid.ClientClusterContext;
import com.ibm.websphere.objectgrid.ObjectGrid;
import com.ibm.websphere.objectgrid.ObjectGridManager;
import com.ibm.websphere.objectgrid.ObjectGridManagerFactory;
import com.ibm.websphere.objectgrid.ObjectMap;
import com.ibm.websphere.objectgrid.Session;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Properties;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;

class PerfMonStatsThread extends Thread {
	private static final String COMPONENT = PerfMonStatsThread.class.getName();
    private final String server;
	private final Session session;
	private final Connection con;
	private final PreparedStatement ps;
	private final int interval;
	/**
	 * volatile so that the flag set by shutdown on another thread is seen by the loop in run.
	 */
	private volatile boolean stop = false;
	
	public PerfMonStatsThread(Properties params) throws Exception {
		// ObjectGrid connection
		String catalogServerAddresses = RegionCatalog.getInstance().getCatalogServer();	
		ObjectGridManager objectGridManager = ObjectGridManagerFactory.getObjectGridManager();
		ClientClusterContext clientClusterContext = objectGridManager.connect(catalogServerAddresses, null, null);
		ObjectGrid objectGrid = objectGridManager.getObjectGrid(clientClusterContext, "ServerInfo");	
		session = objectGrid.getSession();
		server = RegionCatalog.getServerName();
		// solidDB server connection
		String dataSourceRef = params.getProperty("dataSourceRef");
		XMLCETAConfig config = XMLCETAConfig.getInstance();
		DataSourceInfo dataSourceInfo = config.getDataSourceInfos().get(dataSourceRef);
		String url = dataSourceInfo.getUrl();
		String user = dataSourceInfo.getUser();
		String password = dataSourceInfo.getPassword();
		DriverCatalog.loadDriver(url);
		// Poll period in milliseconds, 5000 when absent; a non-numeric value makes the constructor
		// throw.
		interval = Integer.parseInt(params.getProperty("interval", "5000"));
		con = DriverManager.getConnection(url, user, password);
		// If preparing fails, the connection is closed before rethrowing, since no thread will
		// exist to close it.
		try {
			ps = con.prepareStatement("ADMIN COMMAND 'perfmon'");
		} catch (Exception e) {
			try { con.close(); } catch (Exception e2) { }
			throw e;
		}
	}
	public void shutdown() {
		stop = true;
	}
	@Override
	public void run() {
		while (!stop) {
			try {
				try {
					ResultSet rs = ps.executeQuery();
					HashMap<String, Object> countersMap = parseResultSet(rs);
					rs.close();
					// Add server name
					countersMap.put(PerfMonStats.itemNames[0], server);
					// CompositeDataSupport throws if the map keys do not match the composite
					// type's items, which rolls back this cycle.
					CompositeData module = new CompositeDataSupport(PerfMonStats.compositeType, countersMap);
					session.begin();
					ObjectMap map = session.getMap("perfmonstats");
					// Locks this server's entry within the transaction before overwriting it.
					map.getForUpdate(server);
					map.put(server, module);
					session.commit();
					Log.debug("CET99999X", COMPONENT, "run", new Object[] { "updated" });
					Log.flush();
				}
				catch (Exception e) {
					// Any failure in the cycle rolls back the open transaction, and the loop
					// continues; the sleep still runs, so repeated errors do not spin.
					try { session.rollback(); } catch (Exception e2) { e2.printStackTrace(); }
					e.printStackTrace();
				}
				Thread.sleep(interval);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The connection is closed only once the loop has exited.
		try { con.close(); } catch(Exception e) { }
	}
	
	/**
	 * Builds a camel-case name by skipping each word's leading characters up to a valid identifier
	 * start, upper-casing it and keeping only identifier-part characters after it; e.g. "Cache
	 * hit-rate" gives "Cache" + "Hitrate" = "CacheHitrate".
	 */
	private static String toJavaIdentifier(String name) {
		String[] words = name.split("\\s+");
		StringBuffer newName = new StringBuffer();
		for (String word : words) {
			char[] chs = word.toCharArray();
			StringBuffer newWord = new StringBuffer();
			int i = 0;
			char ch = 0;
			for (; i < chs.length; i++) {
				ch = chs[i];
				if (Character.isJavaIdentifierStart(ch)) break;
			}
			ch = Character.toUpperCase(ch);
			newWord.append(ch);
			i++;
			for (; i < chs.length; i++) {
				ch = chs[i];
				if (Character.isJavaIdentifierPart(ch)) newWord.append(ch);
			}
			newName.append(newWord);
		}
		return newName.toString();
	}	
	
	/**
	 * Column 2 of each row is read as "name: values", and rows without exactly one colon are
	 * skipped.
	 */
	private static HashMap<String, Object> parseResultSet (ResultSet rs) throws Exception {
		HashMap<String, Object> countersMap = new HashMap<String, Object>();
		int i=1;
		while (rs.next()) {
			String row = rs.getString(2);
			String[] rowArray = row.split(":");
			if(rowArray.length != 2)
				continue;
			String[] strCountersArray = rowArray[1].split("\\s+");
			// Second-to-last token: " 12 34 56" splits to ["", "12", "34", "56"], giving "34"; "
			// 5" gives the empty leading piece, which the next check skips.
			String strCounter = strCountersArray[strCountersArray.length - 2];
			if (strCounter.trim().length() == 0)
				continue;
			String counterName = rowArray[0].trim();
			counterName = toJavaIdentifier(counterName);
			Number counterValue = null;
			
			// i advances only for accepted rows, so the n-th accepted row is parsed by
			// itemTypes[n]; a type other than these four leaves the value null.
			OpenType itemType = PerfMonStats.itemTypes[i++];
			if (itemType.equals(SimpleType.INTEGER))
				counterValue = Integer.parseInt(strCounter);
			else if (itemType.equals(SimpleType.LONG))
				counterValue = Long.parseLong(strCounter);
			else if (itemType.equals(SimpleType.FLOAT))
				counterValue = Float.parseFloat(strCounter);
			else if (itemType.equals(SimpleType.DOUBLE))
				counterValue = Double.parseDouble(strCounter);
			
			countersMap.put(counterName, counterValue);
		}
		return countersMap;
	}

}
