/*
 * Keeps a local cache of the one shared region-manager entity stored under the key "regionmanager"
 * in the "serverinfo" map of the "ServerInfo" ObjectGrid, and offers reads and updates on it. Read
 * methods answer from the cached entity under lockObject. When nothing is cached yet, they call
 * reset, which fetches the entity without an update lock, and then answer from it. Update methods
 * connect, open a session with a transaction timeout, read the entity with getForUpdate, insert or
 * change it, write it back and commit, retrying up to OG_ACCESS_RETRY times and restoring the
 * previous cache after a failed attempt. Static helpers pack a server type (a multiple of 1000)
 * and a role bit into one int, unpack it, and turn roles and statuses into names.
 */
package com.ibm.agent.region;

import com.ibm.agent.config.Log;
import com.ibm.agent.objectcache.og.ServerInfoManager;
import com.ibm.agent.soliddb.ServerBoot;
import com.ibm.agent.soliddb.SolidDBResource;
import com.ibm.agent.soliddb.SolidDBTransactionCallback;
import com.ibm.agent.soliddb.XMLCETAConfig;
import com.ibm.websphere.objectgrid.ClientClusterContext;
import com.ibm.websphere.objectgrid.ObjectGrid;
import com.ibm.websphere.objectgrid.ObjectGridManager;
import com.ibm.websphere.objectgrid.ObjectGridManagerFactory;
import com.ibm.websphere.objectgrid.ObjectMap;
import com.ibm.websphere.objectgrid.PartitionManager;
import com.ibm.websphere.objectgrid.Session;
import com.ibm.websphere.objectgrid.UndefinedMapException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Class for managing region information on an ObjectGrid
 */
public class RegionManager implements Serializable {
	// system property for a fixed server port
	private static final String CETA_PORT = "ceta.port";

	private static final long serialVersionUID = -8727265078992310899L;
	
	/**
	 * Class name passed to every Log call as the component, so log lines from this class can be
	 * told apart.
	 */
	private static final String COMPONENT = RegionManager.class.getName();
    
	
    // 3 minutes
    public static final long	NOTIFYAGENT_WAIT = 3 * 60 * 1000;
    
	// server types
    // if solidDB
    public static final String SOLIDDB_SERVERTYPENAME = "<solidDB>";
    /**
     * Type part of a packed type-and-role value for solidDB. toServerType rounds down to a
     * multiple of 1000, so every packed value from 0 to 999 yields this type.
     */
    public static final int SOLIDDB_SERVERTYPE = 0;
    
	// partition server role
	public static final int ROLE_PRIMARY = 0x01;
	public static final int ROLE_SECONDARY = 0x02;
	public static final int ROLE_REPLICA = 0x04;
	public static final int ROLE_SPARE = 0x08;
	/**
	 * Roles are single bits. ROLE_ANY is 0x01|0x02|0x04 = 7, so it covers primary, secondary and
	 * replica but not ROLE_SPARE (0x08).
	 */
	public static final int ROLE_ANY = 0x07;
	
    // if other than solidDB 
    public static final int USERDEFINED_SERVERTYPE_BASE = 1000;
	
	// dummy region name for spare servers
	public final static String DUMMY_REGIONNAME_FOR_SPARE = "<spare>";
	
	// default region name
	public final static String DEFAULT_REGIONNAME = "<universe>";
	
	// default server group name
	public final static String DEFAULT_SERVERGROUPNAME = "<unspecified>";

	// objectgrid transaction timeout
	private static int OG_TRAN_TIMEOUT;
	
	// objectgrid retry
	private static int OG_ACCESS_RETRY;
	
	// objectgrid retry wait msec
	private static final long OG_ACCESS_WAIT = 1000;
	
	// property for transaction timeout - seconds
	static final String PROP_OG_TRAN_TIMEOUT = 
			"ceta.config.RM.OGTranTimeout";
	
	// property for retry
	static final String PROP_OG_ACCESS_RETRY =
			"ceta.config.RM.OGAccessRetry";
	
	// static initializer
	static {
		// Read once at class load, in seconds per the property name, default 5. If the value is
		// not an integer, only the stack trace is printed and the field keeps the int default of
		// 0, because no fallback is assigned here.
		try {
			String s = System.getProperty(PROP_OG_TRAN_TIMEOUT, "5");
			OG_TRAN_TIMEOUT = Integer.parseInt(s);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		// Read once at class load, default 100 attempts per operation. A value that is not an
		// integer falls back to the default of 100.
		try {
			String s = System.getProperty(PROP_OG_ACCESS_RETRY, "100");
			OG_ACCESS_RETRY = Integer.parseInt(s);
		}
		catch (Exception e) {
			OG_ACCESS_RETRY = 100;
			e.printStackTrace();
		}		
	}
	
	// manual start
	public final static boolean MANUALSTART = false;
	
	// region status
	public final static int STATUS_INITIALIZED = 0x0001;
	public final static int STATUS_STARTABLE = 0x0002;
	public final static int STATUS_STARTED = 0x0004;
	public final static int STATUS_CONNECTABLE = 0x0008;
	public final static int STATUS_OPEN = 0x0010;
	public final static int STATUS_SHUTTINGDOWN = 0x0020;
	/**
	 * STATUS_ANY is 0x01|0x02|0x04|0x08|0x10 = 0x1F, every status except SHUTTINGDOWN (0x20). The
	 * statuses are rising powers of two, which lets join compare a status numerically against
	 * STATUS_INITIALIZED.
	 */
	public final static int STATUS_ANY = 0x001F;

	// update retry
	public static final int UPDATE_RETRY = 10;
	
	/**
	 * Strips the type before naming the role. For example, 1002 gives role 1002 % 1000 = 2, which
	 * is "SECONDARY".
	 */
	public static String toServerRoleNameFromTypeAndRole(int serverTypeAndServerRole) {
		int serverRole = toServerRole(serverTypeAndServerRole);
		return toServerRoleName(serverRole);
	}
	
	/**
	 * Matches only a single role bit. A combined mask such as ROLE_ANY (7) falls to the default
	 * and yields "<undefined>".
	 */
	public static String toServerRoleName(int serverRole) {
		String serverRoleName = null;
		
		switch (serverRole) {
		case RegionManager.ROLE_PRIMARY:
			serverRoleName = "PRIMARY";
			break;

		case RegionManager.ROLE_SECONDARY:
			serverRoleName = "SECONDARY";
			break;
		case RegionManager.ROLE_REPLICA:
			serverRoleName = "REPLICA";
			break;
			
		case RegionManager.ROLE_SPARE:
			serverRoleName = "SPARE";
			break;
		default:
			serverRoleName = "<undefined>";
			break;
		}
		return serverRoleName;
	}
	
	/**
	 * Names only a single status value. A mask such as STATUS_ANY (0x1F) yields "<unknown>".
	 */
	public static String toStatusName(int status) {
		String statusName = null;
		
		switch (status) {
		case RegionManager.STATUS_INITIALIZED:
			statusName = "INITIALIZED";
			break;

		case RegionManager.STATUS_STARTABLE:
			statusName = "STARTABLE";
			break;

		case RegionManager.STATUS_STARTED:
			statusName = "STARTED";
			break;

		case RegionManager.STATUS_CONNECTABLE:
			statusName = "CONNECTABLE";
			break;
			
		case RegionManager.STATUS_OPEN:
			statusName = "OPEN";
			break;
			
		case RegionManager.STATUS_SHUTTINGDOWN:
			statusName = "SHUTTINGDOWN";
			break;
			
		default:
			statusName = "<unknown>";
			break;
		}
		return statusName;
	}

	public static String getServerName() {
		return ServerInfoManager.getServerName();
	}

	/**
	 * Plain addition, so it relies on serverType being a multiple of 1000 and serverRole being
	 * below 1000. For example, type 2000 plus ROLE_REPLICA (4) gives 2004, which toServerType and
	 * toServerRole split back into 2000 and 4.
	 */
	public static int toServerTypeAndServerRole(int serverType, int serverRole) {
		return serverType + serverRole;
	}

	/**
	 * Remainder by 1000 recovers the role. For example, 2004 % 1000 = 4, which is REPLICA.
	 */
	public static int toServerRole(int serverTypeAndServerRole) {
		return serverTypeAndServerRole % 1000;
	}
	
	/**
	 * Integer division truncates, then multiplies back. For example, 2004 / 1000 = 2, and 2 * 1000
	 * = 2000. Any value from 0 to 999 gives 0, which is SOLIDDB_SERVERTYPE.
	 */
	public static int toServerType(int serverTypeAndServerRole) {
		return (((int)(serverTypeAndServerRole / 1000)) * 1000);
	}
	
	/**
	 * Searches "P#0", "P#1", ... for a key mapped to the given partition.
	 */
	public static String getOGPartitionKey(
			PartitionManager pm, int ogPartitionID) {
		// The loop has no upper bound. It returns as soon as pm maps some "P#i" key to
		// ogPartitionID, probing "P#0", "P#1" and so on in order, so the first such key is the one
		// returned.
		for (int i = 0 ;; i ++) {
			String key = "P#" + i;
			
			if (pm.getPartition(key) == ogPartitionID) {
				return key;
			}
		}		
	}	
	
	// number of partitions
	private int numOfPartitions = 100;

	// catalog server hostaddress:port
	private String catalogServer = null;
	
	// objectgrid manager
	private ObjectGridManager objectGridManager = null;
	
	// objectgrid
	private ObjectGrid objectGrid = null;
	
	// eventbus objectgrid
	ObjectGrid eventBusObjectGrid = null;
	
	// client cluster context
	private ClientClusterContext clientClusterContext = null;
	
	// lock object
	private final Object lockObject = new Object();
	
	// reset lock object
	private final Object resetLockObject = new Object();
	
	// cached  manager
	private RegionManagerEntity cachedRegionManager = null;
	
	// last cached time
	private long lastCachedTime = 0;

	// initialized flag
	private boolean initialized = false;
	
	// port base value
	private int portBase = 3000;
	
	// ServerGroupInfos hashmap
	private HashMap<String, ServerGroupInfo> serverGroupInfos = null;
	
	// singleton instance
	private static RegionManager instance = null;

	//   singleton - local JVM cache
	public static synchronized	RegionManager getInstance() {
		// Created lazily under the class lock with a null catalog server. setCatalogServer must
		// give it a value before the first operation, because connect reads catalogServer when it
		// creates the grid connection.
		if (instance == null) {
			instance = new RegionManager(null);
		}
		return instance;
	}

	public void setNumOfPartitions(int nPartitions) {
		numOfPartitions = nPartitions;
	}

	int getNumOfPartitions() {
		return numOfPartitions;
	}
	
	public void setCatalogServer(String catalog) {
		catalogServer = catalog;
	}
	
	public String getCatalogServer() {
		return catalogServer;
	}
	
	/**
	 * Only stores the catalog address. No grid connection is made until an operation calls
	 * connect.
	 */
	public	RegionManager(String catalog) {
		catalogServer = catalog;
	}
	
	/**
	 * Keeps the caller's map itself. The group lookups below read it directly, and while it is
	 * null they all return null.
	 */
	public void setServerGroupInfos(HashMap<String, ServerGroupInfo> sgInfos) {
		serverGroupInfos = sgInfos;
	}
	
	/**
	 * Returns null both when no group infos were set and when sgName is not a key.
	 */
	public ServerGroupInfo getServerGroupInfo(String sgName) {
		if (serverGroupInfos == null) {
			return null;
		}
		
		return serverGroupInfos.get(sgName);
	}

	/**
	 * Returns null for an unknown group. getServerGroupNameOfServerName relies on every known
	 * group other than the default one returning a non-null set here.
	 */
	public HashSet<Pattern> getServerGroupPatterns(String sgName) {
		ServerGroupInfo sgInfo = getServerGroupInfo(sgName);
		
		return (sgInfo != null) ? sgInfo.getPatterns() : null;
	}
	
	/**
	 * Returns null for an unknown group, or a group without ports. getFreePort then falls back to
	 * allocating from portBase.
	 */
	public ArrayList<Integer> getServerGroupPorts(String sgName) {
		ServerGroupInfo sgInfo = getServerGroupInfo(sgName);
		
		return (sgInfo != null) ? sgInfo.getPorts() : null;
	}
	
	/**
	 * Cache-or-reset pattern used by most readers: answer from the cache under lockObject;
	 * otherwise reset loads the entity from the grid and the lookup is repeated. The result is
	 * null only when the grid holds no entity, in which case reset returns false and leaves the
	 * cache null.
	 */
	public Set<String> getServerTypeNames() throws Exception {
		synchronized (lockObject) {
			if (cachedRegionManager != null) {
				return cachedRegionManager.getServerTypeInfos().keySet();
			}
		}

		// After reset, the cache is read again outside lockObject. reset itself stores the fetched
		// entity under lockObject.
		reset();
		
		if (cachedRegionManager == null) {
			return null;
		}
		
		return cachedRegionManager.getServerTypeInfos().keySet();
	}
	
	/**
	 * Maps a server type name to the server group it refers to. The result is null for an unknown
	 * type or when no entity exists.
	 */
	public String getServerGroupNameOfServerTypeName(String serverTypeName)
			throws Exception {
		synchronized (lockObject) {
			if (cachedRegionManager != null) {
				ServerTypeInfo serverTypeInfo = 
						cachedRegionManager.getServerTypeInfo(serverTypeName);
				return (serverTypeInfo != null) ? 
						serverTypeInfo.getServerGroupRef() : null;
			}
		}

		reset();
		
		if (cachedRegionManager == null) {
			return null;
		}
		
		{
			ServerTypeInfo serverTypeInfo = 
					cachedRegionManager.getServerTypeInfo(serverTypeName);
			return (serverTypeInfo != null) ? 
					serverTypeInfo.getServerGroupRef() : null;
		}
	}
	
	/**
	 * Reverse of the method above: a linear scan returning the first type whose group reference
	 * equals sgName. sgName must not be null. If several types name the same group, HashMap
	 * iteration order decides which name comes back.
	 */
	public String getServerTypeNameOfServerGroupName(String sgName)
			throws Exception {
		synchronized (lockObject) {
			if (cachedRegionManager != null) {
				Iterator i = 
						cachedRegionManager.getServerTypeInfos().entrySet()
							.iterator();
				while (i.hasNext()) {
					@SuppressWarnings("unchecked")
					Map.Entry<String, ServerTypeInfo> ent = 
						(Map.Entry<String, ServerTypeInfo>)i.next();
					
					if (sgName.equals(ent.getValue().getServerGroupRef())) {
						return ent.getKey();
					}
				}
				return null;
			}
		}		
		
		reset();
		
		if (cachedRegionManager == null) {
			return null;
		}

		for (Map.Entry<String, ServerTypeInfo> ent : 
			cachedRegionManager.getServerTypeInfos().entrySet()) {
			if (sgName.equals(ent.getValue().getServerGroupRef())) {
				return ent.getKey();
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the first non-default group having a pattern that matches the whole server name,
	 * because matches() must cover every character. For example, pattern "node[0-9]+" accepts
	 * "node12" but not "node12a". Group iteration order is that of the HashMap, so overlapping
	 * patterns do not give a fixed winner.
	 */
	public String getServerGroupNameOfServerName(String serverName) {
		if (serverGroupInfos == null) {
			return null;
		}
			
		for (String sgName : serverGroupInfos.keySet())	{			
			// The default group is skipped because getFreePort falls back to it when no pattern
			// matches.
			if (sgName.equals(DEFAULT_SERVERGROUPNAME)) {
				continue;
			}
			
			HashSet<Pattern> patterns = getServerGroupPatterns(sgName);
			
			Iterator<Pattern> iter = patterns.iterator();
			
			while (iter.hasNext())	{
				Pattern pattern = iter.next();
				
				if (pattern.matcher(serverName).matches()) {
					return sgName;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Same cache-or-reset pattern, for the type info describing the solidDB servers. The
	 * no-argument role counters below read their counts from it.
	 */
	public ServerTypeInfo getSolidDBServerTypeInfo() throws Exception {
		synchronized (lockObject) {
			if (cachedRegionManager != null) {
				return cachedRegionManager.getSolidDBServerTypeInfo();
			}
		}
		
		reset();
		
		if (cachedRegionManager == null) {
			return null;
		}
		
		return cachedRegionManager.getSolidDBServerTypeInfo();
	}
	
	/**
	 * Returns the user only when ServerBoot reports a solidDB cluster and supplies a resource.
	 * Otherwise it returns null.
	 */
	public String getSolidDBUser() {
      if (ServerBoot.isSolidDBCluster()) {
        final SolidDBResource res = ServerBoot.getSolidDBResource();
        if (res != null) {
          return res.getUser();
        }
      }

      return null;
	}
	
	/**
	 * Same condition as getSolidDBUser: the password comes from the solidDB resource, or null.
	 */
	public String getSolidDBPassword() {
      if (ServerBoot.isSolidDBCluster()) {
        final SolidDBResource res = ServerBoot.getSolidDBResource();
        if (res != null) {
          return res.getPassword();
        }
      }

      return null;
	}

	/**
	 * Returns -1, rather than 0, when the grid holds no entity, so callers can tell "no data" from
	 * "no regions".
	 */
	public int getNumOfRegions() throws Exception {
		synchronized (lockObject) {
			if (cachedRegionManager != null) {
				return cachedRegionManager.getNumOfRegions();
			}
		}

		reset();
		
		if (cachedRegionManager == null) {
			return -1;
		}
		
		return cachedRegionManager.getNumOfRegions();
	}
	
	/**
	 * Counts for the solidDB server type only. The overload below takes a type name.
	 */
	public int getNumberOfPrimary() throws Exception {
		return getSolidDBServerTypeInfo().getNumberOfPrimary();
	}

	/**
	 * The name "<solidDB>" routes to the solidDB type info. Any other name is looked up among the
	 * user-defined types, and -1 means that name is unknown. The secondary, replica and spare
	 * counters below follow the same rule.
	 */
	public int getNumberOfPrimary(String serverTypeName)
			throws Exception {
		if (serverTypeName.equals(SOLIDDB_SERVERTYPENAME)) {
			return getNumberOfPrimary();
		}
		else {
			ServerTypeInfo ti = getServerTypeInfo(serverTypeName);
			
			if (ti == null) {
				return -1;
			}

			return ti.getNumberOfPrimary();
		}
	}
	
	public int getNumberOfSecondary() throws Exception {
		return getSolidDBServerTypeInfo().getNumberOfSecondary();
	}

	public int getNumberOfSecondary(String serverTypeName)
			throws Exception {
		if (serverTypeName.equals(SOLIDDB_SERVERTYPENAME)) {
			return getNumberOfSecondary();
		}
		else {
			ServerTypeInfo ti = getServerTypeInfo(serverTypeName);
			
			if (ti == null) {
				return -1;
			}

			return ti.getNumberOfSecondary();
		}
	}

	public int getNumberOfReplicas() throws Exception {
		return getSolidDBServerTypeInfo().getNumberOfReplicas();
	}

	public int getNumberOfReplicas(String serverTypeName)
			throws Exception {
		if (serverTypeName.equals(SOLIDDB_SERVERTYPENAME)) {
			return getNumberOfReplicas();
		}
		else {
			ServerTypeInfo ti = getServerTypeInfo(serverTypeName);
			
			if (ti == null) {
				return -1;
			}

			return ti.getNumberOfReplicas();
		}
	}
	
	public int getNumberOfSpares() throws Exception {
		return getSolidDBServerTypeInfo().getNumberOfSpares();
	}

	public int getNumberOfSpares(String serverTypeName)
			throws Exception {
		if (serverTypeName.equals(SOLIDDB_SERVERTYPENAME)) {
			return getNumberOfSpares();
		}
		else {
			ServerTypeInfo ti = getServerTypeInfo(serverTypeName);
			
			if (ti == null) {
				return -1;
			}

			return ti.getNumberOfSpares();
		}
	}
	
	/**
	 * Base used by getFreePort only when this server's group has no explicit port list. The
	 * default is 3000.
	 */
	public void setPortBase(int b) {
		portBase = b;
	}
	
	/**
	 * Looks up one server's entry in the cached entity. changeRegionPort0 edits the object
	 * returned here in place.
	 */
	public OGServerInfo getOGServerInfo(String serverName) 
			throws Exception {
		synchronized (lockObject) {
			if (cachedRegionManager != null) {
				return cachedRegionManager.getOGServerInfo(serverName);
			}
		}

		reset();
		
		if (cachedRegionManager == null) {
			return null;
		}
		
		return cachedRegionManager.getOGServerInfo(serverName);
	}
	
	/**
	 * Returns -1 when the grid holds no entity. join compares a status with STATUS_INITIALIZED, so
	 * real statuses are 1 or more.
	 */
	public int getStatus(String serverName) throws Exception {
		synchronized (lockObject) {
			if (cachedRegionManager != null) {
				return cachedRegionManager.getStatus(serverName);
			}
		}

		reset();
		
		if (cachedRegionManager == null) {
			return -1;
		}
		
		return cachedRegionManager.getStatus(serverName);
	}

	/**
	 * Creates the shared entity from the arguments only if the grid has none. If another server
	 * already inserted one, that entity is adopted as the cache and the arguments are ignored.
	 * Unlike join and updateStatus, attempts follow each other without a sleep.
	 */
	public void initialize(boolean regionsAutoStart, 
			LinkedHashMap<String, Boolean> regionNameAndAutoStarts,
			ServerTypeInfo solidDBServerTypeInfo,
			HashMap<String, ServerTypeInfo> serverTypeInfos) 
			throws Exception {
		// updated decides how a failed attempt ends its session: commit while nothing was written,
		// rollback once the entity had been inserted or adopted.
		boolean	updated = false;
		Exception lastException = null;
		
		// save the original objects
		RegionManagerEntity prevCM = cachedRegionManager;
		// Snapshot of the cache so that every failed or aborted attempt puts cachedRegionManager
		// and lastCachedTime back to their values before the call.
		long prevLastCachedTime = lastCachedTime;
		
		// Each attempt holds lockObject for its whole grid round trip, so local cache readers wait
		// until the attempt ends.
		for (int i = 0; i < OG_ACCESS_RETRY; i ++) {
			synchronized (lockObject) {
				// Only one initialize per instance succeeds; the flag is set once an attempt
				// commits.
				if (initialized) {
					return;
				}

				Session		session = null;
				try {
					// connect also synchronizes on lockObject. Java monitors are reentrant, so
					// calling it while holding the lock does not block.
					connect();
					
					session = objectGrid.getSession();
					// Seconds from the ceta.config.RM.OGTranTimeout property, read at class load.
					session.setTransactionTimeout(OG_TRAN_TIMEOUT);
					session.begin();
					
					// get map
					ObjectMap map = session.getMap("serverinfo");
					
					// getForUpdate reads the entry with an update lock held until the session
					// commits or rolls back. This makes concurrent initializers on other servers
					// take turns, so only the first one inserts.
					RegionManagerEntity cm = (RegionManagerEntity)map
							.getForUpdate("regionmanager");
					
					if (cm == null) {
						// create entity object and insert the data
						cm = new RegionManagerEntity(regionsAutoStart,
								regionNameAndAutoStarts, solidDBServerTypeInfo, 
								serverTypeInfos);
						
						// and then insert
						map.insert("regionmanager", cm);
					}
					// The cache is set before the commit. If the commit throws, the catch restores
					// prevCM.
					cachedRegionManager = cm;
					// Set before the commit, so a failing commit reaches the rollback branch of
					// the catch rather than the commit branch.
					updated = true;
					
					session.commit();
					initialized = true;
					break;
				}
				catch (UndefinedMapException e) {
					// A missing map ends the call at once, without retry and without throwing,
					// after restoring the cache. Callers see a normal return.
					session.commit();
					Log.error("CET00099E", 
							COMPONENT, "initialize", e);
					cachedRegionManager = prevCM;
					lastCachedTime = prevLastCachedTime;
					return;
				}
				catch (Exception e) {
					Log.warning("CET00040W",
							COMPONENT, "initialize", e, i);
					
					// Ending an attempt that wrote nothing with commit releases the session.
					// Rollback is used once updated was set, so a half-done change is not kept.
					if (updated == false && session != null) {
						try {
							session.commit();
						}
						catch (Exception ee) {
						}
					}
					else {
						try {
							session.rollback();
						}
						catch (Exception ee) {
						}
					}

					cachedRegionManager = prevCM;
					lastCachedTime = prevLastCachedTime;
					lastException = e;
				}			
			}
		}
		 
		// Every attempt failed, so the exception from the last attempt is rethrown.
		if (updated == false) {
			Log.error("CET00040E", COMPONENT, "initialize");
			throw lastException;
		}
		
		// update local JVM singleton
		if (cachedRegionManager != null) {
			// Outside lockObject, the adopted or created entity is told, through its updated hook,
			// about this manager.
			cachedRegionManager.updated(this);
		}
	}
	
	/**
	 * Same cache-or-reset pattern for one region's information. The result is null when the grid
	 * holds no entity.
	 */
	public RegionInfo getRegion(String regionName) throws Exception {
		synchronized (lockObject) {
			if (cachedRegionManager != null) {
				return cachedRegionManager.getRegion(regionName);
			}
		}

		reset();
		if (cachedRegionManager == null) {
			return null;
		}
		
		return cachedRegionManager.getRegion(regionName);
	}

	/**
	 * Applies the port configured for this server's type and the given region. A configured value
	 * of 0 or less means none, and the method returns 0 without touching the grid. Otherwise it
	 * stores the port in this server's entry of the shared entity, passes it to the solidDB
	 * callback, commits, and returns the port. For example, a packed value of 1002 gives type
	 * 1000, whose name comes from XMLCETAConfig.
	 */
	public int changeRegionPort(
			int ogPartitionID, String regionName, int serverTypeAndServerRole)
			throws Exception {
		// get server type id
		int serverTypeID = RegionManager.toServerType(serverTypeAndServerRole);
		
		// server type name to be determined based on the server type id
		String serverTypeName = null;
			
		// Only packed values below 1000 reach this branch. Any other type must be known to
		// XMLCETAConfig for its name to be found.
		if (serverTypeID == SOLIDDB_SERVERTYPE) {	// soliddb server type
			serverTypeName = "<solidDB>";
		}
		else {	// user defined
			ServerTypeInfo serverTypeInfo = 
					XMLCETAConfig.getInstance().getServerTypeInfo(serverTypeID);
			serverTypeName = serverTypeInfo.getServerTypeName();
		}
	
		// get the port for the specified server type and region
		int regionPort = 
				XMLCETAConfig.getInstance().getRegionPort(serverTypeName, 
				regionName);

		if (regionPort <= 0) {
			return 0;
		}
		
		// lastexception object
		Exception		lastException = null;
		
		// save the current value
		RegionManagerEntity prevCM = cachedRegionManager;
		long prevLastCachedTime = lastCachedTime;
		
		boolean	updated = false;
		for (int i = 0; i < OG_ACCESS_RETRY; i ++) {
			synchronized (lockObject) {
				Session	session = null;
				
				try {
					connect();
					session = objectGrid.getSession();
					session.setTransactionTimeout(OG_TRAN_TIMEOUT);
					session.begin();
					
					// get map
					ObjectMap map = session.getMap("serverinfo");
					
					RegionManagerEntity cm = (RegionManagerEntity)map
							.getForUpdate("regionmanager");
					
					// When no entity exists, the call logs an error, closes the session and
					// returns 0 instead of retrying.
					if (cm == null) { 
						Log.error(ogPartitionID, "CET00042E", 
								COMPONENT, "changeRegionPort");
						session.commit();
						return 0;
					}
					cachedRegionManager = cm;
					lastCachedTime = System.currentTimeMillis();
					
					// The entry for this JVM's server name is changed in place on the locked
					// entity, then written back by map.update below.
					OGServerInfo sinfo = cm.getOGServerInfo(getServerName());
					
					sinfo.setPort(regionPort);
					
					// notify port
					SolidDBTransactionCallback.changeSolidDBPort(regionPort);

					Log.info(ogPartitionID, "CET00134I", 
							COMPONENT, "changeRegionPort",
							new Object[] {regionPort});
					
					// update entry
					map.update("regionmanager", cm);

					// The commit comes before updated is set. Every failure in this method ends
					// its session with rollback.
					session.commit();
					updated = true;
					break;
				}
				catch (UndefinedMapException e) {
					session.commit();
					Log.error(ogPartitionID, "CET00099E", 
							COMPONENT, "changeRegionPort",
							new Object[] {e});
					cachedRegionManager = prevCM;
					lastCachedTime = prevLastCachedTime;
					return 0;
				}
				catch (Exception e) {
					Log.warning(ogPartitionID, "CET00041W", 
							COMPONENT, "changeRegionPort",
							new Object[] {e, i});
					
					if (session != null) {
						try {
							session.rollback();
						}
						catch (Exception ee) {
						}
					}	
					
					cachedRegionManager = prevCM;
					lastCachedTime = prevLastCachedTime;
					lastException = e;
				}			
			}
		}

		// Retries are exhausted: the last attempt's exception is rethrown. The port is returned
		// only after a committed write.
		if (updated == false) {
			Log.error(ogPartitionID, "CET00041E", COMPONENT, 
					"changeRegionPort");
			throw lastException;
		}
		
		// update local JVM singleton 
		if (cachedRegionManager != null) {
			cachedRegionManager.updated(this);
		}
		
		return regionPort;		
	}
	
	/**
	 * Same port lookup as changeRegionPort, but it opens no session. It edits the entry reached
	 * through getOGServerInfo, which reads cachedRegionManager. join calls it after setting the
	 * cache to its locked entity, so the change lands in the entity that join writes back.
	 */
	private int changeRegionPort0(
			int ogPartitionID, String regionName, int serverTypeAndServerRole)
			throws Exception {
		// get server type id
		int serverTypeID = RegionManager.toServerType(serverTypeAndServerRole);
		
		// server type name to be determined based on the server type id
		String serverTypeName = null;
			
		if (serverTypeID == SOLIDDB_SERVERTYPE) {	// soliddb server type
			serverTypeName = "<solidDB>";
		}
		else {	// user defined
			ServerTypeInfo serverTypeInfo = 
					XMLCETAConfig.getInstance().getServerTypeInfo(serverTypeID);
			serverTypeName = serverTypeInfo.getServerTypeName();
		}
	
		// get the port for the specified server type and region
		int regionPort = 
				XMLCETAConfig.getInstance().getRegionPort(serverTypeName, 
				regionName);

		// Returns the raw configured value, not 0. join applies it only when it is positive.
		if (regionPort <= 0) {
			return regionPort;
		}

		{
			OGServerInfo sinfo = getOGServerInfo(getServerName());
			
			sinfo.setPort(regionPort);
			
			// notify port
			SolidDBTransactionCallback.changeSolidDBPort(regionPort);

			Log.info(ogPartitionID, "CET00134I", 
					COMPONENT, "changeRegionPort0",
					new Object[] {regionPort});
		}

		return regionPort;		
	}
	
	/**
	 * Registers this server in the shared entity. It chooses a port: ceta.port if set, otherwise a
	 * free one from getFreePort; the solidDB callback may adjust it. The entity's join gives back
	 * an entry with a region and a packed type and role. A region-specific port is applied if one
	 * is configured, the status is raised to INITIALIZED if lower, and the entity is written back
	 * and committed. The result is null when no entity exists or the map is undefined.
	 */
	public ServerEntry join(int ogPartitionID, 
			Object ogPartitionKey) throws Exception {
		boolean	updated = false;
		Exception lastException = null;
		ServerEntry entry = null;
		
		// save the original objects
		RegionManagerEntity prevCM = cachedRegionManager;
		long prevLastCachedTime = lastCachedTime;
		
		// A failed attempt is followed by a sleep of OG_ACCESS_WAIT (1000 ms). Success and early
		// returns leave the loop first, so 100 failed attempts take at least about 100 s plus
		// their transaction timeouts.
		for (int i = 0; i < OG_ACCESS_RETRY; i ++) {
			synchronized (lockObject) {
				Session session = null;
									
				try {	
					connect();
					session = objectGrid.getSession();
					session.setTransactionTimeout(OG_TRAN_TIMEOUT);
					session.begin();
						
					// get map
					ObjectMap map = session.getMap("serverinfo");
					RegionManagerEntity cm = (RegionManagerEntity)
						map.getForUpdate("regionmanager");
					
					if (cm == null) { 
						Log.error(ogPartitionID, "CET00042E", 
								COMPONENT, "join");
						session.commit();
						return null;
					}
					// The cache must point at the locked entity before getFreePort and
					// changeRegionPort0 run, because both read cachedRegionManager rather than cm.
					cachedRegionManager = cm;
					lastCachedTime = System.currentTimeMillis();
						
					int port = -1;
					
					// Same property name as CETA_PORT. A non-numeric value throws inside the try
					// and counts as a failed attempt, like any grid error.
					if (System.getProperty("ceta.port") != null) {
						port = Integer.parseInt(System.getProperty("ceta.port"));
					}
					else {
						// get free port
						port = getFreePort(ogPartitionID);
					}
					
					// set the port in soliddb.xml
					port = SolidDBTransactionCallback.setSolidDBPort(port);
						
					// join region manager
					entry = cm.join(this, getServerName(), ogPartitionID, 
							ogPartitionKey, port);
						
					// get region
					String regionName = entry.getRegionName();
					
					// server type and role
					int serverTypeAndServerRole = 
							entry.getServerTypeAndServerRole();
					
					// get for region port
					int regionPort = changeRegionPort0(ogPartitionID, 
							regionName, serverTypeAndServerRole);
					
					if (regionPort > 0) {
						// replace port
						port = regionPort;
					}
					
					// Only a status numerically below STATUS_INITIALIZED (1) is raised. A server
					// already at, for example, STARTED (4) keeps its status, and only a log line
					// records it.
					if (cm.getStatus(getServerName()) < 
							RegionManager.STATUS_INITIALIZED) 
					{
						// UpdateStatus(INITIALIZED)
						cm.updateStatus(getServerName(), 
								RegionManager.STATUS_INITIALIZED);
					}
					else {
						Log.info(ogPartitionID, "CET00125I", 
								COMPONENT, "join", 
								new Object[] {
							RegionManager.toStatusName(
							cm.getStatus(getServerName()))});
					}
					
					// update entry
					map.update("regionmanager", cm);

					// Here updated is set only after the commit, so any exception before it sends
					// the catch to the commit branch.
					session.commit();
					updated = true;
					// getVersion in this log call reads the cache under lockObject, which this
					// thread already holds.
					Log.info(ogPartitionID, "CET00126I", COMPONENT, "join", 
							new Object[] {
							getServerName(), 
							entry.getRegionName(), 
							ogPartitionID, 
							ogPartitionKey, 
							getVersion()});
					break;
				}
				catch (UndefinedMapException e) {
					session.commit();
					Log.error(ogPartitionID, "CET00099E", 
							COMPONENT, "join",
							new Object[] {e});
					cachedRegionManager = prevCM;
					lastCachedTime = prevLastCachedTime;
					return null;
				}
				catch (Exception e) {
					Log.warning(ogPartitionID, "CET00041W", COMPONENT, "join",
							new Object[] {e, i});

					if (updated == false && session != null) {
						try {
							session.commit();
						}
						catch (Exception ee) {
						}
					}
					else {
						try {
							session.rollback();
						}
						catch (Exception ee) {
						}
					}		
					
					cachedRegionManager = prevCM;
					lastCachedTime = prevLastCachedTime;
					lastException = e;
				}			
			}
			
			// sleep
			Thread.sleep(OG_ACCESS_WAIT);
		}
		 
		// No attempt committed: the last attempt's exception is rethrown after the error is
		// logged.
		if (updated == false) {
			Log.error(ogPartitionID, "CET00041E", COMPONENT, "join");
			throw lastException;
		}
		
		// update local JVM singleton
		if (cachedRegionManager != null) {
			// The updated hook runs outside lockObject, after the commit, with the entity adopted
			// in the last attempt.
			cachedRegionManager.updated(this);
		}
		
		return entry;
	}

	/**
	 * This and the four methods below set this server's own status through updateStatus. No order
	 * between the statuses is checked here.
	 */
	public void startable() throws Exception {
		updateStatus(STATUS_STARTABLE);
	}
	
	public void started() throws Exception {
		updateStatus(STATUS_STARTED);
	}

	public void connectable() throws Exception {
		updateStatus(STATUS_CONNECTABLE);
	}

	public void open() throws Exception {
		updateStatus(STATUS_OPEN);
	}
	
	public void shuttingdown() throws Exception {
		updateStatus(STATUS_SHUTTINGDOWN);
	}
	
	/**
	 * The server name comes from ServerInfoManager, the same name join registered.
	 */
	public void updateStatus(int status) throws Exception {
		updateStatus(getServerName(), status);
	}
	
	/**
	 * Can set the status of any server, not only this one. It uses the same locked read, update,
	 * write-back and commit as join, with a 1000 ms sleep only after a failed attempt.
	 */
	public void updateStatus(String serverName, int status) 
			throws Exception {
		boolean	updated = false;
		Exception lastException = null;
		
		// save the original objects
		RegionManagerEntity prevCM = cachedRegionManager;
		long prevLastCachedTime = lastCachedTime;
		
		for (int i = 0; i < OG_ACCESS_RETRY; i ++) {
			synchronized (lockObject) {
				Session		session = null;
				
				try {				
					connect();
					session = objectGrid.getSession();
					session.setTransactionTimeout(OG_TRAN_TIMEOUT);
					session.begin();
					
					// get map
					ObjectMap map = session.getMap("serverinfo");
					
					RegionManagerEntity cm = (RegionManagerEntity)map
							.getForUpdate("regionmanager");
					
					// When no entity exists, the call logs, closes the session and returns without
					// throwing.
					if (cm == null) { 
						Log.error("CET00042E", COMPONENT, "updateStatus");
						session.commit();
						return;
					}
					cachedRegionManager = cm;
					lastCachedTime = System.currentTimeMillis();
					
					// update status of the server
					cm.updateStatus(serverName, status);
							
					// entry object to be cached				
					map.update("regionmanager", cm);
					
					session.commit();
					updated = true;
					Log.info("CET00128I", COMPONENT,
					 		"updateStatus", 
					 		new Object[] {
					 		serverName, 
							RegionManager.toStatusName(status),
					 		getVersion()});
					break;
				}
				catch (UndefinedMapException e) {
					session.commit();
					Log.error("CET00099E", COMPONENT,
							"updateStatus", e);
					cachedRegionManager = prevCM;
					lastCachedTime = prevLastCachedTime;
					return;
				}
				catch (Exception e) {
					// updated is set just after the commit, so an attempt that failed before
					// committing ends with commit. Rollback is used only for a failure after that
					// point.
					if (updated == false && session != null) {
						try {
							session.commit();
						}
						catch (Exception ee) {
						}
					}
					else {
						try {
							session.rollback();
						}
						catch (Exception ee) {
						}
					}
					Log.warning("CET00042W", COMPONENT,
							"updateStatus", e, i);
					cachedRegionManager = prevCM;
					lastCachedTime = prevLastCachedTime;
					lastException = e;
				}			
			}

			// sleep
			Thread.sleep(OG_ACCESS_WAIT);
		}
		 
		// All OG_ACCESS_RETRY attempts failed: the last exception is rethrown.
		if (updated == false) {
			Log.error("CET00045E", COMPONENT, "updateStatus");
			throw lastException;
		}
		
		// update local JVM singleton
		if (cachedRegionManager != null) {
			cachedRegionManager.updated(this);
		}
	}

	/**
	 * Same transaction pattern as updateStatus, but it sets the started flag of one region in the
	 * shared entity.
	 */
	public void updateStarted(String regionName, boolean started) throws Exception {
		boolean	updated = false;
		Exception lastException = null;
		
		// save the original objects
		RegionManagerEntity prevCM = cachedRegionManager;
		long prevLastCachedTime = lastCachedTime;
		
		for (int i = 0; i < OG_ACCESS_RETRY; i ++) {
			synchronized (lockObject) {
				Session		session = null;
				
				try {				
					connect();
					session = objectGrid.getSession();
					session.setTransactionTimeout(OG_TRAN_TIMEOUT);
					session.begin();
					
					// get map
					ObjectMap map = session.getMap("serverinfo");
					
					RegionManagerEntity cm = (RegionManagerEntity)map
							.getForUpdate("regionmanager");
					
					// When no entity exists, the call logs, commits and returns without throwing.
					if (cm == null) { 
						Log.error("CET00042E", COMPONENT, "updateStarted");
						session.commit();
						return;
					}
					cachedRegionManager = cm;
					lastCachedTime = System.currentTimeMillis();
					
					// update started flag of the region
					cm.updateStarted(regionName, started);
							
					// entry object to be cached				
					map.update("regionmanager", cm);
					
					session.commit();
					updated = true;
					Log.info("CET00129I", COMPONENT,
					 		"updateStarted", 
					 		new Object[] {
					 		regionName, started,
					 		getVersion()});
					break;
				}
				catch (UndefinedMapException e) {
					session.commit();
					Log.error("CET00099E", COMPONENT,
							"updateStarted", e);
					cachedRegionManager = prevCM;
					lastCachedTime = prevLastCachedTime;
					return;
				}
				catch (Exception e) {
					if (updated == false && session != null) {
						try {
							session.commit();
						}
						catch (Exception ee) {
						}
					}
					else {
						try {
							session.rollback();
						}
						catch (Exception ee) {
						}
					}
					cachedRegionManager = prevCM;
					lastCachedTime = prevLastCachedTime;
					Log.warning("CET00074W", COMPONENT,
							"updateStarted", e, i);
					lastException = e;
				}			
			}

			// sleep
			Thread.sleep(OG_ACCESS_WAIT);
		}
		 
		// All attempts failed: the last attempt's exception is rethrown after the error is logged.
		if (updated == false) {
			Log.error("CET00094E", COMPONENT, "updateStarted");
			throw lastException;
		}
		
		// update local JVM singleton
		if (cachedRegionManager != null) {
			cachedRegionManager.updated(this);
		}
	}


	/**
	 * reset cached
	 * getting the map entity without acquiring write locks.
	 * 
	 * @return
	 * @throws Exception
	 */
	public boolean reset() throws Exception {
		// Fetches the entity with a plain get, not getForUpdate, and synchronizes on
		// resetLockObject rather than lockObject, so a slow grid read does not hold up cache
		// readers. connect still takes lockObject briefly. The cache is replaced only at the end.
		// When no entity exists or the map is undefined, the method returns false and the cache
		// keeps its value.
		RegionManagerEntity cm = null;
		boolean	updated = false;
		Exception lastException = null;
		
		for (int i = 0; i < OG_ACCESS_RETRY; i ++) {
			synchronized (resetLockObject) {
				Session		session = null;
				
				try {				
					connect();
					session = objectGrid.getSession();
					session.setTransactionTimeout(OG_TRAN_TIMEOUT);
					session.begin();
					
					// get map
					ObjectMap map = session.getMap("serverinfo");
					
					// A read without an update lock, so reset does not wait for update methods
					// holding a lock on the same key.
					cm = (RegionManagerEntity)map.get("regionmanager");
					
					if (cm == null) { 
						Log.error("CET00042E", COMPONENT, "reset");
						session.commit();
						return false;
					}
							
					session.commit();
					updated = true;
					break;
				}
				catch (UndefinedMapException e) {
					e.printStackTrace();
					Log.error("CET00099E", COMPONENT,
							"reset", e);
					// A missing map returns false without retry. Cache readers then find the cache
					// still empty and answer with their null or -1 defaults.
					session.commit();
					return false;
				}
				catch (Exception e) {
					e.printStackTrace();
					if (updated == false && session != null) {
						try {
							session.commit();
						}
						catch (Exception ee) {
						}
					}
					else {
						try {
							session.rollback();
						}
						catch (Exception ee) {
						}
					}
					Log.warning("CET00043W", COMPONENT,
							"reset", e, i);
					// Failed attempts are retried after the sleep below.
					lastException = e;
				}					
			}

			// sleep
			Thread.sleep(OG_ACCESS_WAIT);
		}
		 
		// Every attempt failed: the last exception is rethrown, which propagates out of every
		// cache-or-reset reader that triggered this reset.
		if (updated == false) {
			Log.error("CET00043E", COMPONENT, "reset");
			throw lastException;
		}

		// Entity and timestamp are swapped together under lockObject, so a reader holding that
		// lock never sees one without the other.
		synchronized (lockObject) {
			cachedRegionManager = cm;
			lastCachedTime = System.currentTimeMillis();
		}
		
		return true;
	}
		
	/**
	 * Passes null as the server type name to the entity. The overload with a serverTypeName
	 * argument lets the caller choose a type.
	 */
	public Object getPrimaryOGPartitionKey(String regionName,
			int status) throws Exception {
		synchronized (lockObject) {
			if (cachedRegionManager != null) {
				return cachedRegionManager.getPrimaryOGPartitionKey(regionName, null, status);
			}
		}
	
		reset();
		
		if (cachedRegionManager == null) {
			return null;
		}
	
		return cachedRegionManager.getPrimaryOGPartitionKey(regionName, null, status);
	}
	
	public Object getSecondaryOGPartitionKey(String regionName, int status)
			throws Exception {
		synchronized (lockObject) {
			if (cachedRegionManager != null) {
				return cachedRegionManager.getSecondaryOGPartitionKey(regionName, null, status);
			}
		}
	
		reset();
		
		if (cachedRegionManager == null) {
			return null;
		}
	
		return cachedRegionManager.getSecondaryOGPartitionKey(regionName, null, status);
	}

	/**
	 * Unlike the primary and secondary variants, this calls the entity's two-argument method
	 * instead of passing a null type name.
	 */
	public Object getReplicaOGPartitionKey(String regionName, int status)
			throws Exception {
		synchronized (lockObject) {
			if (cachedRegionManager != null) {
				return cachedRegionManager.getReplicaOGPartitionKey(regionName, status);
			}
		}
	
		reset();
		
		if (cachedRegionManager == null) {
			return null;
		}
	
		return cachedRegionManager.getReplicaOGPartitionKey(regionName, status);
	}
	
	public Object getPrimaryOGPartitionKey(String regionName, String serverTypeName,
			int status) throws Exception {
		synchronized (lockObject) {
			if (cachedRegionManager != null) {
				return cachedRegionManager.getPrimaryOGPartitionKey(regionName, serverTypeName, status);
			}
		}
	
		reset();
		
		if (cachedRegionManager == null) {
			return null;
		}
	
		return cachedRegionManager.getPrimaryOGPartitionKey(regionName, serverTypeName, status);
	}

	public Object getSecondaryOGPartitionKey(String regionName, String serverTypeName,
			int status) throws Exception {
		synchronized (lockObject) {
			if (cachedRegionManager != null) {
				return cachedRegionManager.getSecondaryOGPartitionKey(regionName, serverTypeName, status);
			}
		}
	
		reset();
		
		if (cachedRegionManager == null) {
			return null;
		}
	
		return cachedRegionManager.getSecondaryOGPartitionKey(regionName, serverTypeName, status);
	}

	public Object getReplicaOGPartitionKey(String regionName, String serverTypeName, int status)
			throws Exception {
		synchronized (lockObject) {
			if (cachedRegionManager != null) {
				return cachedRegionManager.getReplicaOGPartitionKey(regionName, serverTypeName, status);
			}
		}
	
		reset();
		
		if (cachedRegionManager == null) {
			return null;
		}
	
		return cachedRegionManager.getReplicaOGPartitionKey(regionName, serverTypeName, status);
	}

	/**
	 * Same cache-or-reset pattern. It returns the entity's answer about the primary server info
	 * for a region and status.
	 */
	public OGServerInfo getPrimaryOGServerInfo(String regionName, int status)
			throws Exception {
		synchronized (lockObject) {
			if (cachedRegionManager != null) {
				return cachedRegionManager.getPrimaryOGServerInfo(regionName, status);
			}
		}
	
		reset();
		
		if (cachedRegionManager == null) {
			return null;
		}
	
		return cachedRegionManager.getPrimaryOGServerInfo(regionName, status);
	}
	
	public OGServerInfo getSecondaryOGServerInfo(String regionName, int status)
			throws Exception {
		synchronized (lockObject) {
			if (cachedRegionManager != null) {
				return cachedRegionManager.getSecondaryOGServerInfo(regionName, status);
			}
		}
	
		reset();
		
		if (cachedRegionManager == null) {
			return null;
		}
	
		return cachedRegionManager.getSecondaryOGServerInfo(regionName, status);
	}

	public OGServerInfo getReplicaOGServerInfo(String regionName, int status)
			throws Exception {
		synchronized (lockObject) {
			if (cachedRegionManager != null) {
				return cachedRegionManager.getReplicaOGServerInfo(regionName, status);
			}
		}
	
		reset();
		
		if (cachedRegionManager == null) {
			return null;
		}
	
		return cachedRegionManager.getReplicaOGServerInfo(regionName, status);
	}

	/**
	 * Passes STATUS_ANY (0x1F), the mask of every status except SHUTTINGDOWN.
	 */
	public String getPrimaryServerName(String regionName)
			throws  Exception {
		String serverName = getPrimaryServerName(regionName, RegionManager.STATUS_ANY);
	
		return serverName;
	}
	
	public String getPrimaryServerName(String regionName, int status)
			throws Exception {
		synchronized (lockObject) {
			if (cachedRegionManager != null) {
				return cachedRegionManager.getPrimaryServerName(regionName, status);
			}
		}
	
		reset();
		
		if (cachedRegionManager == null) {
			return null;
		}
		
		return cachedRegionManager.getPrimaryServerName(regionName, status);
	}
	
	/**
	 * Like getPrimaryServerName(String): uses STATUS_ANY for the status argument.
	 */
	public String getSecondaryServerName(String regionName)
			throws Exception {
		String serverName = getSecondaryServerName(regionName, RegionManager.STATUS_ANY);
	
		return serverName;
	}
	
	public String getSecondaryServerName(String regionName, int status)
			throws Exception {
		synchronized (lockObject) {
			if (cachedRegionManager != null) {
				String serverName = 
						cachedRegionManager.getSecondaryServerName(regionName, status);
				
				return serverName;
			}
		}
	
		reset();
		
		if (cachedRegionManager == null) {
			return null;
		}
	
		String serverName = cachedRegionManager.getSecondaryServerName(regionName, status);
		
		return serverName;
	}

	/**
	 * Answers true when the grid holds no entity.
	 */
	public boolean getRegionsAutoStart()
			throws Exception {
		synchronized (lockObject) {
			if (cachedRegionManager != null) {
				return cachedRegionManager.getRegionsAutoStart();
			}
		}
		
		reset();
		if (cachedRegionManager == null) {
			return true; // default
		}
		
		return cachedRegionManager.getRegionsAutoStart();
	}
	
	/**
	 * Same cache-or-reset pattern. The result is null when the grid holds no entity, which
	 * isStable and showRegions0 check for.
	 */
	public Collection<RegionInfo> getRegions()
			throws Exception {
		synchronized (lockObject) {
			if (cachedRegionManager != null) {
				return cachedRegionManager.getRegions();
			}
		}
		
		reset();
		if (cachedRegionManager == null) {
			return null;
		}
		
		return cachedRegionManager.getRegions();
	}
	
	public Set<String> getRegionNameSet() throws Exception {
		synchronized (lockObject) {
			if (cachedRegionManager != null) {
				return cachedRegionManager.getRegionNameSet();
			}
		}
		
		reset();
		if (cachedRegionManager == null) {
			return null;
		}
		
		return cachedRegionManager.getRegionNameSet();
	}
	
	public List<String> getRegionNameList() throws Exception {
		synchronized (lockObject) {
			if (cachedRegionManager != null) {
				return cachedRegionManager.getRegionNameList();
			}
		}
		
		reset();
		if (cachedRegionManager == null) {
			return null;
		}
		
		return cachedRegionManager.getRegionNameList();
	}
	
	public HashMap<String, ServerTypeInfo> getServerTypeInfos() 
			throws Exception {
		synchronized (lockObject) {
			if (cachedRegionManager != null) {
				return cachedRegionManager.getServerTypeInfos();
			}
		}
		
		reset();
		if (cachedRegionManager == null) {
			return null;
		}
		
		return cachedRegionManager.getServerTypeInfos();
	}
	
	public ServerTypeInfo getServerTypeInfo(String serverTypeName) 
			throws Exception {
		synchronized (lockObject) {
			if (cachedRegionManager != null) {
				return cachedRegionManager.getServerTypeInfo(serverTypeName);
			}
		}
		
		reset();
		if (cachedRegionManager == null) {
			return null;
		}
		
		return cachedRegionManager.getServerTypeInfo(serverTypeName);
	}
	
	public Collection<OGServerInfo> getAllActiveServers() 
			throws Exception {
		synchronized (lockObject) {
			if (cachedRegionManager != null) {
				return cachedRegionManager.getAllActiveServers();
			}
		}
			
		reset();
		if (cachedRegionManager == null) {
			return null;
		}
		
		return cachedRegionManager.getAllActiveServers();
	}
	
	/**
	 * Returns -1 when the grid holds no entity. join and the update methods log this value.
	 */
	public long getVersion() throws Exception {
		synchronized (lockObject) {
			if (cachedRegionManager != null) {
				long version = cachedRegionManager.getVersion();
				
				return version;
			}
		}	
		
		reset();
		if (cachedRegionManager == null) {
			return -1;
		}
		
		// get version
		long version = cachedRegionManager.getVersion();
		
		return version;
	}

	/**
	 * Reads the cache directly, without reset or lockObject, and returns -1 if nothing is cached.
	 * join calls it under lockObject right after caching the locked entity. The group comes from
	 * this server name's patterns, with the default group when none matches. If that group lists
	 * ports, the entity chooses from them; otherwise it allocates from portBase.
	 */
	public int getFreePort(int partitionID) 
			throws Exception {
		if (cachedRegionManager == null) {
			return -1;
	   }

		String sgName = 
				getServerGroupNameOfServerName(getServerName());
		if (sgName == null) {
			sgName = DEFAULT_SERVERGROUPNAME;
		}

	   ArrayList<Integer> ports = getServerGroupPorts(sgName);
		
	   if (ports != null) {
		   return cachedRegionManager.getFreePort(partitionID, ports,
					partitionID);
	   }
	   else {
		   return cachedRegionManager.getFreePort(this, 
					partitionID, portBase);
	   }
	}
	
	/**
	 * Packed values below 1000 carry type 0. For example, 2 (solidDB secondary) gives true and
	 * 1001 gives false.
	 */
	public static boolean isSolidDBServer(int serverTypeAndServerRole) {
        if (serverTypeAndServerRole < USERDEFINED_SERVERTYPE_BASE) {
			return true;
		}
		return false;
	}
	
	/**
	 * @return false if any region server is not OPEN or any spare is not STARTABLE
	 * @throws Exception
	 */
	public boolean isStable()
			throws Exception {
		// sync
		reset();
		
		// get Collection<RegionInfo> 
		Collection<RegionInfo> col = getRegions();
		
		// if no entry
		if (col == null) {
			// With no regions to check, the cluster counts as stable.
			Log.info("CET00131I", COMPONENT, "isStable");
			return true;
		}
		
		// The walk holds lockObject so that reset cannot swap the cached entity partway through.
		// The getters called inside re-enter the same lock. The region collection itself was read
		// before the lock.
		synchronized (lockObject) {
			// for user defined server types 
			if (getServerTypeInfos() != null) {
				// For each user-defined type, every server listed in any region as primary,
				// secondary or replica of that type must be OPEN, and every spare of that type
				// must be STARTABLE. The first mismatch returns false.
				for (ServerTypeInfo ti : getServerTypeInfos().values()) {
					String name = ti.getServerTypeName();
								
					for (RegionInfo cinfo : col) {
						// if any primary server is not in OPEN
						if (cinfo.getPrimaryList(name).size() > 0) {
							for (OGServerInfo si : cinfo.getPrimaryList(name)) {
								if (si.getStatus() != RegionManager.STATUS_OPEN) {
									return false;
								}
							}
						}
						
						// if any secondary server is not in OPEN
						if (cinfo.getSecondaryList(name).size() > 0) {
							for (OGServerInfo si : cinfo.getSecondaryList(name)) {
								if (si.getStatus() != RegionManager.STATUS_OPEN) {
									return false;
								}
							}
						}
										
						// if any replica server is not in OPEN
						if (cinfo.getReplicaList(name).size() > 0) {
							for (OGServerInfo si : cinfo.getReplicaList(name)) {
								if (si.getStatus() != RegionManager.STATUS_OPEN) {
									return false;
								}
							}
						}
					}
						
					// if any spare are not in startable
					if (ti.getNumberOfSpareServers() > 0) {
						for (OGServerInfo si : ti.getSpareList()) {
							if (si.getStatus() != 
									RegionManager.STATUS_STARTABLE) {
								return false;
							}
						}
					}
				}
			}
			
			// for soliddb server type 
			ServerTypeInfo ti = getSolidDBServerTypeInfo();
			
			// solidDB servers are checked in the same way through the region lists that take no
			// type name.
			for (RegionInfo cinfo : col) {
				// if any primary server is not in OPEN
				if (cinfo.getPrimaryList().size() > 0) {
					for (OGServerInfo si : cinfo.getPrimaryList()) {
						if (si.getStatus() != RegionManager.STATUS_OPEN) {
							return false;
						}
					}
				}
						
				// if any secondary server is not in OPEN
				if (cinfo.getSecondaryList().size() > 0) {
					for (OGServerInfo si : cinfo.getSecondaryList()) {
						if (si.getStatus() != RegionManager.STATUS_OPEN) {
							return false;
						}
					}
				}
										
				// if any replica server is not in OPEN
				if (cinfo.getReplicaList().size() > 0) {
					for (OGServerInfo si : cinfo.getReplicaList()) {
						if (si.getStatus() != RegionManager.STATUS_OPEN) {
							return false;
						}
					}
				}
			}
				
			// if any spare are not in startable
			if (ti.getNumberOfSpareServers() > 0) {
				for (OGServerInfo si : ti.getSpareList()) {
					if (si.getStatus() != RegionManager.STATUS_STARTABLE) {
						return false;
					}
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Builds nested text: "RegionManager version: N {", then one "ServerType[name] {" block per
	 * user-defined type and one for solidDB. Each type block holds one "Region[...] {" block per
	 * region with non-empty primary, secondary and replica groups, then the spares of that type.
	 */
	public String showRegions0() throws Exception {
		StringBuffer sb = new StringBuffer();
		
		// sync
		reset();
		
		// get Collection<RegionInfo> 
		Collection<RegionInfo> col = getRegions();
		
		// if no entry
		if (col == null) {
			// Without regions, the error is logged and an empty string is returned.
			Log.error("CET00092E", COMPONENT, "showRegions0");
			
			return sb.toString();
		}
		
		// Holds lockObject while formatting so that reset cannot replace the cached entity between
		// sections.
		synchronized (lockObject) {
			sb.append("RegionManager");
			sb.append(" version: " + getVersion() + " {\n");

			// for user defined server types 
			if (getServerTypeInfos() != null) {
				for (ServerTypeInfo ti : getServerTypeInfos().values()) {
                    String name = ti.getServerTypeName();

					sb.append("   ServerType[" + name + "] {\n");
					for (RegionInfo cinfo : col) {
						sb.append("       Region[" + cinfo.getRegionName());
						sb.append("] {\n");
						// for primary server
						if (cinfo.getPrimaryList(name).size() > 0) {
							sb.append("           primary: {\n");
							for (OGServerInfo si : cinfo.getPrimaryList(name)) {
								sb.append("                " + si + "\n");
							}
							sb.append("           }\n");
						}
					
						// for secondary server
						if (cinfo.getSecondaryList(name).size() > 0) {
							sb.append("           secondary: {\n");
							for (OGServerInfo si : cinfo.getSecondaryList(name)) {
								sb.append("                " + si + "\n");
							}
							sb.append("           }\n");
						}
								
						// for replica server
						if (cinfo.getReplicaList(name).size() > 0) {
							sb.append("           replica: {\n");
							for (OGServerInfo si : cinfo.getReplicaList(name)) {
								sb.append("                " + si + "\n");
							}
							sb.append("           }\n");
						}
						
						sb.append("       }\n");
					}
							
					// for spare server
					if (ti.getNumberOfSpareServers() > 0) {
						sb.append("       spare: {\n");
						for (OGServerInfo si : ti.getSpareList()) {
							sb.append("            " + si + "\n");
						}
						sb.append("       }\n");
					}
					sb.append("   }\n");
				}
			}
			
			// for soliddb server type 
			ServerTypeInfo ti = getSolidDBServerTypeInfo();
            
			{
				String name = ti.getServerTypeName();

				sb.append("   ServerType[" + name + "] {\n");
				for (RegionInfo cinfo : col) {
					sb.append("       Region[" + cinfo.getRegionName());
					sb.append("] {\n");
					// for primary server
					if (cinfo.getPrimaryList().size() > 0) {
						sb.append("           primary: {\n");
						for (OGServerInfo si : cinfo.getPrimaryList()) {
							sb.append("                " + si + "\n");
						}
						sb.append("           }\n");
					}
									
					// for secondary server
					if (cinfo.getSecondaryList().size() > 0) {
						sb.append("           secondary: {\n");
						for (OGServerInfo si : cinfo.getSecondaryList()) {
							sb.append("                " + si + "\n");
						}
						sb.append("           }\n");
					}
									
					// for replica server
					if (cinfo.getReplicaList().size() > 0) {
						sb.append("           replica: {\n");
						for (OGServerInfo si : cinfo.getReplicaList()) {
							sb.append("                " + si + "\n");
						}
						sb.append("           }\n");
					}
									
					sb.append("       }\n");
				}
						
				// for spare server
				if (ti.getNumberOfSpareServers() > 0) {
					sb.append("       spare: {\n");
					for (OGServerInfo si : ti.getSpareList()) {
						sb.append("            " + si + "\n");
					}
					sb.append("       }\n");
				}
				// Closes the solidDB type block and then the outer "RegionManager" brace.
				sb.append("   }\n}");
			}
		}
			
		return sb.toString();
	}
	
	/**
	 * Logs the whole text as one message, then flushes the log.
	 */
	public void showRegions() throws Exception {
		Log.info("CET00133I", COMPONENT, "showRegions", 
				new Object[] {showRegions0()});
		Log.flush();
	}
	
	/**
	 * The manager and client cluster context are created once, on the first successful call, from the catalog
	 * server set at that time. Later changes to catalogServer do not affect an established
	 * connection. The ObjectGrid handle is fetched again on every call.
	 */
	void connect() throws Exception {
		synchronized (lockObject) {
			if (objectGridManager == null) {
				objectGridManager = ObjectGridManagerFactory.getObjectGridManager();

				try {
					clientClusterContext = 
							objectGridManager.connect(catalogServer, null, null);
				}
				catch (Exception e) {
					// Clearing the manager on failure lets the next call retry the whole
					// connection, instead of reusing a manager without a context.
					objectGridManager = null;
					throw new Exception("failed to connecto to ObjectGrid:" 
							+ catalogServer, e);
				}
			}				
			
			// The "ServerInfo" grid handle is fetched from the shared client context on every
			// call, even after the first connection.
			objectGrid = objectGridManager.getObjectGrid(
					clientClusterContext, "ServerInfo");
		}
	}
	
	// event listener
	void connectToEventBus() throws Exception {
		// Shares objectGridManager and clientClusterContext with connect, so whichever runs first
		// creates them. Here the manager is stored only after connect succeeds, so a failure
		// leaves the field null as well.
		synchronized (lockObject) {
			if (objectGridManager == null) {
				ObjectGridManager ogm = ObjectGridManagerFactory.getObjectGridManager();
				clientClusterContext = ogm.connect(catalogServer, null, null);
				objectGridManager = ogm;
			}				
			
			// Opens the grid named by EVENTBUS through the same client context.
			eventBusObjectGrid = objectGridManager.getObjectGrid(
					clientClusterContext, EVENTBUS);
		}
	}

	private static final String SERVERINFO = "ServerInfo";
	private static final String SERVERINFO_MAP = "serverinfo";
	private static final String REGIONMANAGER = "regionmanager";
	private static final String EVENTBUS = "Ionian";
	/**
	 * The only constant of this group visible to the rest of the package. It names the map within
	 * the event-bus grid.
	 */
	static final String EVENTBUS_MAP = "agentserver";
	private static final long INVALIDATELIMIT = 1000;
}
