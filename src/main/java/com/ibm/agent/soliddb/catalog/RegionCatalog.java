/*
 * Wraps a RegionManager as a catalog of regions and their database servers, offering counts,
 * lookups, routing keys and text or XML summaries. Each instance owns one RegionManager, either
 * the shared default or one built for a given catalog server address string, and most methods
 * delegate to it, rethrowing any failure as a CETACatalogException that carries only the message.
 * Routing keys are lists of server partition keys plus a KeyInfo per key. The builders read the
 * catalog version, gather keys, build the key with a second version read and retry when the two
 * differ. Role and status constants are bit flags passed on to RegionManager.
 */
package com.ibm.agent.soliddb.catalog;

import com.ibm.agent.config.Log;
import com.ibm.agent.region.OGServerInfo;
import com.ibm.agent.region.RegionManager;
import com.ibm.agent.region.ServerTypeInfo;
import com.ibm.agent.soliddb.catalog.impl.KeyInfo;
import com.ibm.agent.soliddb.catalog.impl.RoutingKeyImpl;
import com.ibm.agent.soliddb.gridagent.RoutingKey;
import com.ibm.agent.soliddb.jdbc.config.CETADataSourceInfo;
import com.ibm.agent.soliddb.jdbc.config.RegionKey;
import com.ibm.agent.soliddb.jdbc.config.XMLJDBCConfig;
import com.ibm.agent.soliddb.jdbc.ext.RegionKeyTransform;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RegionCatalog
{
	/**
	 * Component name passed to Log.error in summaryXML so the log entry names this class.
	 */
	private static final String COMPONENT = RegionCatalog.class.getName();

	/**
	 * Status values are single bits so they can be combined into a mask and tested independently.
	 */
	public static final int STATUS_INITIALIZED = 1;
	public static final int STATUS_STARTABLE = 2;
	public static final int STATUS_STARTED = 4;
	public static final int STATUS_CONNECTABLE = 8;
	public static final int STATUS_OPEN = 16;
	public static final int STATUS_SHUTTINGDOWN = 32;
	/**
	 * STATUS_ANY is 1+2+4+8+16 = 31, which covers every status except STATUS_SHUTTINGDOWN (32);
	 * the routing key builders pass it when asking RegionManager for a server.
	 */
	public static final int STATUS_ANY = 31;

	public static final int ROLE_PRIMARY = 1;
	public static final int ROLE_SECONDARY = 2;
	public static final int ROLE_REPLICA = 4;
	public static final int ROLE_SPARE = 8;
	/**
	 * ROLE_ANY is 1+2+4 = 7: primary, secondary and replica, leaving out ROLE_SPARE (8).
	 * getGridAllRoutingKey matches it as its own case and gathers the three region roles in that
	 * order.
	 */
	public static final int ROLE_ANY = 7;

	/**
	 * Public names for the default region, server group and solidDB server type; no method in this
	 * class reads them.
	 */
	public static final String DEFAULT_REGIONNAME = "<universe>";
	public static final String DEFAULT_SERVERGROUPNAME = "<unspecified>";
	public static final String SOLIDDB_SERVERTYPENAME = "<solidDB>";

	/**
	 * Lazily created default catalog returned by getInstance(); it is independent of the catalogs
	 * held in instanceMap.
	 */
	private static RegionCatalog instance = null;
	/**
	 * Catalogs keyed by the exact address string, so two different spellings of the same servers
	 * give two instances, each with its own RegionManager. Guarded by synchronizing on the map
	 * itself.
	 */
	private static final Map<String, RegionCatalog> instanceMap = new HashMap<String,RegionCatalog>();
	/**
	 * The single RegionManager that every query and routing key builder of this instance goes
	 * through.
	 */
	private final RegionManager rm;

	/**
	 * Routing key builders try at most 10 times and sleep 10 ms (Thread.sleep takes milliseconds)
	 * after each attempt whose versions differ. A key that never settles therefore fails after
	 * about 100 ms of sleeping plus the work of 10 attempts.
	 */
	private final static int VERSION_CHECK_RETRY = 10;
	private final static long VERSION_CHECK_WAIT = 10;

	private RegionCatalog()
	{
		// The default catalog shares the process-wide RegionManager instance rather than creating
		// its own.
		this.rm = RegionManager.getInstance();
	}

	private RegionCatalog(String catalogServerAddresses)
	{
		// Builds a dedicated RegionManager for these addresses; this constructor is only reached
		// through getInstance(String), which caches the result.
		this.rm = new RegionManager(catalogServerAddresses);
	}

	/**
	 * Synchronized on the class so that concurrent first calls create only one default catalog.
	 */
	public static synchronized RegionCatalog getInstance()
	{
		if (instance == null)
		{
			instance = new RegionCatalog();
		}
		return instance;
	}

	public static RegionCatalog getInstance(String catalogServerAddresses)
	{
		// Locks the map rather than the class, so this path and getInstance() do not block each
		// other. The containsKey check and the put run under the same lock, so one address string
		// never yields two catalogs.
		synchronized(instanceMap)
		{
			if (!instanceMap.containsKey(catalogServerAddresses))
			{
				RegionCatalog rc = new RegionCatalog(catalogServerAddresses);
				instanceMap.put(catalogServerAddresses, rc);
				return rc;
			}
			else
			{
				return instanceMap.get(catalogServerAddresses);
			}
		}
	}

	public static String getServerName()
	{
		return RegionManager.getServerName();
	}
	
	/**
	 * These static helpers forward to RegionManager's static converters and need no catalog
	 * instance.
	 */
	public static String toStatusName(int status)
	{
		return RegionManager.toStatusName(status);
	}

	public static String toServerRoleName(int serverRole)
	{
		return RegionManager.toServerRoleName(serverRole);
	}

	public RegionManager getRegionManager()
	{
		return this.rm;
	}

	/**
	 * Resets the underlying RegionManager. summaryXML also calls rm.reset() itself before reading,
	 * so it has the same effect.
	 */
	public void reset()
	throws CETACatalogException
	{
		try
		{
			rm.reset();
		}
		catch(Exception e)
		{
			throw new CETACatalogException(e.getMessage());
		}
	}

	public String getCatalogServer()
	{
		return this.rm.getCatalogServer();
	}

	/**
	 * Copies the active servers into a fresh list typed as ServerInfo, adding each OGServerInfo as
	 * a ServerInfo. Changing the returned list does not touch RegionManager's collection. A null
	 * collection is passed back as null, not as an empty list.
	 */
	public Collection<ServerInfo> getAllActiveServers()
	throws CETACatalogException
	{
		try
		{
			Collection<OGServerInfo> col = rm.getAllActiveServers();
			if (col == null)
			{
				return null;
			}
			ArrayList<ServerInfo> list = new ArrayList<ServerInfo>(col.size());
			for(OGServerInfo oi: col)
			{
				list.add(oi);
			}
			return list;
		}
		catch(Exception e)
		{
			throw new CETACatalogException(e.getMessage());
		}
	}

	public Set<String> getServerTypeNames()
	throws CETACatalogException
	{
		try
		{
			return rm.getServerTypeNames();
		}
		catch (Exception e)
		{
			throw new CETACatalogException(e.getMessage());
		}
	}

	/**
	 * Converts RegionManager's region type into this package's RegionInfo by wrapping the returned
	 * object.
	 */
	public RegionInfo getRegion(String regionName)
	throws CETACatalogException
	{
		try
		{
			com.ibm.agent.region.RegionInfo info = rm.getRegion(regionName);
			return new RegionInfo(info);
		}
		catch (Exception e)
		{
			throw new CETACatalogException(e.getMessage());
		}
	}

	public int getNumOfRegions()
	throws CETACatalogException
	{
		try
		{
			return rm.getNumOfRegions();
		}
		catch (Exception e)
		{
			throw new CETACatalogException(e.getMessage());
		}
	}

	public Set<String> getRegionNameSet()
	throws CETACatalogException
	{
		try
		{
			return rm.getRegionNameSet();
		}
		catch(Exception e)
		{
			throw new CETACatalogException(e.getMessage());
		}
	}

	public List<String> getRegionNameList()
	throws CETACatalogException
	{
		try
		{
			return rm.getRegionNameList();
		}
		catch(Exception e)
		{
			throw new CETACatalogException(e.getMessage());
		}
	}

	/**
	 * Passes a null region name to getRegion(String); how null is resolved is left to
	 * RegionManager.
	 */
	public RegionInfo getRegion()
	throws CETACatalogException
	{
		return getRegion(null);
	}

	/**
	 * Same null and copy behaviour as getAllActiveServers, but each region is wrapped in a new
	 * catalog RegionInfo.
	 */
	public Collection<RegionInfo> getRegions()
	throws CETACatalogException
	{
		try
		{
			Collection<com.ibm.agent.region.RegionInfo> col = rm.getRegions();
			if (col == null)
			{
				return null;
			}
			ArrayList<RegionInfo> list = new ArrayList<RegionInfo>(col.size());
			for(com.ibm.agent.region.RegionInfo r: col)
			{
				list.add(new RegionInfo(r));
			}
			return list;
		}
		catch(Exception e)
		{
			throw new CETACatalogException(e.getMessage());
		}
	}

	/**
	 * The count methods come in pairs: without a type they ask RegionManager for the total, and
	 * with a serverTypeName they narrow the count to that type.
	 */
	public int getNumberOfPrimary()
	throws CETACatalogException
	{
		try
		{
			return rm.getNumberOfPrimary();
		}
		catch (Exception e)
		{
			throw new CETACatalogException(e.getMessage());
		}
	}

	public int getNumberOfPrimary(String serverTypeName)
	throws CETACatalogException
	{
		try
		{
			return rm.getNumberOfPrimary(serverTypeName);
		}
		catch (Exception e)
		{
			throw new CETACatalogException(e.getMessage());
		}
	}

	public int getNumberOfSecondary()
	throws CETACatalogException
	{
		try
		{
			return rm.getNumberOfSecondary();
		}
		catch (Exception e)
		{
			throw new CETACatalogException(e.getMessage());
		}
	}

	public int getNumberOfSecondary(String serverTypeName)
	throws CETACatalogException
	{
		try
		{
			return rm.getNumberOfSecondary(serverTypeName);
		}
		catch (Exception e)
		{
			throw new CETACatalogException(e.getMessage());
		}
	}

	public int getNumberOfReplicas()
	throws CETACatalogException
	{
		try
		{
			return rm.getNumberOfReplicas();
		}
		catch (Exception e)
		{
			throw new CETACatalogException(e.getMessage());
		}
	}

	public int getNumberOfReplicas(String serverTypeName)
	throws CETACatalogException
	{
		try
		{
			return rm.getNumberOfReplicas(serverTypeName);
		}
		catch (Exception e)
		{
			throw new CETACatalogException(e.getMessage());
		}
	}

	public int getNumberOfSpares()
	throws CETACatalogException
	{
		try
		{
			return rm.getNumberOfSpares();
		}
		catch (Exception e)
		{
			throw new CETACatalogException(e.getMessage());
		}
	}

	public int getNumberOfSpares(String serverTypeName)
	throws CETACatalogException
	{
		try
		{
			return rm.getNumberOfSpares(serverTypeName);
		}
		catch (Exception e)
		{
			throw new CETACatalogException(e.getMessage());
		}
	}

	/**
	 * Returns the OGServerInfo from RegionManager as a ServerInfo; no copy is made here.
	 */
	public ServerInfo getServer(String serverName)
	throws CETACatalogException
	{
		try
		{
			return rm.getOGServerInfo(serverName);
		}
		catch (Exception e)
		{
			throw new CETACatalogException(e.getMessage());
		}
	}

	public int getStatus(String serverName)
	throws CETACatalogException
	{
		try
		{
			return rm.getStatus(serverName);
		}
		catch (Exception e)
		{
			throw new CETACatalogException(e.getMessage());
		}
	}

	/**
	 * Current catalog version; the routing key builders compare two reads of it to detect a
	 * catalog change while a key is being built.
	 */
	public long getVersion()
	throws CETACatalogException
	{
		try
		{
			return rm.getVersion();
		}
		catch(Exception e)
		{
			throw new CETACatalogException(e.getMessage());
		}
	}

	/**
	 * Builds a one-key routing key with no KeyInfo map and no version retry: the version is read
	 * once and stored in the key. Example: getRoutingKey("A") gives a key holding the list ["A"]
	 * and the version at the time of the call.
	 */
	public RoutingKey getRoutingKey(Object key)
	throws CETACatalogException
	{
		try
		{
			ArrayList<Object> list = new ArrayList<Object>();
			list.add(key);
			return new RoutingKeyImpl(rm.getVersion(), list, null);
		}
		catch(Exception e)
		{
			throw new CETACatalogException(e.getMessage());
		}
	}

	/**
	 * Keys are copied into a list once, before the loop, and the caller's info map is passed to
	 * every attempt unchanged, so a retry only rereads the version. Each attempt reads the version
	 * and builds the key with a second read. If the key's version equals the first read the key is
	 * returned; otherwise the method waits 10 ms and tries again.
	 */
	public RoutingKey getServerRoutingKey(Collection<Object> keys, HashMap<Object,KeyInfo> info) throws CETACatalogException
	{
		try
		{
			RoutingKeyImpl rk = null;
			long version = -1;
			ArrayList<Object> list = new ArrayList<Object>(keys);
			for(int i = 0; i < VERSION_CHECK_RETRY; i++)
			{
				version = rm.getVersion();
				rk = new RoutingKeyImpl(rm.getVersion(), list, info);
				if (version == rk.getVersion())
				{
					return rk;
				}
				Thread.sleep(VERSION_CHECK_WAIT);
			}
			throw new CETACatalogException("failed to obtain a routing key");
		}
		catch(CETACatalogException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			throw new CETACatalogException(e.getMessage());
		}
	}

	public RoutingKey getServerRoutingKey(String serverName)
	throws CETACatalogException
	{
		// Single-server form; it delegates to the array form so that lookup, KeyInfo and retry
		// logic live in one place.
		return getServerRoutingKey(new String[]{serverName});
	}

	public RoutingKey getServerRoutingKey(String[] serverNames)
	throws CETACatalogException
	{
		try
		{
			RoutingKeyImpl rk = null;
			long version = -1;
			// Server lookups sit inside the loop so that every attempt resolves each name against
			// the catalog state of that attempt.
			for(int i = 0; i < VERSION_CHECK_RETRY; i++)
			{
				version = rm.getVersion();
				ArrayList<Object> list = new ArrayList<Object>(serverNames.length);
				HashMap<Object,KeyInfo> info = new HashMap<Object,KeyInfo>();
				for(int j = 0; j < serverNames.length; j++)
				{
					OGServerInfo sinfo = rm.getOGServerInfo(serverNames[j]);
					// An unknown server name ends the whole call at once with no further retries,
					// because the catch below rethrows this CETACatalogException unchanged.
					if (sinfo == null)
					{
						throw new CETACatalogException("server was not found:" + serverNames[j]);
					}
					Object key = sinfo.getOGPartitionKey();
					list.add(key);
					// A server chosen by name is tagged with no region, no server type and role
					// -1, only its key and name. If two names share a partition key, the map keeps
					// the later name while the list holds the key twice.
					KeyInfo ki = new KeyInfo(key, null, -1, null, serverNames[j]);
					info.put(key, ki);
				}
				// An empty serverNames array passes through the loop with an empty list, and a key
				// holding no partition keys is returned.
				rk = new RoutingKeyImpl(rm.getVersion(), list, info);
				if (version == rk.getVersion())
				{
					return rk;
				}
				Thread.sleep(VERSION_CHECK_WAIT);
			}
			throw new CETACatalogException("failed to obtain a routing key");
		}
		catch(CETACatalogException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			throw new CETACatalogException(e.getMessage());
		}
	}

	/**
	 * Each grid or region entry point only chooses a role constant and passes it to a private
	 * builder. getRegionRoutingKey picks one server of a named region, getRegionAllRoutingKey
	 * takes every server of that role in one region, getGridAllRoutingKey takes every such server
	 * in one or all regions, and getGridRoutingKey takes one server per region.
	 */
	public RoutingKey getGridPrimaryRoutingKey(String regionName, String serverTypeName)
	throws CETACatalogException
	{
		return getRegionRoutingKey(regionName, ROLE_PRIMARY, serverTypeName);
	}


	/**
	 * The region is found from the region key through the JDBC config file and data source; one
	 * server of that role is then picked as in getGridPrimaryRoutingKey.
	 */
	public RoutingKey getGridPrimaryRoutingKeyByRegionKey(String jdbcConfig, String dataSourceName, String regionKey, String serverTypeName)
	throws CETACatalogException
	{
		return getRegionRoutingKeyByRegionKey(jdbcConfig, dataSourceName, regionKey, ROLE_PRIMARY, serverTypeName);
	}

	public RoutingKey getGridSecondaryRoutingKey(String regionName, String serverTypeName)
	throws CETACatalogException
	{
		return getRegionRoutingKey(regionName, ROLE_SECONDARY, serverTypeName);
	}

	public RoutingKey getGridSecondaryRoutingKeyByRegionKey(String jdbcConfig, String dataSourceName, String regionKey, String serverTypeName)
	throws CETACatalogException
	{
		return getRegionRoutingKeyByRegionKey(jdbcConfig, dataSourceName, regionKey, ROLE_SECONDARY, serverTypeName);
	}

	public RoutingKey getGridReplicaRoutingKey(String regionName, String serverTypeName)
	throws CETACatalogException
	{
		return getRegionRoutingKey(regionName, ROLE_REPLICA, serverTypeName);
	}

	public RoutingKey getGridReplicaRoutingKeyByRegionKey(String jdbcConfig, String dataSourceName, String regionKey, String serverTypeName)
	throws CETACatalogException
	{
		return getRegionRoutingKeyByRegionKey(jdbcConfig, dataSourceName, regionKey, ROLE_REPLICA, serverTypeName);
	}

	public RoutingKey getRegionAllPrimaryRoutingKey(String regionName, String serverTypeName)
	throws CETACatalogException
	{
		return getRegionAllRoutingKey(regionName, ROLE_PRIMARY, serverTypeName);
	}

	public RoutingKey getRegionAllSecondaryRoutingKey(String regionName, String serverTypeName)
	throws CETACatalogException
	{
		return getRegionAllRoutingKey(regionName, ROLE_SECONDARY, serverTypeName);
	}

	public RoutingKey getRegionAllReplicaRoutingKey(String regionName, String serverTypeName)
	throws CETACatalogException
	{
		return getRegionAllRoutingKey(regionName, ROLE_REPLICA, serverTypeName);
	}

	public RoutingKey getGridAllPrimaryRoutingKey(String regionName, String serverTypeName)
	throws CETACatalogException
	{
		return getGridAllRoutingKey(regionName, ROLE_PRIMARY, serverTypeName);
	}

	public RoutingKey getGridAllSecondaryRoutingKey(String regionName, String serverTypeName)
	throws CETACatalogException
	{
		return getGridAllRoutingKey(regionName, ROLE_SECONDARY, serverTypeName);
	}

	public RoutingKey getGridAllReplicaRoutingKey(String regionName, String serverTypeName)
	throws CETACatalogException
	{
		return getGridAllRoutingKey(regionName, ROLE_REPLICA, serverTypeName);
	}

	/**
	 * Spare keys carry no region or server type, so both are null. getGridAllRoutingKey then scans
	 * all active servers for the spare role.
	 */
	public RoutingKey getGridAllSpareRoutingKey()
	throws CETACatalogException
	{
		return getGridAllRoutingKey(null, ROLE_SPARE, null);
	}

	/**
	 * ROLE_ANY gathers primary, secondary and replica servers but not spares.
	 */
	public RoutingKey getGridAllAnyRoutingKey(String regionName, String serverTypeName)
	throws CETACatalogException
	{
		return getGridAllRoutingKey(regionName, RegionCatalog.ROLE_ANY, serverTypeName);
	}

	/**
	 * These forms take no region name and pick one server of the role from every region, through
	 * getGridRoutingKey.
	 */
	public RoutingKey getGridPrimaryRoutingKey(String serverTypeName)
	throws CETACatalogException
	{
		return getGridRoutingKey(ROLE_PRIMARY, serverTypeName);
	}

	public RoutingKey getGridSecondaryRoutingKey(String serverTypeName)
	throws CETACatalogException
	{
		return getGridRoutingKey(ROLE_SECONDARY, serverTypeName);
	}

	public RoutingKey getGridReplicaRoutingKey(String serverTypeName)
	throws CETACatalogException
	{
		return getGridRoutingKey(ROLE_REPLICA, serverTypeName);
	}

	/**
	 * Maps an application region key to a region name. It loads the XML JDBC config, takes the
	 * data source's RegionKey definition, applies the optional RegionKeyTransform to the key, and
	 * asks the RegionKey to choose among the catalog's region names.
	 */
	public String getRegionNameOfRegionKey(String configFile, String dataSourceName, String regionKey)
	throws CETACatalogException
	{
		// Region names are fetched as both a set and a list before the config is read, so a
		// catalog failure is reported before any configuration problem; RegionKey.getRegion
		// receives both.
		Set<String> regionNameSet = getRegionNameSet();
		List<String> regionNameList = getRegionNameList();
		XMLJDBCConfig jdbcConfig = null;
		try
		{
			jdbcConfig = XMLJDBCConfig.getInstance(configFile);
		}
		catch(Exception e)
		{
			throw new CETACatalogException(e.getMessage());
		}
		CETADataSourceInfo dataSourceInfo = jdbcConfig.getDataSource(dataSourceName);
		RegionKey rk = dataSourceInfo.getRegionKey();
		// A data source without a region key cannot be mapped, so this is an error rather than a
		// null result.
		if (rk == null)
		{
			String msg = "no region key is defined in " + dataSourceName;
			throw new CETACatalogException(msg);
		}
		RegionKeyTransform transform = dataSourceInfo.getTransform();
		// When a transform is configured it rewrites the key before lookup; without one the key is
		// used as given.
		if (transform != null)
		{
			regionKey = transform.transform(regionKey);
		}
		return rk.getRegion(regionKey, regionNameSet, regionNameList);
	}

	/**
	 * Collects every server of the role, across all regions when regionName is null or within the
	 * one named region, and tags each partition key with its region, role, server type and name.
	 * Returns null when no server matches, throws when no region is defined, and retries while the
	 * catalog version moves.
	 */
	private RoutingKeyImpl getGridAllRoutingKey(String regionName, int role, String serverTypeName)
	throws CETACatalogException
	{
		try
		{
			HashMap<Object,KeyInfo> info = new HashMap<Object,KeyInfo>();
			for(int i = 0; i < VERSION_CHECK_RETRY; i++)
			{
				long version = rm.getVersion();
				Collection<com.ibm.agent.region.RegionInfo> regions = null;
				// A named region is put into a one-element set so that the role loops below handle
				// one region and all regions the same way.
				if (regionName == null)
				{
					regions = rm.getRegions();
				}
				else
				{
					regions = new HashSet<com.ibm.agent.region.RegionInfo>();
					regions.add(rm.getRegion(regionName));
				}
				// Having no region at all is an error, unlike having regions with no matching
				// servers, which returns null further down.
				if (regions == null || regions.size() < 1)
				{
					throw new CETACatalogException("no regions are defined");
				}
				ArrayList<Object> list = new ArrayList<Object>();
				if (serverTypeName == null)
				{
					// Without a server type the untyped per-region lists are used, and the KeyInfo
					// server type is null.
					switch(role)
					{
					case ROLE_PRIMARY:
						for(com.ibm.agent.region.RegionInfo ri: regions)
						{
							Collection<OGServerInfo> ois = ri.getPrimaryList();
							for(OGServerInfo oi: ois)
							{
								Object ogpkey = oi.getOGPartitionKey();
								list.add(ogpkey);
								KeyInfo ki = new KeyInfo(ogpkey, ri.getRegionName(), ROLE_PRIMARY, null, oi.getServerName());
								info.put(ogpkey, ki);
							}
						}
						break;
					case ROLE_SECONDARY:
						for(com.ibm.agent.region.RegionInfo ri: regions)
						{
							Collection<OGServerInfo> ois = ri.getSecondaryList();
							for(OGServerInfo oi: ois)
							{
								Object ogpkey = oi.getOGPartitionKey();
								list.add(ogpkey);
								KeyInfo ki = new KeyInfo(ogpkey, ri.getRegionName(), ROLE_SECONDARY, null, oi.getServerName());
								info.put(ogpkey, ki);
							}
						}
						break;
					case ROLE_REPLICA:
						for(com.ibm.agent.region.RegionInfo ri: regions)
						{
							Collection<OGServerInfo> ois = ri.getReplicaList();
							for(OGServerInfo oi: ois)
							{
								Object ogpkey = oi.getOGPartitionKey();
								list.add(ogpkey);
								KeyInfo ki = new KeyInfo(ogpkey, ri.getRegionName(), ROLE_REPLICA, null, oi.getServerName());
								info.put(ogpkey, ki);
							}
						}
						break;
					// Each region contributes its primaries, then its secondaries, then its
					// replicas, and each key is tagged with its actual role rather than ROLE_ANY.
					// Example: a region with one primary P and two replicas R1 and R2 yields the
					// list [P, R1, R2].
					case ROLE_ANY:
						for(com.ibm.agent.region.RegionInfo ri: regions)
						{
							Collection<OGServerInfo> ois = ri.getPrimaryList();
							for(OGServerInfo oi: ois)
							{
								Object ogpkey = oi.getOGPartitionKey();
								list.add(ogpkey);
								KeyInfo ki = new KeyInfo(ogpkey, ri.getRegionName(), ROLE_PRIMARY, null, oi.getServerName());
								info.put(ogpkey, ki);
							}
							ois = ri.getSecondaryList();
							for(OGServerInfo oi: ois)
							{
								Object ogpkey = oi.getOGPartitionKey();
								list.add(ogpkey);
								KeyInfo ki = new KeyInfo(ogpkey, ri.getRegionName(), ROLE_SECONDARY, null, oi.getServerName());
								info.put(ogpkey, ki);
							}
							ois = ri.getReplicaList();
							for(OGServerInfo oi: ois)
							{
								Object ogpkey = oi.getOGPartitionKey();
								list.add(ogpkey);
								KeyInfo ki = new KeyInfo(ogpkey, ri.getRegionName(), ROLE_REPLICA, null, oi.getServerName());
								info.put(ogpkey, ki);
							}
						}
						break;
					// Spares are not taken from regions. Every active server is checked and kept
					// when its role, extracted from the combined type-and-role value, is
					// ROLE_SPARE. The regions fetched above must still exist for this branch to be
					// reached.
					case ROLE_SPARE:
						Collection<OGServerInfo> ois = this.rm.getAllActiveServers();
						for(OGServerInfo oi: ois)
						{
							int serverTypeAndServerRole = oi.getServerTypeAndServerRole();
							if (RegionManager.toServerRole(serverTypeAndServerRole) == ROLE_SPARE)
							{
								Object ogpkey = oi.getOGPartitionKey();
								list.add(ogpkey);
								KeyInfo ki = new KeyInfo(ogpkey, null, ROLE_SPARE, null, oi.getServerName());
								info.put(ogpkey, ki);
							}
						}
						break;
					}
				}
				else // specific server type
				{
					// With a server type, the type-filtered region lists are used and the type is
					// recorded in each KeyInfo. This switch has no ROLE_SPARE case, so a spare
					// request with a type leaves the list empty and returns null.
					switch(role)
					{
					case ROLE_PRIMARY:
						for(com.ibm.agent.region.RegionInfo ri: regions)
						{
							Collection<OGServerInfo> ois = ri.getPrimaryList(serverTypeName);
							for(OGServerInfo oi: ois)
							{
								Object ogpkey = oi.getOGPartitionKey();
								list.add(ogpkey);
								KeyInfo ki = new KeyInfo(ogpkey, ri.getRegionName(), ROLE_PRIMARY, serverTypeName, oi.getServerName());
								info.put(ogpkey, ki);
							}
						}
						break;
					case ROLE_SECONDARY:
						for(com.ibm.agent.region.RegionInfo ri: regions)
						{
							Collection<OGServerInfo> ois = ri.getSecondaryList(serverTypeName);
							for(OGServerInfo oi: ois)
							{
								Object ogpkey = oi.getOGPartitionKey();
								list.add(ogpkey);
								KeyInfo ki = new KeyInfo(ogpkey, ri.getRegionName(), ROLE_SECONDARY, serverTypeName, oi.getServerName());
								info.put(ogpkey, ki);
							}
						}
						break;
					case ROLE_REPLICA:
						for(com.ibm.agent.region.RegionInfo ri: regions)
						{
							Collection<OGServerInfo> ois = ri.getReplicaList(serverTypeName);
							for(OGServerInfo oi: ois)
							{
								Object ogpkey = oi.getOGPartitionKey();
								list.add(ogpkey);
								KeyInfo ki = new KeyInfo(ogpkey, ri.getRegionName(), ROLE_REPLICA, serverTypeName, oi.getServerName());
								info.put(ogpkey, ki);
							}
						}
						break;
					case ROLE_ANY:
						for(com.ibm.agent.region.RegionInfo ri: regions)
						{
							Collection<OGServerInfo> ois = ri.getPrimaryList(serverTypeName);
							for(OGServerInfo oi: ois)
							{
								Object ogpkey = oi.getOGPartitionKey();
								list.add(ogpkey);
								KeyInfo ki = new KeyInfo(ogpkey, ri.getRegionName(), ROLE_PRIMARY, serverTypeName, oi.getServerName());
								info.put(ogpkey, ki);
							}
							ois = ri.getSecondaryList(serverTypeName);
							for(OGServerInfo oi: ois)
							{
								Object ogpkey = oi.getOGPartitionKey();
								list.add(ogpkey);
								KeyInfo ki = new KeyInfo(ogpkey, ri.getRegionName(), ROLE_SECONDARY, serverTypeName, oi.getServerName());
								info.put(ogpkey, ki);
							}
							ois = ri.getReplicaList(serverTypeName);
							for(OGServerInfo oi: ois)
							{
								Object ogpkey = oi.getOGPartitionKey();
								list.add(ogpkey);
								KeyInfo ki = new KeyInfo(ogpkey, ri.getRegionName(), ROLE_REPLICA, serverTypeName, oi.getServerName());
								info.put(ogpkey, ki);
							}
						}
						break;
					}
				}
				// When no server matches, the method returns null rather than throwing, so callers
				// must check for null.
				if (list.isEmpty())
				{
					return null;
				}
				// The key is built with a fresh version read. If it equals the read at the top of
				// the loop, the catalog version did not change between those two reads while the
				// keys were gathered.
				RoutingKeyImpl rk = new RoutingKeyImpl(rm.getVersion(), list, info);
				if (version == rk.getVersion())
				{
					return rk;
				}
				Thread.sleep(VERSION_CHECK_WAIT);
			}
		}
		catch(CETACatalogException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			// Unexpected failures are printed to standard error before being wrapped, so their
			// stack trace still appears somewhere.
			e.printStackTrace();
			throw new CETACatalogException(e.getMessage());
		}
		throw new CETACatalogException("failed to obtain a routing key");
	}

	/**
	 * Picks one server of the role from each region, namely the one RegionManager returns for the
	 * STATUS_ANY mask, and skips regions that have none. Only ROLE_PRIMARY, ROLE_SECONDARY and
	 * ROLE_REPLICA have cases; any other role leaves the list empty and yields null.
	 */
	private RoutingKeyImpl getGridRoutingKey(int role, String serverTypeName)
	throws CETACatalogException
	{
		try
		{
			for(int i = 0; i < VERSION_CHECK_RETRY; i++)
			{
				long version = rm.getVersion();
				Collection<com.ibm.agent.region.RegionInfo> regions = rm.getRegions();
				// Unlike getGridAllRoutingKey, this method always scans all regions; having none
				// defined is an error.
				if (regions == null || regions.size() < 1)
				{
					throw new CETACatalogException("no regions are defined");
				}
                ArrayList<Object> list = new ArrayList<Object>();
                // The info map is created inside the loop, so each retry starts from an empty map.
                HashMap<Object,KeyInfo> info = new HashMap<Object,KeyInfo>();
                if (serverTypeName == null)
                {
                	switch(role)
                	{
                	case ROLE_PRIMARY:
                		for(com.ibm.agent.region.RegionInfo ri: regions)
                		{
                			OGServerInfo oi = ri.getPrimaryOGServerInfo(STATUS_ANY);
                			// Regions without a server in this role and status mask are skipped.
                			// Example: with regions R1 (primary P1) and R2 (no primary),
                			// ROLE_PRIMARY yields only the key of P1, tagged with R1.
                			if (oi == null)
                			{
                				continue;
                			}
                			Object ogpkey = oi.getOGPartitionKey();
                			list.add(ogpkey);
                			KeyInfo ki = new KeyInfo(ogpkey, ri.getRegionName(), ROLE_PRIMARY, null, oi.getServerName());
                			info.put(ogpkey, ki);
                		}
                		break;
                	case ROLE_SECONDARY:
                		for(com.ibm.agent.region.RegionInfo ri: regions)
                		{
                			OGServerInfo oi = ri.getSecondaryOGServerInfo(STATUS_ANY);
                			if (oi == null)
                			{
                				continue;
                			}
                			Object ogpkey = oi.getOGPartitionKey();
                			list.add(ogpkey);
                			KeyInfo ki = new KeyInfo(ogpkey, ri.getRegionName(), ROLE_SECONDARY, null, oi.getServerName());
                			info.put(ogpkey, ki);
                		}
                		break;
                	case ROLE_REPLICA:
                		for(com.ibm.agent.region.RegionInfo ri: regions)
                		{
                			OGServerInfo oi = ri.getReplicaOGServerInfo(STATUS_ANY);
                			if (oi == null)
                			{
                				continue;
                			}
                			Object ogpkey = oi.getOGPartitionKey();
                			list.add(ogpkey);
                			KeyInfo ki = new KeyInfo(ogpkey, ri.getRegionName(), ROLE_REPLICA, null, oi.getServerName());
                			info.put(ogpkey, ki);
                		}
                		break;
                	}
                }
                else
                {
                	switch(role)
                	{
                	case ROLE_PRIMARY:
                		for(com.ibm.agent.region.RegionInfo ri: regions)
                		{
                			OGServerInfo oi = ri.getPrimaryOGServerInfo(serverTypeName, STATUS_ANY);
                			if (oi == null)
                			{
                				continue;
                			}
                			Object ogpkey = oi.getOGPartitionKey();
                			list.add(ogpkey);
                			KeyInfo ki = new KeyInfo(ogpkey, ri.getRegionName(), ROLE_PRIMARY, serverTypeName, oi.getServerName());
                			info.put(ogpkey, ki);
                		}
                		break;
                	case ROLE_SECONDARY:
                		for(com.ibm.agent.region.RegionInfo ri: regions)
                		{
                			OGServerInfo oi = ri.getSecondaryOGServerInfo(serverTypeName, STATUS_ANY);
                			if (oi == null)
                			{
                				continue;
                			}
                			Object ogpkey = oi.getOGPartitionKey();
                			list.add(ogpkey);
                			KeyInfo ki = new KeyInfo(ogpkey, ri.getRegionName(), ROLE_SECONDARY, serverTypeName, oi.getServerName());
                			info.put(ogpkey, ki);
                		}
                		break;
                	case ROLE_REPLICA:
                		for(com.ibm.agent.region.RegionInfo ri: regions)
                		{
                			OGServerInfo oi = ri.getReplicaOGServerInfo(serverTypeName, STATUS_ANY);
                			if (oi == null)
                			{
                				continue;
                			}
                			Object ogpkey = oi.getOGPartitionKey();
                			list.add(ogpkey);
                			KeyInfo ki = new KeyInfo(ogpkey, ri.getRegionName(), ROLE_REPLICA, serverTypeName, oi.getServerName());
                			info.put(ogpkey, ki);
                		}
                		break;
                	}
                }
                if (list.isEmpty())
                {
                	return null;
                }
                RoutingKeyImpl rk = new RoutingKeyImpl(rm.getVersion(), list, info);
                if (version == rk.getVersion())
                {
                	return rk;
                }
                Thread.sleep(VERSION_CHECK_WAIT);
			}
		}
		catch(CETACatalogException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new CETACatalogException(e.getMessage());
		}
		throw new CETACatalogException("failed to obtain a routing key");
	}

	/**
	 * Gathers all servers of one role in one named region. A missing region is an error and a null
	 * server collection returns null. An empty collection still produces a key with no partition
	 * keys, unlike the grid builders, which return null on an empty list.
	 */
	private RoutingKeyImpl getRegionAllRoutingKey(String regionName, int role, String serverTypeName)
	throws CETACatalogException
	{
		try
		{
			for(int i = 0; i < VERSION_CHECK_RETRY; i++)
			{
				long version = rm.getVersion();
				com.ibm.agent.region.RegionInfo regionInfo = rm.getRegion(regionName);
				if (regionInfo == null)
				{
					throw new CETACatalogException("region not found:" + regionName);
				}
				Collection<OGServerInfo> infos = null;
				if (serverTypeName == null)
				{
					switch(role)
					{
					case ROLE_PRIMARY:
						infos = regionInfo.getPrimaryList();
						break;
					case ROLE_SECONDARY:
						infos = regionInfo.getSecondaryList();
						break;
					case ROLE_REPLICA:
						infos = regionInfo.getReplicaList();
						break;
					}
				}
				else
				{
					switch(role)
					{
					case ROLE_PRIMARY:
						infos = regionInfo.getPrimaryList(serverTypeName);
						break;
					case ROLE_SECONDARY:
						infos = regionInfo.getSecondaryList(serverTypeName);
						break;
					case ROLE_REPLICA:
						infos = regionInfo.getReplicaList(serverTypeName);
						break;
					}
				}
				if (infos == null)
				{
					return null;
				}
				
				ArrayList<Object> list = new ArrayList<Object>(infos.size());
				HashMap<Object,KeyInfo> keyInfos = new HashMap<Object,KeyInfo>();
				for(OGServerInfo si: infos)
				{
					Object ogpkey = si.getOGPartitionKey();
					list.add(ogpkey);
					// Every KeyInfo takes the requested role and server type as passed, and the
					// region name as given by the caller.
					KeyInfo ki = new KeyInfo(ogpkey, regionName, role, serverTypeName, si.getServerName());
					keyInfos.put(ogpkey, ki);
				}
				RoutingKeyImpl rk = new RoutingKeyImpl(rm.getVersion(), list, keyInfos);
				if (version == rk.getVersion())
				{
					return rk;
				}
				Thread.sleep(VERSION_CHECK_WAIT);
			}
		}
		catch(CETACatalogException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			throw new CETACatalogException(e.getMessage());
		}
		throw new CETACatalogException("failed to obtain a routing key");
	}

	/**
	 * Asks RegionManager directly for one partition key of the role in the named region, limited
	 * by STATUS_ANY and optionally by server type, and wraps it with a single KeyInfo. A null key
	 * returns null, and so does any role other than the three region roles, since it leaves the
	 * key null.
	 */
	private RoutingKeyImpl getRegionRoutingKey(String regionName, int role, String serverTypeName)
	throws CETACatalogException
	{
		try
		{
			for(int i = 0; i < VERSION_CHECK_RETRY; i++)
			{
				long version = rm.getVersion();
				Object k = null;
				if (serverTypeName == null)
				{
					switch(role)
					{
					case ROLE_PRIMARY:
						k = this.rm.getPrimaryOGPartitionKey(regionName, STATUS_ANY);
						break;
					case ROLE_SECONDARY:
						k = this.rm.getSecondaryOGPartitionKey(regionName, STATUS_ANY);
						break;
					case ROLE_REPLICA:
						k = this.rm.getReplicaOGPartitionKey(regionName, STATUS_ANY);
						break;
					}
				}
				else
				{
					switch(role)
					{
					case ROLE_PRIMARY:
						k = this.rm.getPrimaryOGPartitionKey(regionName, serverTypeName, STATUS_ANY);
						break;
					case ROLE_SECONDARY:
						k = this.rm.getSecondaryOGPartitionKey(regionName, serverTypeName, STATUS_ANY);
						break;
					case ROLE_REPLICA:
						k = this.rm.getReplicaOGPartitionKey(regionName, serverTypeName, STATUS_ANY);
						break;
					}
				}
				if (k == null)
				{
					return null;
				}
				ArrayList<Object> keys = new ArrayList<Object>(1);
				keys.add(k);
				HashMap<Object,KeyInfo> keyInfos = new HashMap<Object,KeyInfo>();
				// The server name is null because only the partition key comes back from
				// RegionManager here, not the server it belongs to.
				KeyInfo ki = new KeyInfo(k, regionName, role, serverTypeName, null);
				keyInfos.put(k, ki);
				RoutingKeyImpl rk = new RoutingKeyImpl(rm.getVersion(), keys, keyInfos);
				if (version == rk.getVersion())
				{
					return rk;
				}
				Thread.sleep(VERSION_CHECK_WAIT);
			}
		}
		catch(CETACatalogException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			throw new CETACatalogException(e.getMessage());
		}
		throw new CETACatalogException("failed to obtain a routing key");
	}
	
	private RoutingKeyImpl getRegionRoutingKeyByRegionKey(String configFile, String dataSourceName, String regionKey, int role, String serverTypeName)
	throws CETACatalogException
	{
		// The region key is mapped to a region name once, outside any retry; only the routing key
		// step below retries on version changes.
		String regionName = getRegionNameOfRegionKey(configFile, dataSourceName, regionKey);
		return getRegionRoutingKey(regionName, role, serverTypeName);
	}

	/**
	 * Delegates the stability check to RegionManager; the catalog applies no rule of its own.
	 */
	public boolean isStable()
	throws CETACatalogException
	{
		try
		{
			return rm.isStable();
		}
		catch (Exception e)
		{
			throw new CETACatalogException(e.getMessage());
		}
	}

	/**
	 * Credentials come straight from RegionManager with no exception wrapping, because these calls
	 * throw no checked exceptions.
	 */
	public String getSolidDBUser()
	{
		return rm.getSolidDBUser();
	}

	public String getSolidDBPassword()
	{
		return rm.getSolidDBPassword();
	}

	/**
	 * Plain-text summary produced by RegionManager.showRegions0; summaryXML builds the structured
	 * form.
	 */
	public String summary()
	throws CETACatalogException
	{
		try
		{
			return rm.showRegions0();
		}
		catch (Exception e)
		{
			throw new CETACatalogException(e.getMessage());
		}
	}

	/**
	 * Renders the catalog as XML: a regionCatalog element with the version, one serverType element
	 * per entry in RegionManager's server type map, and a final one for the solidDB type. Each
	 * serverType holds a region element per region with primary, secondary and replica children,
	 * plus a spare child at type level. Each server element carries name, host, port and status
	 * name.
	 */
	public String summaryXML()
	throws CETACatalogException
	{
        StringWriter sw = new StringWriter();
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.newDocument();

            // The RegionManager is reset before anything is read, so calling this method has the
            // same side effect as reset().
            rm.reset();
            Collection<com.ibm.agent.region.RegionInfo> col = rm.getRegions();
            // When no regions are published, the error is logged and returned as a string rather
            // than thrown as an exception.
            if (col == null)
            {
                Log.error("CET00092E", COMPONENT, "summary");
                return "ERROR: no region is published";
            }
            // RegionCatalog
            Element regionCatalogElement = document.createElement("regionCatalog");
            document.appendChild(regionCatalogElement);
            // The version is read once, after the reset, with no retry loop like the routing key
            // builders use.
            regionCatalogElement.setAttribute("version", String.valueOf(rm.getVersion()));
            // ServerTypes
            if (rm.getServerTypeInfos() != null)
            {
                // Each server type in the map gets the same region list, filtered by that type.
                // Region elements appear even when they hold no server of the type, while role
                // elements appear only when non-empty.
                Collection<ServerTypeInfo> c = rm.getServerTypeInfos().values();
                for(ServerTypeInfo ti: c)
                {
                    String name = ti.getServerTypeName();
                    // ServerType
                    Element serverTypeElement = document.createElement("serverType");
                    regionCatalogElement.appendChild(serverTypeElement);
                    serverTypeElement.setAttribute("name", name);
                    // Region
                    for(com.ibm.agent.region.RegionInfo cinfo: col)
                    {
                        String regionName = cinfo.getRegionName();
                        cinfo.getStarted();
                        // Region
                        Element regionElement = document.createElement("region");
                        serverTypeElement.appendChild(regionElement);
                        regionElement.setAttribute("name", regionName);
                        // Primary
                        if (cinfo.getPrimaryList(name).size() > 0)
                        {
                            // Primary
                            Element primaryElement = document.createElement("primary");
                            regionElement.appendChild(primaryElement);
                            // Server
                            Collection<OGServerInfo> primarySet = cinfo.getPrimaryList(name);
                            for(OGServerInfo si: primarySet)
                            {
                                // Server
                                Element serverElement = document.createElement("server");
                                primaryElement.appendChild(serverElement);
                                serverElement.setAttribute("name", si.getServerName());
                                serverElement.setAttribute("host", si.getHostName());
                                serverElement.setAttribute("port", String.valueOf(si.getPort()));
                                serverElement.setAttribute("status", RegionManager.toStatusName(si.getStatus()));
                            }
                        }
                        // Secondary
                        if (cinfo.getSecondaryList(name).size() > 0)
                        {
                            // Secondary
                            Element secondaryElement = document.createElement("secondary");
                            regionElement.appendChild(secondaryElement);
                            // Server
                            Collection<OGServerInfo> secondarySet = cinfo.getSecondaryList(name);
                            for(OGServerInfo si: secondarySet)
                            {
                                // Server
                                Element serverElement = document.createElement("server");
                                secondaryElement.appendChild(serverElement);
                                serverElement.setAttribute("name", si.getServerName());
                                serverElement.setAttribute("host", si.getHostName());
                                serverElement.setAttribute("port", String.valueOf(si.getPort()));
                                serverElement.setAttribute("status", RegionManager.toStatusName(si.getStatus()));
                            }
                        }
                        // Replica
                        if (cinfo.getReplicaList(name).size() > 0)
                        {
                            // Replica
                            Element replicaElement = document.createElement("replica");
                            regionElement.appendChild(replicaElement);
                            // Server
                            Collection<OGServerInfo> replicaList = cinfo.getReplicaList(name);
                            for(OGServerInfo si: replicaList)
                            {
                                // Server
                                Element serverElement = document.createElement("server");
                                replicaElement.appendChild(serverElement);
                                serverElement.setAttribute("name", si.getServerName());
                                serverElement.setAttribute("host", si.getHostName());
                                serverElement.setAttribute("port", String.valueOf(si.getPort()));
                                serverElement.setAttribute("status", RegionManager.toStatusName(si.getStatus()));
                            }
                        }
                    }

                    // Spares
                    if (ti.getNumberOfSpareServers() > 0)
                    {
                        //Spare
                        Element spareElement = document.createElement("spare");
                        serverTypeElement.appendChild(spareElement);
                        // Server
                        Collection<OGServerInfo> spareList = ti.getSpareList();
                        for(OGServerInfo si: spareList)
                        {
                            // Server
                            Element serverElement = document.createElement("server");
                            spareElement.appendChild(serverElement);
                            serverElement.setAttribute("name", si.getServerName());
                            serverElement.setAttribute("host", si.getHostName());
                            serverElement.setAttribute("port", String.valueOf(si.getPort()));
                            serverElement.setAttribute("status", RegionManager.toStatusName(si.getStatus()));
                        }
                    }
                }
            }


            // ServerType (solidDB)
            ServerTypeInfo ti = rm.getSolidDBServerTypeInfo();
            String name = ti.getServerTypeName();
            // ServerType
            Element serverTypeElement = document.createElement("serverType");
            regionCatalogElement.appendChild(serverTypeElement);
            serverTypeElement.setAttribute("name", name);
            // Region
            for(com.ibm.agent.region.RegionInfo cinfo: col)
            {
                String regionName = cinfo.getRegionName();
                cinfo.getStarted();
                // Region
                Element regionElement = document.createElement("region");
                serverTypeElement.appendChild(regionElement);
                regionElement.setAttribute("name", regionName);
                // Primary
                if (cinfo.getPrimaryList().size() > 0)
                {
                    // Primary
                    Element primaryElement = document.createElement("primary");
                    regionElement.appendChild(primaryElement);
                    // Server
                    Collection<OGServerInfo> primarySet = cinfo.getPrimaryList();
                    for(OGServerInfo si: primarySet)
                    {
                        // Server
                        Element serverElement = document.createElement("server");
                        primaryElement.appendChild(serverElement);
                        serverElement.setAttribute("name", si.getServerName());
                        serverElement.setAttribute("host", si.getHostName());
                        serverElement.setAttribute("port", String.valueOf(si.getPort()));
                        serverElement.setAttribute("status", RegionManager.toStatusName(si.getStatus()));
                    }
                }
                // Secondary
                if (cinfo.getSecondaryList().size() > 0)
                {
                    // Secondary
                    Element secondaryElement = document.createElement("secondary");
                    regionElement.appendChild(secondaryElement);
                    // Server
                    Collection<OGServerInfo> secondarySet = cinfo.getSecondaryList();
                    for(OGServerInfo si: secondarySet)
                    {
                        // Server
                        Element serverElement = document.createElement("server");
                        secondaryElement.appendChild(serverElement);
                        serverElement.setAttribute("name", si.getServerName());
                        serverElement.setAttribute("host", si.getHostName());
                        serverElement.setAttribute("port", String.valueOf(si.getPort()));
                        serverElement.setAttribute("status", RegionManager.toStatusName(si.getStatus()));
                    }
                }
                // Replica
                if (cinfo.getReplicaList().size() > 0)
                {
                    // Replica
                    Element replicaElement = document.createElement("replica");
                    regionElement.appendChild(replicaElement);
                    // Server
                    Collection<OGServerInfo> replicaList = cinfo.getReplicaList();
                    for(OGServerInfo si: replicaList)
                    {
                        // Server
                        Element serverElement = document.createElement("server");
                        replicaElement.appendChild(serverElement);
                        serverElement.setAttribute("name", si.getServerName());
                        serverElement.setAttribute("host", si.getHostName());
                        serverElement.setAttribute("port", String.valueOf(si.getPort()));
                        serverElement.setAttribute("status", RegionManager.toStatusName(si.getStatus()));
                    }
                }
            }

            // Spares
            if (ti.getNumberOfSpareServers() > 0)
            {
                //Spare
                Element spareElement = document.createElement("spare");
                serverTypeElement.appendChild(spareElement);
                // Server
                Collection<OGServerInfo> spareList = ti.getSpareList();
                for(OGServerInfo si: spareList)
                {
                    // Server
                    Element serverElement = document.createElement("server");
                    spareElement.appendChild(serverElement);
                    serverElement.setAttribute("name", si.getServerName());
                    serverElement.setAttribute("host", si.getHostName());
                    serverElement.setAttribute("port", String.valueOf(si.getPort()));
                    serverElement.setAttribute("status", RegionManager.toStatusName(si.getStatus()));
                }
            }

            // Set the result
            TransformerFactory transFactory = TransformerFactory.newInstance();
            Transformer transformer = transFactory.newTransformer();
            transformer.transform(new DOMSource(document), new StreamResult(sw));
        }
        catch(Exception e)
        {
            throw new CETACatalogException(e.getMessage());
        }
        return sw.toString();
	}

	/**
	 * Delegates the display to RegionManager; this class adds nothing to its output.
	 */
	public void showRegions()
	throws CETACatalogException
	{
		try
		{
			rm.showRegions();
		}
		catch (Exception e)
		{
			throw new CETACatalogException(e.getMessage());
		}
	}
}
