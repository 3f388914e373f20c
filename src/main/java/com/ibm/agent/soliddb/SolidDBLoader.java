/*
 * Moves record data from a master database to a replica database for the region of one shared
 * resource, using per-record-type load settings read from the XMLCETAConfig singleton. Each public
 * entry point builds loaders for a record type: either one loader, or one per region entry that
 * matches. It fills each loader with time parameters and passes it to the private load, inject and
 * clearLog helpers, and each helper opens its own pooled connection. After loading, the LoadInfo's
 * last update time moves forward, while its last load time moves only when rows were counted.
 * Connections handed out raw by getMasterDBConnection or getReplicaDBConnection are ended through
 * commit(Connection) or rollback(Connection), which find the manager that opened them.
 */
package com.ibm.agent.soliddb;

import com.ibm.agent.config.Log;
import com.ibm.agent.impl.ConnectionLock;
import com.ibm.agent.impl.JDBCConnectionManager;
import com.ibm.agent.impl.JDBCConnectionManagerImpl;
import com.ibm.agent.manager.DataSourcePool;
import com.ibm.agent.region.RegionManager;
import com.ibm.agent.soliddb.loader.LoadInfo;
import com.ibm.agent.soliddb.loader.Loader;
import com.ibm.agent.soliddb.loader.LoaderImpl;
import com.ibm.agent.soliddb.loader.PreLoaderImpl;
import com.ibm.agent.soliddb.loader.RegionLoadInfo;
import com.ibm.agent.soliddb.loader.ResultValueSet;
import com.ibm.agent.soliddb.loader.SystemParamValueSet;
import com.ibm.agent.soliddb.loader.extension.LoadedData;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

import javax.naming.NamingException;

public class SolidDBLoader {
	/**
	 * Component name given to every Log call as the source of the message.
	 */
	private static final String COMPONENT = SolidDBLoader.class.getName();

	/**
	 * Single shared instance, created by the first setSolidDBResource call; getSolidDBLoader
	 * returns null before that call.
	 */
	private static SolidDBLoader solidDBLoader = null;
	/**
	 * Guards creation so that two threads calling setSolidDBResource at the same time build only
	 * one instance.
	 */
	private static final Object lock = new Object();

	/**
	 * Rows per windowed load call during preload; see load(Loader, int) for how a window decides
	 * when to commit.
	 */
	private final static int DEFAULT_LOAD_WINDOW = 10000;

	/**
	 * Set only after preload has gone through every record type without throwing, so a failed
	 * preload starts again from the first type on its next call.
	 */
	private boolean preloaded = false;

	/**
	 * Supplies the partition ID, data source pool, connection lock, region name and server type
	 * that every connection and loader here uses.
	 */
	private final SolidDBResource resource;

	/**
	 * Maps each connection handed out by getMasterDBConnection or getReplicaDBConnection to the
	 * manager that opened it. commit(Connection) and rollback(Connection) remove the entry, and
	 * Hashtable keeps access synchronized.
	 */
	private final Hashtable<Connection, JDBCConnectionManager> connectionMap = new Hashtable<Connection, JDBCConnectionManager>();

	/**
	 * Used as the window only in preload; loadDB and syncDB load in one unwindowed call.
	 */
	private int loadWindow = DEFAULT_LOAD_WINDOW;

	/*-------------------------------------------------------------------------------------*/
	/** 
	 * Creates the shared loader for the given resource unless it already exists.
	 *@param resource
	 */
	public static void setSolidDBResource(SolidDBResource resource) {
		synchronized (lock) {
			// Only the first call creates the instance; later calls leave it unchanged, even when
			// they pass a different resource.
			if (solidDBLoader == null) {
				solidDBLoader = new SolidDBLoader(resource);
			}
		}
	}

	/*-------------------------------------------------------------------------------------*/
	/** 
	 *@return the shared loader, or null when no resource has been set.
	 */
	public static SolidDBLoader getSolidDBLoader() {

		return solidDBLoader;
	}

	/*-------------------------------------------------------------------------------------*/
	/** 
	 *@param resource
	 */
	private SolidDBLoader(SolidDBResource resource) {
		this.resource = resource;
	}

	/**
	 * Is called to see whether preloading the data from MASTER to 
	 * REPLICA database is done or not.
	 * 
	 * @return true when preloading is done.
	 */
	public boolean preloaded() {
		return preloaded;
	}

	/**
	 * Gets the LoadInfo objects for multiple record types. 
	 * 
	 * @return the LoadInfo objects.
	 */
	public Collection<LoadInfo> getLoadInfos() {
		// Every lookup goes to the configuration singleton, so this class caches no load settings.
		XMLCETAConfig def = XMLCETAConfig.getInstance();
		return def.getLoadInfos();
	}

	/**
	 * Gets the LoadInfo object for a record type. 
	 * 
	 * @return the LoadInfo object.
	 */
	public LoadInfo getLoadInfo(String recordType) {
		XMLCETAConfig def = XMLCETAConfig.getInstance();
		return def.getLoadInfo(recordType);
	}

	/**
	 * Preloads the data from the MASTER to the REPLICA database for every
	 * configured record type. Does nothing once preloading is done.
	 *
	 * @throws Exception when any of internal exceptions occurs.
	 */
	public void preload() throws Exception {
		// Second and later calls return at once; nothing in this class clears the flag.
		if (preloaded)
			return;

		XMLCETAConfig def = XMLCETAConfig.getInstance();
		Collection<LoadInfo> loadInfos = def.getLoadInfos();
		// A null collection means there are no record types to load, and the flag is still set.
		if (loadInfos != null) {
			for (LoadInfo info : loadInfos) {
				preload(def, info);
			}
		}
		preloaded = true;
	}

	/**
	 * Injects loaded data to the REPLICA database. 
	 * SQL and naming errors are logged and not rethrown.
	 * 
	 * @param data: the rows to insert, update and delete.
	 * @throws Exception when any of internal exceptions occurs.
	 */
	public void injectDB(LoadedData data) throws Exception {
		// Declared outside the try so the warning can name the record type if it was read before
		// the failure.
		String recordType = null;
		try {
			recordType = data.getRecordType();
			Collection<ResultValueSet> insert = data.getInsertData();
			Collection<ResultValueSet> update = data.getUpdateData();
			Collection<ResultValueSet> delete = data.getDeleteData();
			// Only SQL and naming errors are caught below; any other exception from the private
			// injectDB reaches the caller.
			injectDB(recordType, insert, update, delete);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.warning("CET00052W", COMPONENT, "injectDB", new Object[] { recordType, e.getMessage() });
		} catch (NamingException e) {
			e.printStackTrace();
			Log.warning("CET00052W", COMPONENT, "injectDB", new Object[] { recordType, e.getMessage() });
		}
	}

	/**
	 * Loads data from MASTER database.
	 * 
	 * @param recordType
	 * @return Collection of Loader, or null when the record type is unknown.
	 * @throws Exception when any of internal exceptions occurs.
	 */
	public Collection<Loader> loadDB(String recordType) throws Exception {
		XMLCETAConfig def = XMLCETAConfig.getInstance();
		LoadInfo loadInfo = def.getLoadInfo(recordType);
		// An unknown record type gives null rather than an empty collection.
		if (loadInfo == null)
			return null;
		return loadDB(loadInfo);
	}

	/**
	 * Loads data of a record type from the MASTER database and injects it
	 * into the REPLICA database.
	 * 
	 * @param recordType
	 * @throws Exception when any of internal exceptions occurs.
	 */
	public void syncDB(String recordType) throws Exception {
		XMLCETAConfig def = XMLCETAConfig.getInstance();
		LoadInfo loadInfo = def.getLoadInfo(recordType);
		// An unknown record type is ignored without logging.
		if (loadInfo == null)
			return;
		syncDB(loadInfo);
	}

	/**
	 * Commits every LoadInfo and clears its log.
	 */
	public void commit() {
		XMLCETAConfig def = XMLCETAConfig.getInstance();
		Collection<LoadInfo> loadInfos = def.getLoadInfos();
		for (LoadInfo info : loadInfos) {
			// Each LoadInfo is committed before its log is cleared. A clearLog failure is logged
			// for that type, and the loop goes on to the next one.
			info.commit();
			try {
				clearLog(info.getRecordType());
			} catch (Exception e) {
				e.printStackTrace();
				Log.warning("CET00068W", COMPONENT, "commit", info);
			}
		}
	}

	/**
	 * Opens a master connection through a new connection manager and records the pair in
	 * connectionMap; passing the connection to commit(Connection) or rollback(Connection) removes
	 * that entry.
	 */
	public Connection getMasterDBConnection() throws NamingException, SQLException {
		final int partitionID = this.resource.getPartitionID();
		final DataSourcePool dsPool = this.resource.getDataSourcePool();
		XMLCETAConfig def = XMLCETAConfig.getInstance();
		String dbName = def.getMasterDataSourceName();
		ConnectionLock connectionLock = this.resource.getConnectionLock();
		JDBCConnectionManager conn = new JDBCConnectionManagerImpl(dsPool, connectionLock);
		Connection con = conn.getConnection(partitionID, dbName);
		connectionMap.put(con, conn);
		return con;
	}

	public Connection getReplicaDBConnection() throws NamingException, SQLException {
		final int serverTypeAndServerRole = this.resource.getServerTypeAndServerRole();
		// When the type-and-role value fails the RegionManager check, no replica connection is
		// opened, null is returned and nothing is added to connectionMap.
		boolean isSolidDB = RegionManager.isSolidDBServer(serverTypeAndServerRole);
		if (!isSolidDB) {
			return null;
		}
		final int partitionID = this.resource.getPartitionID();
		final DataSourcePool dsPool = this.resource.getDataSourcePool();
		XMLCETAConfig def = XMLCETAConfig.getInstance();
		String dbName = def.getReplicaDataSourceName();
		ConnectionLock connectionLock = this.resource.getConnectionLock();
		JDBCConnectionManager conn = new JDBCConnectionManagerImpl(dsPool, connectionLock);
		Connection con = conn.getConnection(partitionID, dbName);
		connectionMap.put(con, conn);
		return con;
	}

	public void commit(Connection con) {
		// The entry is removed here, so the mapping made when the connection was handed out ends
		// with this call.
		JDBCConnectionManager conn = connectionMap.remove(con);
		conn.commit(true);
	}

	public void rollback(Connection con) {
		// Same lookup and removal as commit(Connection), but the manager rolls back instead.
		JDBCConnectionManager conn = connectionMap.remove(con);
		conn.rollback(true);
	}

	/*-------------------------------------------------------------------------------------*/
	/** 
	 *@param def
	 *@param loadInfo
	 *@throws Exception
	 */
	private void preload(XMLCETAConfig def, LoadInfo loadInfo) throws Exception {
		// Loaders are built for this resource's region; in the region branch, only entries whose
		// name matches it, ignoring case, are used.
		String regionName = resource.getRegionName();

		String type = loadInfo.getRecordType();
		// Without the preload-load-SQL flag, one loader covers the whole record type; with it, one
		// loader is made for each matching RegionLoadInfo.
		if (!loadInfo.hasPreloadLoadSQLParam()) {
			PreLoaderImpl loader = new PreLoaderImpl(regionName);
			loader.setRecordName(type);
			loader.setLoadDataSourceName(def.getMasterDataSourceName());
			loader.setInjectDataSourceName(def.getReplicaDataSourceName());
			loader.setLoadInfo(loadInfo);

			SystemParamValueSet systemParamValueSet = new SystemParamValueSet();
			// Timestamp(long) takes milliseconds since the epoch; LOGCLEARTIME wraps the log clear
			// margin value in the same way.
			systemParamValueSet.put("UPDATETIME", new Timestamp(loadInfo.getLastUpdateTime()));
			systemParamValueSet.put("LOADTIME", new Timestamp(loadInfo.getLastLoadTime()));
			systemParamValueSet.put("LOGCLEARTIME", new Timestamp(loadInfo.getLogClearMargin()));
			// Captured before loading, so the same instant is both the CURRENTTIME parameter and
			// the new last update time.
			long time = System.currentTimeMillis();
			systemParamValueSet.put("CURRENTTIME", new Timestamp(time));
			loader.setSystemParamValueSet(systemParamValueSet);

			int n = 0;
			// Each pass loads up to loadWindow rows and injects them, and the loop ends once a
			// load call returns 0. With 25000 rows and a window of 10000, calls return 10000,
			// 10000 and 5000, each batch is injected, and looping continues until a call returns
			// 0.
			while (load(loader, this.loadWindow) != 0) {
				n += inject(loader);
			}

			// The update time moves forward even when nothing was loaded; the load time moves only
			// if some rows were injected.
			loadInfo.setLastUpdateTime(time);
			if (n > 0) {
				loadInfo.setLastLoadTime(time);
			}
			Log.info("CET00247I", COMPONENT, "preload", Integer.valueOf(n), loadInfo.getRecordType());
		} else {
			// Region loading needs the RegionLoadInfo list; without one, this record type is
			// skipped and its times stay as they are.
			List<RegionLoadInfo> list = loadInfo.getRegionLoadInfos();
			if (list == null)
				return;

			int n = 0;
			// One instant is shared by every matching region, so all of them see the same
			// CURRENTTIME and the LoadInfo gets a single update time.
			long time = System.currentTimeMillis();
			for (RegionLoadInfo regionLoadInfo : list) {
				String regionName0 = regionLoadInfo.getRegionName();
				// Entries for other regions are skipped; the comparison ignores case.
				if (!regionName0.equalsIgnoreCase(regionName))
					continue;

				PreLoaderImpl loader = new PreLoaderImpl(regionName);
				loader.setRecordName(type);
				loader.setLoadDataSourceName(def.getMasterDataSourceName());
				loader.setInjectDataSourceName(def.getReplicaDataSourceName());
				loader.setRegionLoadInfo(regionLoadInfo);
				loader.setLoadInfo(loadInfo);

				SystemParamValueSet systemParamValueSet = new SystemParamValueSet();
				systemParamValueSet.put("UPDATETIME", new Timestamp(loadInfo.getLastUpdateTime()));
				systemParamValueSet.put("LOADTIME", new Timestamp(loadInfo.getLastLoadTime()));
				systemParamValueSet.put("LOGCLEARTIME", new Timestamp(loadInfo.getLogClearMargin()));
				systemParamValueSet.put("CURRENTTIME", new Timestamp(time));
				loader.setSystemParamValueSet(systemParamValueSet);

				while (load(loader, this.loadWindow) != 0) {
					n += inject(loader);
				}
				// n is summed over the regions, so each log line reports the running total so far
				// rather than the count for this region alone.
				Log.info("CET00247I", COMPONENT, "preload", Integer.valueOf(n), loadInfo.getRecordType());
			}
			// Set even when no region matched and nothing was loaded.
			loadInfo.setLastUpdateTime(time);
			if (n > 0) {
				loadInfo.setLastLoadTime(time);
			}
		}
	}

	/*-------------------------------------------------------------------------*/
	/** load
	 *@param  loader
	 *@return loadNum
	 *@throws Exception*/
	private int load(Loader loader) throws Exception {
		// A window of -1 means a single unwindowed load on a fresh connection, whose manager is
		// always committed afterward.
		return load(loader, -1);
	}

	/*-------------------------------------------------------------------------*/
	/** load
	 *@param  loader
	 *@param  window
	 *@return loadNum
	 *@throws Exception*/
	private int load(Loader loader, int window) throws Exception {

		final int partitionID = resource.getPartitionID();
		int loadNum = 0;
		final DataSourcePool dsPool = resource.getDataSourcePool();
		final ConnectionLock connectionLock = resource.getConnectionLock();

		JDBCConnectionManager conn = null;
		Connection con = null;

		try {
			// Any positive window takes the windowed path; zero or a negative value takes the
			// one-shot path.
			if (window > 0) {
				// windowed loads keep their connection on the loader between calls
				conn = loader.getJDBCConnectionManager();
				con = loader.getLoadConnection();
				if (con == null) {
					conn = new JDBCConnectionManagerImpl(dsPool, connectionLock);
					con = conn.getConnection(partitionID, loader.getLoadDataSourceName());
					loader.setLoadConnection(con);
					loader.setJDBCConnectionManager(conn);
				}
			} else {
				conn = new JDBCConnectionManagerImpl(dsPool, connectionLock);
				con = conn.getConnection(partitionID, loader.getLoadDataSourceName());
			}
			// The loader returns how many rows it read in this call.
			loadNum = loader.load(con, window);
			// A windowed load commits only when a call returns fewer rows than the window, which
			// marks the last chunk. With a window of 10000 and 20000 rows, the first two calls
			// return 10000 and commit nothing; a third call returning 0 is below 10000 and
			// commits.
			if ((window <= 0) || (loadNum < window)) {
				conn.commit(true);
			}
			if (Log.debugEnabled()) {
				Log.debug(partitionID, "CET00155D", COMPONENT, "load", new Object[] { loader.getRecordName(), Integer.valueOf(loadNum) });
			}
		} catch (NamingException ne) {
			Log.error(partitionID, "CET00059E", COMPONENT, "load", new Object[] { loader.getRecordName(), loader.getRegionName(), loader.getLoadDataSourceName() });
			ne.printStackTrace();
			// commit(true) is called on the manager before the exception is rethrown, the same as
			// on success.
			if (conn != null) {
				conn.commit(true);
			}
			throw ne;
		} catch (SQLException se) {
			Log.error(partitionID, "CET00059E", COMPONENT, "load", new Object[] { loader.getRecordName(), loader.getRegionName(), loader.getLoadDataSourceName() });
			se.printStackTrace();
			if (conn != null) {
				conn.commit(true);
			}
			throw se;
		}

		return loadNum;
	}

	/*-------------------------------------------------------------------------*/	/** injectDB
	 *@param  recordType
	 *@param  insert
	 *@param  update
	 *@param  delete
	 *@throws Exception*/
	private int injectDB(String recordType, Collection<ResultValueSet> insert, Collection<ResultValueSet> update, Collection<ResultValueSet> delete) throws Exception {
		// Unlike the other builders, this one sets no CURRENTTIME parameter and never updates the
		// LoadInfo times; it only pushes the given rows.
		String regionName = resource.getRegionName();

		XMLCETAConfig def = XMLCETAConfig.getInstance();
		LoadInfo loadInfo = def.getLoadInfo(recordType);

		LoaderImpl loader = new LoaderImpl(regionName);
		loader.setRecordName(recordType);
		loader.setLoadDataSourceName(def.getMasterDataSourceName());
		loader.setInjectDataSourceName(def.getReplicaDataSourceName());
		loader.setLoadInfo(loadInfo);

		SystemParamValueSet systemParamValueSet = new SystemParamValueSet();
		systemParamValueSet.put("UPDATETIME", new Timestamp(loadInfo.getLastUpdateTime()));
		systemParamValueSet.put("LOADTIME", new Timestamp(loadInfo.getLastLoadTime()));
		systemParamValueSet.put("LOGCLEARTIME", new Timestamp(loadInfo.getLogClearMargin()));
		loader.setSystemParamValueSet(systemParamValueSet);

		loader.setInsertData(insert);
		loader.setUpdateData(update);
		loader.setDeleteData(delete);

		// The count comes from the inject helper; the public injectDB discards it.
		int n = inject(loader);
		return n;
	}

	/*-------------------------------------------------------------------------*/
	/** inject
	 *@param  loader
	 *@throws Exception*/
	private int inject(Loader loader) throws Exception {

		final int partitionID = resource.getPartitionID();
		int injectNum = 0;
		final DataSourcePool dsPool = resource.getDataSourcePool();
		final ConnectionLock connectionLock = resource.getConnectionLock();

		JDBCConnectionManager conn = null;
		Connection con = null;

		try {
			// Each inject opens its own connection on the inject data source, separate from any
			// load connection the loader may hold.
			conn = new JDBCConnectionManagerImpl(dsPool, connectionLock);
			con = conn.getConnection(partitionID, loader.getInjectDataSourceName());
			// The loader writes the rows it holds to the replica connection and returns how many
			// it injected.
			int n = loader.inject(con);
			conn.commit(true);
			injectNum = n;
		} catch (NamingException ne) {
			Log.error(partitionID, "CET00058E", COMPONENT, "inject", new Object[] { loader.getRecordName(), loader.getRegionName(), loader.getInjectDataSourceName() });
			ne.printStackTrace();
			throw ne;
		} catch (SQLException se) {
			Log.error(partitionID, "CET00058E", COMPONENT, "inject", new Object[] { loader.getRecordName(), loader.getRegionName(), loader.getInjectDataSourceName() });
			se.printStackTrace();
			throw se;
		} finally {
			// The finally block calls commit(true) on every path that obtained a manager,
			// including after a failure.
			if (conn != null) {
				conn.commit(true);
			}
		}
		return injectNum;
	}

	/*-------------------------------------------------------------------------*/
	/** clearLog
	 *@param  recordType
	 *@throws Exception*/
	private void clearLog(String recordType) throws Exception {
		// Builds loaders the same way loadDB does, minus CURRENTTIME, and clears the log for each
		// one.
		String regionName = resource.getRegionName();

		XMLCETAConfig def = XMLCETAConfig.getInstance();
		LoadInfo loadInfo = def.getLoadInfo(recordType);
		if (loadInfo == null)
			return;

		// Same split as the other methods: one loader for the record type, or one for each
		// RegionLoadInfo matching this region, ignoring case.
		if (!loadInfo.hasPreloadLoadSQLParam()) {
			LoaderImpl loader = new LoaderImpl(regionName);
			loader.setRecordName(recordType);
			loader.setLoadDataSourceName(def.getMasterDataSourceName());
			loader.setInjectDataSourceName(def.getReplicaDataSourceName());
			loader.setLoadInfo(loadInfo);

			SystemParamValueSet systemParamValueSet = new SystemParamValueSet();
			systemParamValueSet.put("UPDATETIME", new Timestamp(loadInfo.getLastUpdateTime()));
			systemParamValueSet.put("LOADTIME", new Timestamp(loadInfo.getLastLoadTime()));
			systemParamValueSet.put("LOGCLEARTIME", new Timestamp(loadInfo.getLogClearMargin()));
			loader.setSystemParamValueSet(systemParamValueSet);

			clearLog(loader);
		} else {
			List<RegionLoadInfo> list = loadInfo.getRegionLoadInfos();
			if (list == null)
				return;

			for (RegionLoadInfo regionLoadInfo : list) {
				String regionName0 = regionLoadInfo.getRegionName();
				if (!regionName0.equalsIgnoreCase(regionName))
					continue;

				LoaderImpl loader = new LoaderImpl(regionName);
				loader.setRecordName(recordType);
				loader.setLoadDataSourceName(def.getMasterDataSourceName());
				loader.setInjectDataSourceName(def.getReplicaDataSourceName());
				loader.setLoadInfo(loadInfo);
				loader.setRegionLoadInfo(regionLoadInfo);

				SystemParamValueSet systemParamValueSet = new SystemParamValueSet();
				systemParamValueSet.put("UPDATETIME", new Timestamp(loadInfo.getLastUpdateTime()));
				systemParamValueSet.put("LOADTIME", new Timestamp(loadInfo.getLastLoadTime()));
				systemParamValueSet.put("LOGCLEARTIME", new Timestamp(loadInfo.getLogClearMargin()));
				loader.setSystemParamValueSet(systemParamValueSet);

				clearLog(loader);
			}
		}
	}

	/*-------------------------------------------------------------------------*/
	/** clearLog
	 *@param  loader
	 *@throws Exception*/
	private void clearLog(Loader loader) throws Exception {
		final int partitionID = resource.getPartitionID();
		final DataSourcePool dsPool = resource.getDataSourcePool();
		final ConnectionLock connectionLock = resource.getConnectionLock();
		JDBCConnectionManager conn = null;
		Connection con = null;

		try {
			conn = new JDBCConnectionManagerImpl(dsPool, connectionLock);
			// Log clearing runs against the load data source, which is set to the master name by
			// the method above.
			con = conn.getConnection(partitionID, loader.getLoadDataSourceName());
			loader.clearLog(con);
		} catch (Exception ne) {
			Log.error(partitionID, "CET00057E", COMPONENT, "clearLog", new Object[] { loader.getRecordName(), loader.getRegionName(), loader.getLoadDataSourceName() });
			ne.printStackTrace();
			throw ne;
		} finally {
			if (conn != null) {
				conn.commit(true);
			}
		}
	}

	/*-------------------------------------------------------------------------*/
	/** loadDB
	 *@param  loadInfo
	 *@return  loaders
	 *@throws Exception*/
	private Collection<Loader> loadDB(LoadInfo loadInfo) throws Exception {
		String regionName = resource.getRegionName();

		XMLCETAConfig def = XMLCETAConfig.getInstance();
		String type = loadInfo.getRecordType();
		LoaderImpl loader = null;
		ArrayList<Loader> loaders = new ArrayList<Loader>();

		if (!loadInfo.hasPreloadLoadSQLParam()) {
			loader = new LoaderImpl(regionName);
			loader.setRecordName(type);
			loader.setLoadDataSourceName(def.getMasterDataSourceName());
			loader.setInjectDataSourceName(def.getReplicaDataSourceName());
			loader.setLoadInfo(loadInfo);

			SystemParamValueSet systemParamValueSet = new SystemParamValueSet();
			systemParamValueSet.put("UPDATETIME", new Timestamp(loadInfo.getLastUpdateTime()));
			systemParamValueSet.put("LOADTIME", new Timestamp(loadInfo.getLastLoadTime()));
			systemParamValueSet.put("LOGCLEARTIME", new Timestamp(loadInfo.getLogClearMargin()));
			long time = System.currentTimeMillis();
			systemParamValueSet.put("CURRENTTIME", new Timestamp(time));
			loader.setSystemParamValueSet(systemParamValueSet);

			// A single unwindowed load; the loader is returned to the caller rather than injected
			// here.
			int n = load(loader);

			loadInfo.setLastUpdateTime(time);
			// Here n is the number of rows read from the master, not the number injected.
			if (n > 0) {
				loadInfo.setLastLoadTime(time);
			}

			loaders.add(loader);
			return loaders;
		} else {
			List<RegionLoadInfo> list = loadInfo.getRegionLoadInfos();
			if (list == null)
				return null;

			int n = 0;
			long time = System.currentTimeMillis();
			for (RegionLoadInfo regionLoadInfo : list) {
				String regionName0 = regionLoadInfo.getRegionName();
				if (!regionName0.equalsIgnoreCase(regionName))
					continue;

				loader = new LoaderImpl(regionName);
				loader.setRecordName(type);
				loader.setLoadDataSourceName(def.getMasterDataSourceName());
				loader.setInjectDataSourceName(def.getReplicaDataSourceName());
				loader.setRegionLoadInfo(regionLoadInfo);
				loader.setLoadInfo(loadInfo);

				SystemParamValueSet systemParamValueSet = new SystemParamValueSet();
				systemParamValueSet.put("UPDATETIME", new Timestamp(loadInfo.getLastUpdateTime()));
				systemParamValueSet.put("LOADTIME", new Timestamp(loadInfo.getLastLoadTime()));
				systemParamValueSet.put("LOGCLEARTIME", new Timestamp(loadInfo.getLogClearMargin()));
				systemParamValueSet.put("CURRENTTIME", new Timestamp(time));
				loader.setSystemParamValueSet(systemParamValueSet);

				// Counts are summed over regions, so one positive count is enough to move the last
				// load time.
				n += load(loader);

				loaders.add(loader);
			}
			loadInfo.setLastUpdateTime(time);
			if (n > 0) {
				loadInfo.setLastLoadTime(time);
			}
			return loaders;
		}
	}

	/*-------------------------------------------------------------------------*/
	/** syncDB
	 *@param  loadInfo
	 *@throws Exception*/
	private void syncDB(LoadInfo loadInfo) throws Exception {
		String regionName = resource.getRegionName();

		XMLCETAConfig def = XMLCETAConfig.getInstance();
		String type = loadInfo.getRecordType();

		if (!loadInfo.hasPreloadLoadSQLParam()) {
			LoaderImpl loader = new LoaderImpl(regionName);
			loader.setRecordName(type);
			loader.setLoadDataSourceName(def.getMasterDataSourceName());
			loader.setInjectDataSourceName(def.getReplicaDataSourceName());
			loader.setLoadInfo(loadInfo);

			SystemParamValueSet systemParamValueSet = new SystemParamValueSet();
			systemParamValueSet.put("UPDATETIME", new Timestamp(loadInfo.getLastUpdateTime()));
			systemParamValueSet.put("LOADTIME", new Timestamp(loadInfo.getLastLoadTime()));
			systemParamValueSet.put("LOGCLEARTIME", new Timestamp(loadInfo.getLogClearMargin()));
			long time = System.currentTimeMillis();
			systemParamValueSet.put("CURRENTTIME", new Timestamp(time));
			loader.setSystemParamValueSet(systemParamValueSet);

			// Loads from the master without a window, then injects into the replica on a new
			// connection; the last load time depends on the injected count.
			int n = load(loader);
			n = inject(loader);

			loadInfo.setLastUpdateTime(time);
			if (n > 0) {
				loadInfo.setLastLoadTime(time);
			}
		} else {
			// Without a RegionLoadInfo list, nothing is synced and the LoadInfo times stay as they
			// are.
			List<RegionLoadInfo> list = loadInfo.getRegionLoadInfos();
			if (list == null)
				return;

			int n = 0;
			long time = System.currentTimeMillis();
			for (RegionLoadInfo regionLoadInfo : list) {
				String regionName0 = regionLoadInfo.getRegionName();
				if (!regionName0.equalsIgnoreCase(regionName))
					continue;

				LoaderImpl loader = new LoaderImpl(regionName);
				loader.setRecordName(type);
				loader.setLoadDataSourceName(def.getMasterDataSourceName());
				loader.setInjectDataSourceName(def.getReplicaDataSourceName());
				loader.setRegionLoadInfo(regionLoadInfo);
				loader.setLoadInfo(loadInfo);

				SystemParamValueSet systemParamValueSet = new SystemParamValueSet();
				systemParamValueSet.put("UPDATETIME", new Timestamp(loadInfo.getLastUpdateTime()));
				systemParamValueSet.put("LOADTIME", new Timestamp(loadInfo.getLastLoadTime()));
				systemParamValueSet.put("LOGCLEARTIME", new Timestamp(loadInfo.getLogClearMargin()));
				systemParamValueSet.put("CURRENTTIME", new Timestamp(time));
				loader.setSystemParamValueSet(systemParamValueSet);

				// The load count is not kept; only injected rows add to n.
				load(loader);

				n += inject(loader);
			}
			loadInfo.setLastUpdateTime(time);
			if (n > 0) {
				loadInfo.setLastLoadTime(time);
			}
		}
	}
}
