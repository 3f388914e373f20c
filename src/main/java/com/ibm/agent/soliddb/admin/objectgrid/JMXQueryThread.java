package com.ibm.agent.soliddb.admin.objectgrid;

import com.ibm.websphere.objectgrid.management.MapMBean;
import com.ibm.websphere.objectgrid.management.ServerMBean;
import com.ibm.websphere.objectgrid.management.ShardMBean;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * Used to print query information about the map size for an objectgrid.
 *
 * <p>The maps and set of partitions that will be queried can be filtered using the command line parameters supported by <code>OGAdmin</code>
 *
 */
public class JMXQueryThread implements Runnable  {
	
	private HashMap<String, Object> environment;
	private String serviceUrl;

	/** Stores all the output from this query thread to be printed by the main thread */
	private List<String> outputList = new LinkedList<String>();
	private String serverName = null;
	private String zoneName = null;
	/**
	 * Holds any failure from run(). run() never throws, so the caller must check getException()
	 * after the thread has finished.
	 */
	private Exception e = null;
	private long serverTotal = 0;
	private OGAdmin.Options options;
	
	/**
	 * The constructor for this class.
	 * 
	 * @param serviceUrl The JMX URL used to retrieve MBean information.
	 * @param environment The JMX client needs this information.
	 * @param options Used to access command line argument settings.
	 */
	public JMXQueryThread(final String serviceUrl, final HashMap<String, Object> environment, final OGAdmin.Options options) {
		this.environment = environment;
		this.serviceUrl = serviceUrl;
		this.options = options;
	}

	/**
	 * Queries server information represented by the JMX URL with the JMX details.
	 */
	@Override
	public void run() {
		JMXConnector jmxCon = null;
		try {
			JMXServiceURL jmxUrl = new JMXServiceURL(serviceUrl);
			jmxCon = JMXConnectorFactory.newJMXConnector(jmxUrl, null);
			jmxCon.connect(environment);
			MBeanServerConnection serverConnection = jmxCon.getMBeanServerConnection();
			
			Set<ObjectName> serverSet = serverConnection.queryNames(new ObjectName(
					"com.ibm.websphere.objectgrid:*,type=ObjectGridServer"), null);
			
			// Only the first ObjectGridServer MBean is used. An empty result throws
			// NoSuchElementException, which ends up in e.
			ObjectName sBean = serverSet.iterator().next();
			ServerMBean sProxy = (ServerMBean) JMXProxy.getProxy(serverConnection, sBean, ServerMBean.class);
			
			serverName = sProxy.getServerName();
		    // A null name ends the run with empty output and no exception.
		    if (serverName == null) {
				System.out.println("Warning: Server MBean returned null name");
				return;
			}
		    
			// When a server filter is set and this server does not match, output stays empty and
			// serverTotal stays 0.
			if(options.filterServerName != null && !serverName.equals(options.filterServerName)) return;
			// Each filter adds one key property to the pattern. A filterPartition of -1 means no
			// partition filter.
			String queryString = "com.ibm.websphere.objectgrid:*,type=ObjectMap,objectgrid=" + options.gridName;
			if (options.filterMapName != null)
				queryString += ",name=" + options.filterMapName;
			if (options.filterPartition != -1) {
				queryString += ",partition=" + options.filterPartition;
			}

			Set<ObjectName> mapSet = serverConnection.queryNames(new ObjectName(queryString), null);

			Iterator<ObjectName> mapIterator = mapSet.iterator();
			
			while(mapIterator.hasNext()) {
				ObjectName mapBean = mapIterator.next();
				final MapMBean mapProxy = (MapMBean) JMXProxy.getProxy(serverConnection, mapBean, MapMBean.class);

				String mapName = mapProxy.getMapName();
				
				// The shard type is looked up once per map, using that map's partition.
				String shardType = queryShardType(serverConnection, options.gridName, "" + mapProxy.getPartitionId());
				if (options.filterShardType != null && !options.useShardType(shardType)) continue;
				
				long count = mapProxy.getMapCountStatistic();
				
				outputList.add(" Map Name: " + mapName + "  Partition #: " + mapProxy.getPartitionId() + "  Map Size: " + count + "  Shard Type: " + shardType);
				// Only maps that passed the shard type filter count toward serverTotal.
				serverTotal += count;
			}
		} catch (Exception e) {
			this.e = e;
			return;
		} finally {
			if (jmxCon != null) {
				try {
					jmxCon.close();
				} catch (Exception closeEx) {
					// the query result is already recorded; a failed close is not reported
				}
			}
		}
	}
	
	/**
	 * Returns the type of the first Shard MBean for the grid and partition, or
	 * "UNKNOWN_SHARD_TYPE" when none matches. A partition of "-1" drops the partition key, so any
	 * shard of the grid matches.
	 */
	private String queryShardType(MBeanServerConnection serverConnection, String ogName, String partitionId) throws Exception {
		String queryString = "com.ibm.websphere.objectgrid:*,type=Shard,objectgrid=" + ogName;
		if (!partitionId.equals("-1"))
			queryString += ",partition=" + partitionId;

		Set<ObjectName> shardSet = serverConnection.queryNames(new ObjectName(queryString), null);
		Iterator<ObjectName> shards = shardSet.iterator();
		if (shards.hasNext()) {
			ObjectName shardBean = shards.next();
			ShardMBean shardProxy = (ShardMBean) JMXProxy.getProxy(serverConnection, shardBean, ShardMBean.class);
			return shardProxy.getType();
		} 
		
		return "UNKNOWN_SHARD_TYPE";
	}
	
	/**
	 * @return the name of the server queried by this thread.
	 */
	public String getServerName() {
		return serverName;
	}
	
	/**
	 * @return the zone name of the server queried by this thread.
	 */
	public String getZoneName() {
		return zoneName;
	}
		
	/**
	 * @return the entire output list for this server.
	 */
	public List<String> getOutputList() {
		return outputList;
	}
	
	/**
	 * @return the count of the all the maps.
	 */
	public long getServerCount() {
		return serverTotal;
	}
	
	/**
	 * @return any exception detected while querying MBean information.
	 */
	public Exception getException() {
	    return this.e;
	}

}
