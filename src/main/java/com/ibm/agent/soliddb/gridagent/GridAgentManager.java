package com.ibm.agent.soliddb.gridagent;

import com.ibm.agent.config.Log;
import com.ibm.agent.soliddb.catalog.RegionCatalog;
import com.ibm.agent.soliddb.catalog.impl.KeyInfo;
import com.ibm.agent.soliddb.catalog.impl.RegionMonitor;
import com.ibm.agent.soliddb.catalog.impl.RoutingKeyImpl;
import com.ibm.websphere.objectgrid.ClientClusterContext;
import com.ibm.websphere.objectgrid.ObjectGrid;
import com.ibm.websphere.objectgrid.ObjectGridManager;
import com.ibm.websphere.objectgrid.ObjectGridManagerFactory;
import com.ibm.websphere.objectgrid.ObjectMap;
import com.ibm.websphere.objectgrid.Session;
import com.ibm.websphere.objectgrid.datagrid.AgentManager;
import com.ibm.websphere.objectgrid.datagrid.EntryErrorValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * This is the manager for GridAgent.
 * @see GridAgent
 */
public class GridAgentManager{
    
	private static final String COMPONENT = GridAgentManager.class.getName();
	static HashMap<String,GridAgentManager> instanceMap = new HashMap<String, GridAgentManager>();
    
	private final String catalog;
    ObjectGrid objectGrid = null;
    
    String user = null;
    String password = null;
    
	public static GridAgentManager getInstance(String catalogServerAddresses,String user, String password)throws CETADataGridException{
		StringBuffer sb = new StringBuffer(catalogServerAddresses);
		sb.append("@");
		sb.append(user);
		sb.append("@");
		sb.append(password);
		String key = sb.toString();
		synchronized (instanceMap) {
			if(!instanceMap.containsKey(key)){
				GridAgentManager manager = new  GridAgentManager(catalogServerAddresses,user,password);
				instanceMap.put(key, manager);
				return manager;
			}			
			return instanceMap.get(key);
		}
	}

	private GridAgentManager(String catalog,String user, String password)throws CETADataGridException{
		if(user == null || password == null)
			throw new CETADataGridException("invalid user or password");
		this.catalog = catalog;
        this.user = user;
        this.password = password;

        ObjectGridManager objectGridManager;
    	try {
    		 objectGridManager = ObjectGridManagerFactory.getObjectGridManager();
	         ClientClusterContext clientClusterContext = objectGridManager.connect(catalog, null, null);
	         objectGrid = objectGridManager.getObjectGrid(clientClusterContext, "Ionian");
	         RegionCatalog regionCatalog = RegionCatalog.getInstance(catalog);
	         RegionMonitor monitor = RegionMonitor.getInstance(regionCatalog);
	         monitor.start();
		} catch (Exception e) {
			throw new CETADataGridException(e.getMessage());
		} 

	}
	private GridAgentManager(String catalog)throws CETADataGridException{

		this.catalog = catalog;
        ObjectGridManager objectGridManager;
    	try {
    		 objectGridManager = ObjectGridManagerFactory.getObjectGridManager();
	         ClientClusterContext clientClusterContext = objectGridManager.connect(catalog, null, null);
	         objectGrid = objectGridManager.getObjectGrid(clientClusterContext, "Ionian");
	         RegionCatalog regionCatalog = RegionCatalog.getInstance(catalog);
	         RegionMonitor monitor = RegionMonitor.getInstance(regionCatalog);
	         monitor.start();
		} catch (Exception e) {
			throw new CETADataGridException(e.getMessage());
		} 
        
	}

	/**
	 * @return the RegionCatalog for this catalog
	 */
	public com.ibm.agent.soliddb.catalog.RegionCatalog getRegionCatalog(){
		return RegionCatalog.getInstance(this.catalog);
	}
	
	/**
	 * GridAgentClient invocation method. This method is used for invocation of the GridAgent and for processing.
	 * If GridAgent's invocation is successful, GridAgent generates a result and returns it. 
	 *
	 * @param agent grid-agent to be called at server side
	 * @param routingKey routing-key to specify the server-grid or replication group with routing-key
	 * 
	 * @return The return value depends on GridAgent
	 * @exception CETADataGridException when something goes wrong at the GridAgent invocation is sent back here. 
	 */
	public Object callAgent(GridAgent agent,RoutingKey routingKey)throws CETADataGridException{
		RegionCatalog regionCatalog = RegionCatalog.getInstance(this.catalog);
		long currentVersion;
		try {
			currentVersion = regionCatalog.getVersion();
		} catch (Exception e1) {
			throw new CETADataGridException("failed to obtain version number of RegionCatalog");
		}
		RoutingKeyImpl rk = (RoutingKeyImpl) routingKey;
		if(rk.getVersion() != currentVersion){
			throw new CETADataGridException("The version of the routing key is old:" + rk.getVersion() + " current: " + currentVersion);
		}
		CarryAgent carryAgent = new CarryAgent(agent,currentVersion,user,password);
		try {
			return this.callAgent0(carryAgent,rk.getKeys(),rk.getKeyInfo());
		} catch (Exception e) {
			throw new CETADataGridException(e.getMessage());
		}
	}
    /**
     * Prepares the grid agent, sends it to the servers of the given keys and completes it with the results.
     * @param carryAgent the agent carrying the grid agent
     * @param keys the partition keys to send the agent to
     * @param keyInfos key information used to describe failures, may be null
     * @return the result of the grid agent's complete(), or null if it was not prepared
     */
    @SuppressWarnings("unchecked")
	private Object callAgent0(CarryAgent carryAgent, Collection<Object> keys, HashMap<Object,KeyInfo> keyInfos)throws Exception{

		GridAgent gridAgent = null;
		Map<Object,Object> map;
		try {
			
			// prepare
			gridAgent = carryAgent.gridAgent;
			boolean isPrepared = gridAgent.prepare();
			if(!isPrepared){
				return null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.warning("CET00048W",COMPONENT,"callAgent0",carryAgent.gridAgent);
			throw new CETADataGridException(e.getMessage());
		}
		Session session = null;
		try {
			session = objectGrid.getSession();
			ObjectMap ogmap = session.getMap("agentserver");
			AgentManager am = ogmap.getAgentManager();
			map = (Map<Object,Object>) am.callMapAgent(carryAgent, keys);
			ArrayList<Object> results = new ArrayList<Object>(map.size());
			for(Object ogpkey: map.keySet()){
				Object v = map.get(ogpkey);
				if(v instanceof EntryErrorValue){
					EntryErrorValue ev = (EntryErrorValue)v;
					Throwable e = ev.getException(); 
					KeyInfo ki = null;
					if(keyInfos != null)
						ki = keyInfos.get(ogpkey);
					CETADataGridException exp = new CETADataGridException(e, ki);
					results.add(exp);
				}else{
					results.add(v);
				}
			}
			return gridAgent.complete(results);
		} catch (Exception e) {
			e.printStackTrace();
			Log.warning("CET00046W",COMPONENT,"callAgent0",gridAgent);
			throw new CETADataGridException(e.getMessage());
		}
	}
    /**
	 * return RoutingKey of All primary server which regionName or serverTypeName is matched.
	 * 
	 * @param regionName regionName condition or null  when not specify
	 * @param serverTypeName serverType condition or null when not specify
	 * 
	 * @return  the routingKey of the primary server specified by given region-name
	 * @exception CETADataGridException  when regionName is invalid or fail to update Catalog
	 */
    public RoutingKey getGridAllPrimaryRoutingKey(String regionName,String serverTypeName)throws	CETADataGridException{
		try {
			RegionCatalog regionCatalog = RegionCatalog.getInstance(this.catalog);
			return regionCatalog.getGridAllPrimaryRoutingKey(regionName,serverTypeName);
		} catch (Exception e) {
	     	throw new CETADataGridException(e.getMessage());
		}
    }
	/**
	 * return RoutingKey of All secondary server which regionName or serverTypeName is matched.
	 * 
	 * @param regionName condition or null  when not specify
	 * @param serverTypeName condition or null when not specify
	 * 
	 * @return  the routingKey of the secondary server specified by given region-name
	 * @exception CETADataGridException  when regionName is invalid or fail to update Catalog
	 */

    public RoutingKey getGridAllSecondaryRoutingKey(String regionName, String serverTypeName)throws	CETADataGridException{
		try {
			RegionCatalog regionCatalog = RegionCatalog.getInstance(this.catalog);
			return regionCatalog.getGridAllSecondaryRoutingKey(regionName,serverTypeName);
		} catch (Exception e) {
	     	throw new CETADataGridException(e.getMessage());
		}
    }
	/**
	 * return RoutingKey of All replica server which regionName or serverTypeName is matched.
	 * 
	 * @param regionName condition or null  when not specify
	 * @param serverTypeName condition or null when not specify
	 * 
	 * @return  the routingKey of the replica server specified by given region-name
	 * @exception CETADataGridException  when regionName is invalid or fail to update Catalog
	 */

    public RoutingKey getGridAllReplicaRoutingKey(String regionName, String serverTypeName)throws	CETADataGridException{
		try {
			RegionCatalog regionCatalog = RegionCatalog.getInstance(this.catalog);
			return regionCatalog.getGridAllReplicaRoutingKey(regionName,serverTypeName);
		} catch (Exception e) {
	     	throw new CETADataGridException(e.getMessage());
		}
    }
	/**
	 * return RoutingKey of All any server which regionName or serverTypeName is matched.
	 * 
	 * @param regionName regionName condition or null  when not specify
	 * @param serverTypeName serverType condition or null when not specify
	 * 
	 * @return  the routingKey of the any server specified by given region-name
	 * @exception CETADataGridException  when regionName is invalid or fail to update Catalog
	 */
    public RoutingKey getGridAllAnyRoutingKey(String regionName, String serverTypeName)throws	CETADataGridException{
		try {
			RegionCatalog regionCatalog = RegionCatalog.getInstance(this.catalog);
			return regionCatalog.getGridAllAnyRoutingKey(regionName,serverTypeName);
		} catch (Exception e) {
	     	throw new CETADataGridException(e.getMessage());
		}
    }
	/**
	 * return RoutingKey of All spare server 
	 * 
	 * 
	 * @return  the routingKey of the spare server 
	 * @exception CETADataGridException  when fail to update Catalog
	 */
    public RoutingKey getGridAllSpareRoutingKey()throws	CETADataGridException{
		try {
			RegionCatalog regionCatalog = RegionCatalog.getInstance(this.catalog);
			return regionCatalog.getGridAllSpareRoutingKey();
		} catch (Exception e) {
	     	throw new CETADataGridException(e.getMessage());
		}
    }
	/**
	 * return RoutingKey of the primary server specified by given region-name
	 * 
	 * @param regionName the name to specify region
	 * @param serverTypeName mapping to a server_type
	 * @return  the routingKey of the primary server specified by given region-name
	 * @exception CETADataGridException  when regionName is invalid or fail to update Catalog
	 */
	public RoutingKey getGridPrimaryRoutingKey(String regionName, String serverTypeName)throws	CETADataGridException{
		try {
			RegionCatalog regionCatalog = RegionCatalog.getInstance(this.catalog);
			if(regionName == null){
				return regionCatalog.getGridPrimaryRoutingKey(serverTypeName);
			}
			return regionCatalog.getGridPrimaryRoutingKey(regionName,serverTypeName);
		} catch (Exception e) {
	     	throw new CETADataGridException(e.getMessage());
		}
	}
	/**
	 * Returns the routing-key for primary SolidDB instances that match with regionKey or serverTypeName's condition.
	 * 
	 * @param jdbcConfig jdbc_config_name
	 * @param dataSourceName data_source_name
	 * @param regionKey  region_key_file
	 * @param serverTypeName mapping to a server_type
	 * 
	 * @return  the routingKey of the primary server specified by specified the parameters
	 * @exception CETADataGridException  when regionName is invalid or fail to update Catalog
	 */
	public RoutingKey getGridPrimaryRoutingKeyByRegionKey(String jdbcConfig, String dataSourceName, String regionKey, String serverTypeName)throws	CETADataGridException{
		try {
			RegionCatalog regionCatalog = RegionCatalog.getInstance(this.catalog);
			return regionCatalog.getGridPrimaryRoutingKeyByRegionKey(jdbcConfig, dataSourceName, regionKey,serverTypeName);
		} catch (Exception e) {
	     	throw new CETADataGridException(e.getMessage(),e);
		}
	}
	/**
	 * return RoutingKey of the secondary server specified by given region-name
	 * 
	 * @param regionName the name to specify region
	 * @param serverTypeName mapping to a server_type
	 * @return  the routingKey of the secondary server specified by given region-name
	 * @exception CETADataGridException  when regionName is invalid or fail to update Catalog
	 */
	public RoutingKey getGridSecondaryRoutingKey(String regionName, String serverTypeName)throws	CETADataGridException{
		try {
			RegionCatalog regionCatalog = RegionCatalog.getInstance(this.catalog);
			if(regionName == null){
				return regionCatalog.getGridSecondaryRoutingKey(serverTypeName);
			}
			return regionCatalog.getGridSecondaryRoutingKey(regionName,serverTypeName);
		} catch (Exception e) {
	     	throw new CETADataGridException(e.getMessage());
		}
	}
	/**
	 * Returns the routing-key for secondary SolidDB instances that match with regionKey or serverTypeName's condition.
	 * 
	 * @param jdbcConfig jdbc_config_name
	 * @param dataSourceName data_source_name
	 * @param regionKey  region_key_file
	 * @param serverTypeName mapping to a server_type
	 * 
	 * @return  the routingKey of the secondary server specified by specified the parameters
	 * @exception CETADataGridException  when regionName is invalid or fail to update Catalog
	 */
	public RoutingKey getGridSecondaryRoutingKeyByRegionKey(String jdbcConfig, String dataSourceName, String regionKey, String serverTypeName)throws	CETADataGridException{
		try {
			RegionCatalog regionCatalog = RegionCatalog.getInstance(this.catalog);
			return regionCatalog.getGridSecondaryRoutingKeyByRegionKey(jdbcConfig, dataSourceName, regionKey,serverTypeName);
		} catch (Exception e) {
	     	throw new CETADataGridException(e.getMessage());
		}
	}
	/**
	 * return RoutingKey of the replica server specified by given region-name
	 * 
	 * @param regionName the name to specify region
	 * @param serverTypeName mapping to a server_type
	 * @return  the routingKey of the replica server specified by given region-name
	 * @exception CETADataGridException  when regionName is invalid or fail to update Catalog
	 */
	public RoutingKey getGridReplicaRoutingKey(String regionName, String serverTypeName)throws	CETADataGridException{
		try {
			RegionCatalog regionCatalog = RegionCatalog.getInstance(this.catalog);
			if(regionName == null){
				return regionCatalog.getGridReplicaRoutingKey(serverTypeName);
			}
			return regionCatalog.getGridReplicaRoutingKey(regionName,serverTypeName);
		} catch (Exception e) {
	     	throw new CETADataGridException(e.getMessage());
		}
	}

	/**
	 * Returns the routing-key for replica SolidDB instances that match with regionKey or serverTypeName's condition.
	 * @param jdbcConfig jdbc_config_name
	 * @param dataSourceName data_source_name
	 * @param regionKey  region_key_file
	 * @param serverTypeName mapping to a server_type
	 * 
	 * @return  the routingKey of the replica server specified by specified the parameters
	 * @exception CETADataGridException  when regionName is invalid or fail to update Catalog
	 */
	public RoutingKey getGridReplicaRoutingKeyByRegionKey(String jdbcConfig, String dataSourceName, String regionKey, String serverTypeName)throws	CETADataGridException{
		try {
			RegionCatalog regionCatalog = RegionCatalog.getInstance(this.catalog);
			return regionCatalog.getGridReplicaRoutingKeyByRegionKey(jdbcConfig, dataSourceName, regionKey,serverTypeName);
		} catch (Exception e) {
	     	throw new CETADataGridException(e.getMessage());
		}
	}

	/**
	 * Returns RoutingKey of the specified solidDB instance.
	 * @param serverName virtual host name
	 * @return RoutingKey A RoutingKey of this execution.
	 * @exception CETADataGridException  when regionName is invalid or fail to update Catalog
	 */
	public RoutingKey getServerRoutingKey(String serverName)throws CETADataGridException{
		try {
			RegionCatalog regionCatalog = RegionCatalog.getInstance(this.catalog);
			return regionCatalog.getServerRoutingKey(serverName);
		} catch (Exception e) {
	     	throw new CETADataGridException(e.getMessage());
		}
	}
	/**
	 * Returns RoutingKey of the specified solidDB instances.
	 * @param serverNames virtual host names
	 * @return RoutingKey A RoutingKey of this execution.
	 * @exception CETADataGridException  when regionName is invalid or fail to update Catalog
	 */
	public RoutingKey getServerRoutingKey(String[] serverNames)throws CETADataGridException{
		try {
			RegionCatalog regionCatalog = RegionCatalog.getInstance(this.catalog);
			return regionCatalog.getServerRoutingKey(serverNames);
		} catch (Exception e) {
	     	throw new CETADataGridException(e.getMessage());
		}
	}
}
