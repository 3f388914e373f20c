package com.ibm.agent.soliddb.jdbc.impl;

import com.ibm.agent.config.Log;
import com.ibm.agent.soliddb.jdbc.CETAClusterChangedWarning;
import com.ibm.agent.soliddb.jdbc.config.CETADataSourceInfo;
import com.ibm.agent.soliddb.jdbc.config.CETAPluginStatementInfo;
import com.ibm.agent.soliddb.jdbc.config.RegionKey;
import com.ibm.agent.soliddb.jdbc.config.XMLJDBCConfig;
import com.ibm.agent.soliddb.jdbc.driver.CETADriver;
import com.ibm.agent.soliddb.jdbc.ext.RegionKeyTransform;
import com.ibm.agent.stats.jdbc.impl.JDBCStats;
import com.ibm.websphere.objectgrid.ClientClusterContext;
import com.ibm.websphere.objectgrid.ObjectGrid;
import com.ibm.websphere.objectgrid.ObjectGridManager;
import com.ibm.websphere.objectgrid.ObjectGridManagerFactory;
import com.ibm.websphere.objectgrid.ObjectMap;
import com.ibm.websphere.objectgrid.Session;

import java.sql.BatchUpdateException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.SQLClientInfoException;
import java.sql.SQLXML;
import java.sql.Struct;
import java.util.concurrent.Executor;

public class CETAConnection implements java.sql.Connection {
	/**
	 * Class name passed as the component to every Log call in this class.
	 */
	private static final String COMPONENT = CETAConnection.class.getName();
	/**
	 * Server name used when the driver leaves no __servername property in the connection info.
	 */
	private static final String NONAME = "no name";

	private CETAConnectionManager connectionManager;
	private final XMLJDBCConfig jdbcConfig;
	/**
	 * Configuration version this connection last accepted; checkJDBCConfig compares it with the
	 * current version and moves it forward when the data source is unchanged.
	 */
	private long jdbcConfigVersion;
	private final String dataSourceName;
	private final CETADataSourceInfo dataSourceInfo;
	private final Properties connectionInfo;
	private boolean closed = false;
	private Connection dbConnection;
	/**
	 * Region manager version seen at the last connect; checkConnection reconnects when the manager
	 * reports a different value.
	 */
	private long regionManagerVersion = 0;
	/**
	 * Read back from the __servername property after each connect; it keys the statistics map
	 * entry and is reported as failed on a failing reconnect.
	 */
	private String serverName = NONAME;

	/* JDBCStats */
	private final Session session;

	/**
	 * System property giving how many statements pass between timing samples; without it the value
	 * is 0 and the constructor creates no session, so no statistics are taken.
	 */
	private static final String JDBCSTATS_INTERVAL = "ceta.stats.statement.interval";
	/**
	 * Parsed once at class initialisation, so a non-numeric property value makes loading this
	 * class fail.
	 */
	private final static int jdbcstatsInterval =
		Integer.parseInt(System.getProperty(JDBCSTATS_INTERVAL, "0"));

	/**
	 * Counts calls since the last sample; statementStart resets it to 0 each time it starts a
	 * sample.
	 */
	private int statementCounter = 0;
	private long statementStartTime = 0;
	private long statementEndTime = 0;
	private long statementTime = 0;
	private long statementMaxTime = 0;
	/**
	 * Starts at Long.MAX_VALUE so that the first measured time always replaces it.
	 */
	private long statementMinTime = Long.MAX_VALUE;
	/**
	 * Total and count are cumulative for this connection until statementReset, and give the
	 * average that statementEnd publishes.
	 */
	private long statementTotalTime = 0;
	private long statementTotalCount = 0;

	/* connection state at creation, restored by reset() */
	private boolean initialAutoCommit;
	private int initialHoldability;
	private int initialTransactionIsolation;
	private String initialCatalog;
	private boolean initialReadOnly;
	private Map<String, Class<?>> initialTypeMap;

	/**
	 * Returns true when this call should be timed. With an interval of 3 it counts 1 and 2 and
	 * returns false, then on the third call resets the counter to 0, records the start time and
	 * returns true. Without a session it never samples.
	 */
	boolean statementStart() {
		if (session == null) {
			return false;
		}
		if (++statementCounter >= jdbcstatsInterval) {
			statementCounter = 0;
			statementStartTime = System.nanoTime();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Measures from the start time that statementStart recorded last, folds the sample into max,
	 * min, total and count, and publishes them for this server. Without a session it returns at
	 * once.
	 */
	void statementEnd() {
		if (session == null) {
			return;
		}
		// System.nanoTime values are compared only with each other, so only the difference is
		// meaningful.
		statementEndTime = System.nanoTime();
		statementTime = statementEndTime - statementStartTime;
		if (statementMaxTime < statementTime) {
			statementMaxTime = statementTime;
		}
		if (statementMinTime > statementTime) {
			statementMinTime = statementTime;
		}
		statementTotalTime += statementTime;
		statementTotalCount += 1;
		// Count was incremented just above, so the average division never divides by zero.
		try {
			CompositeData entity =
				new CompositeDataSupport(
					JDBCStats.compositeType,
					JDBCStats.itemNames,
					new Object[] {
						this.serverName,
						Long.valueOf(this.statementTime),
						Long.valueOf(this.statementMaxTime),
						Long.valueOf(this.statementMinTime),
						Long.valueOf(this.statementTotalTime / this.statementTotalCount)});
			// Each publication is its own ObjectGrid transaction on the session made in the
			// constructor.
			session.begin();
			ObjectMap map = session.getMap("jdbcstats");
			// Takes the update lock on this server's entry before the put, so that writers for the
			// same server name are serialised within the transaction.
			map.getForUpdate(this.serverName);
			map.put(this.serverName, entity);
			session.commit();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				// A failed publication is rolled back and only printed, so statistics errors never
				// reach the JDBC caller.
				session.rollback();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Clears the aggregate figures but not statementCounter, so the sampling rhythm continues.
	 */
	void statementReset() {
		statementTime = 0;
		statementMaxTime = 0;
		statementMinTime = Long.MAX_VALUE;
		statementTotalTime = 0;
		statementTotalCount = 0;
	}

	/**
	 * When set, close hands the connection back to the pooled connection instead of closing it,
	 * and renewal failures are reported to it through connectionErrorOccurred.
	 */
	private CETADSPooledConnection dsPooledConnection = null;

	void setPooledConnection(CETADSPooledConnection pooledConnection) {
		this.dsPooledConnection = pooledConnection;
	}

	/**
	 * Wrappers that must be rebound to a new driver connection after a reconnect. It is a
	 * synchronized list, so add and remove are thread safe, and renewAll holds its lock while
	 * iterating.
	 */
	private final List<Renewable> renewables =
		Collections.synchronizedList(new ArrayList<Renewable>());

	/**
	 * Cache slot shared with CETAConnectionCache; when present, close returns it to the cache
	 * instead of closing the driver connection.
	 */
	CETACachedConnectionEntry conCacheEntry = null;

	/** One metadata wrapper per connection, registered once in renewables. */
	private CETADatabaseMetaData metaData = null;

	/**
	 * Builds the connection in a fixed order: parse the URL, load the config, look up the optional
	 * cache entry and the data source, merge properties, resolve the region, open the driver
	 * connection, capture the initial state, and finally set up statistics. The caller's info
	 * object is modified in place and kept as connectionInfo, so reconnect later reuses every
	 * merged value.
	 */
	public CETAConnection(String url, Properties info)
			throws Exception {
		// init
		this.connectionInfo = info;

		// analyze url
		String token1 = url.substring("jdbc:ceta:".length());
		// For jdbc:ceta:ds1;region=r1;config=a.xml this gives dataSourceName ds1 and sets
		// region=r1 and config=a.xml in info. The limit of 2 in split keeps any further '=' inside
		// the value.
		String[] datasourceAndParams = token1.split(";");
		dataSourceName = datasourceAndParams[0];
		for (int i = 1; i < datasourceAndParams.length; i++) {
			String[] keyValue = datasourceAndParams[i].split("=", 2);
			String key = keyValue[0];
			String value = keyValue[1];
			info.setProperty(key, value);
		}

		// get config file
		final String configFile = info.getProperty("config");

		try {
		jdbcConfig = XMLJDBCConfig.getInstance(configFile);
		}catch(Exception e){
			String msg = e.getMessage();
			Log.error("CET00089E", COMPONENT,"<init>",new Object[] {e.getMessage()});
			throw new SQLException(msg,"08001",CETAConstants.ERRORCODE);
		}
		// Records the version that the data source was read from, so that checkJDBCConfig can
		// detect a later reload.
		jdbcConfigVersion = this.jdbcConfig.getVersion();

		// The cache lookup uses the version, URL and properties known at this point, before the
		// data source properties are merged in.
		if (dsPooledConnection == null && this.jdbcConfig.useConnectionCache() == true) {
			this.conCacheEntry = CETAConnectionCache.get(jdbcConfigVersion, url, info);
		}

		/* get usable DB */
		this.dataSourceInfo = this.jdbcConfig.getDataSource(dataSourceName);

		// datasource null check
		if(this.dataSourceInfo==null){
			String msg = "no datasource is defined: "+dataSourceName;
			Log.error("CET00090E", COMPONENT,"<init>",new Object[] {dataSourceName});
			throw new SQLException(msg, "08001", CETAConstants.ERRORCODE);
		}

		// Loading the class lets a driver that registers itself in a static initialiser be found
		// by DriverManager below.
		String driverName = dataSourceInfo.getDriver();
		Class.forName(driverName);


		String dataSourceUrl = this.dataSourceInfo.getUrl();
		// Properties parsed from the data source URL fill only keys that are still unset, so URL
		// parameters and caller properties take precedence over them.
		for (Iterator<Map.Entry<java.lang.Object, java.lang.Object>> iterForUrl = CETADriver.parseCatalogURL(dataSourceUrl).entrySet().iterator(); iterForUrl.hasNext();){
            //set datasource url properties into connection properties
			Map.Entry<java.lang.Object, java.lang.Object> entry = iterForUrl.next();
			String key = (String)entry.getKey();
			String value = (String)entry.getValue();
			if (info.getProperty(key) == null){
				info.setProperty(key, value);
			}
        }
		// Configured data source properties come last and also fill only missing keys. For
		// example, a region given in the jdbc:ceta URL overrides a region set in the data source
		// configuration.
		for (Iterator<Map.Entry<java.lang.Object, java.lang.Object>> iter = this.dataSourceInfo.getProperties().entrySet().iterator(); iter.hasNext();){
            //set datasource properties into connection properties
			Map.Entry<java.lang.Object, java.lang.Object> entry = iter.next();
			String key = (String)entry.getKey();
			String value = (String)entry.getValue();
			if (info.getProperty(key) == null){
				info.setProperty(key, value);
			}
        }

		if(dataSourceUrl.startsWith("jdbc:ceta://")) {
			String catalogServerAddresses = info.getProperty("catalog");

			this.connectionManager = CETAConnectionManager.getInstance(catalogServerAddresses);
			String region = info.getProperty("region");

			String regionkey = info.getProperty("regionkey");

			// An explicit region wins. Only when none is given is the region key mapped, after the
			// optional transform, onto one of the region names known to the connection manager.
			if (region == null && regionkey != null){
				Set<String> regionNameSet = this.connectionManager.getRegionNameSet();
				List<String> regionNameList = this.connectionManager.getRegionNameList();
				RegionKey rk = this.dataSourceInfo.getRegionKey();
				if(rk==null){
					String msg = "no region key is defined in " + dataSourceName;
					Log.error("CET00090E", COMPONENT,"<init>",new Object[] {dataSourceName});
					throw new SQLException(msg, "08001", CETAConstants.ERRORCODE);
				}
				RegionKeyTransform tm = this.dataSourceInfo.getTransform();
				if(tm!=null){
					regionkey = tm.transform(regionkey);
				}
				region = rk.getRegion(regionkey, regionNameSet, regionNameList);
				if(region==null){
					String msg = "no region was found:" + dataSourceName;
					Log.error("CET00090E", COMPONENT,"<init>",new Object[] {dataSourceName});
					throw new SQLException(msg, "08001", CETAConstants.ERRORCODE);
				}

				// Written back into info so that the driver, and every later reconnect that uses
				// connectionInfo, sees the resolved region.
				info.setProperty("region", region);

			}
		}

		try{
			// A cache entry holding both a connection and a server name is reused as is. Otherwise
			// a new connection is opened and stored in the entry, so the next CETAConnection built
			// for the same key takes the fast path.
			if(this.conCacheEntry!=null){
				//Fast path
				Connection con = this.conCacheEntry.getConnection();
				String sName = this.conCacheEntry.getServerName();
				if(con!=null&&sName!=null){
					this.dbConnection = con;
					this.serverName = sName;
				}else{
					//Slow path
					this.dbConnection = DriverManager.getConnection(dataSourceUrl, info);
					// The server name is taken from info after getConnection returns, because the
					// driver is expected to record the chosen server there.
					this.serverName = info.getProperty("__servername", NONAME);
					this.conCacheEntry.setConnection(dbConnection,this.serverName);
				}
			}else{
				this.dbConnection = DriverManager.getConnection(dataSourceUrl, info);
				this.serverName = info.getProperty("__servername", NONAME);
			}
		}catch(Exception e){
			// only the property names are reported, values may hold credentials
			Exception ee = new Exception("failed to get a connection url:"+dataSourceUrl + " properties:" + info.stringPropertyNames(),e);
			throw ee;
		}
		// Taken after connecting, so a change made by the manager during the connect is not
		// reported as a change by checkConnection.
		if (this.connectionManager != null) {
			this.regionManagerVersion = this.connectionManager.getRegionManagerVersion();
		}
		// These captured settings are what reset writes back when the connection is reused.
		if (dbConnection != null) {
			this.initialAutoCommit = this.dbConnection.getAutoCommit();
			this.initialHoldability = this.dbConnection.getHoldability();
			this.initialTransactionIsolation = this.dbConnection.getTransactionIsolation();
			this.initialCatalog = this.dbConnection.getCatalog();
			this.initialReadOnly = this.dbConnection.isReadOnly();
			this.initialTypeMap = this.dbConnection.getTypeMap();
		}

		/* Initialize JDBCStats */
		if (CETAConnection.jdbcstatsInterval > 0 && this.connectionManager != null) {
			// Statistics need both a positive interval and a connection manager, because the
			// ObjectGrid connection uses the manager's catalog server addresses.
			String catalogServerAddresses = this.connectionManager.getCatalogServerAddresses();
			final ObjectGridManager objectGridManager = ObjectGridManagerFactory.getObjectGridManager();
			final ClientClusterContext clientClusterContext = objectGridManager.connect(catalogServerAddresses, null, null);
			final ObjectGrid objectGrid = objectGridManager.getObjectGrid(clientClusterContext, "ServerInfo");
			// The session is reused by every statementEnd call on this connection.
			this.session = objectGrid.getSession();
		} else {
			this.session = null;
		}
	}

	/**
	 * Replaces the driver connection using the stored data source URL and connectionInfo. A true
	 * failure flag reports the current server to the manager as failed. The region manager version
	 * is updated first, so a later checkConnection does not reconnect again for the same change.
	 */
	public void reconnect(boolean failure) throws SQLException {
		if (this.connectionManager == null) {
			return;
		}
		this.regionManagerVersion = this.connectionManager.getRegionManagerVersion();

		if (this.dataSourceInfo != null){

			// closing dbConnection
			try {

				// A cached connection is not closed directly. Its entry is closed and the whole
				// connection cache is cleared, so no other CETAConnection picks up a connection
				// from before the change.
				if(this.conCacheEntry != null){
					this.conCacheEntry.close(); //give up this cache..
					CETAConnectionCache.clearCache();
				}else{
					// Close errors are ignored because the old connection is often already broken
					// when this runs.
					this.dbConnection.close();
				}

			} catch (SQLException e) {
			}
			// restarting dbConnection
			if (failure) {
				// Uses the old server name, before it is overwritten by the new connection's name.
				this.connectionManager.addFailedServer(this.serverName);
			}

			try{
				// A reload that removed or changed this data source stops the reconnect here, and
				// the pooled connection, if any, is told that the physical connection is unusable.
				this.checkJDBCConfig();
			}catch(SQLException e){
				if(this.dsPooledConnection!=null){
					this.dsPooledConnection.connectionErrorOccurred(e);
				}
				throw e;
			}

			try {
				// Opening with the same connectionInfo repeats the merged properties and the
				// resolved region from construction.
				this.dbConnection = DriverManager.getConnection(dataSourceInfo.getUrl(), connectionInfo);
				this.serverName = connectionInfo.getProperty("__servername", NONAME);
				if(this.conCacheEntry != null){
					// A fresh cache entry replaces the closed one, so the next close puts the new
					// connection into the cache.
					this.conCacheEntry = CETAConnectionCache.create(jdbcConfigVersion, dataSourceInfo.getUrl(), connectionInfo);
					this.conCacheEntry.setConnection(dbConnection, this.serverName);
				}

			} catch (SQLException e) {

				if(this.dsPooledConnection!=null){
					this.dsPooledConnection.connectionErrorOccurred(e);
				}
				throw new SQLException("CETA: fail to renew. error occurred during renewing! cannot reconnect.",CETAConstants.FAIL_TO_RENEW_SQLSTATE,CETAConstants.FAIL_TO_RENEW_ERRORCODE);

			}
		} else {
			// With no data source the wrapper is left without a connection, and the null-checked
			// methods below fall back to their defaults.
			dbConnection = null;
			this.conCacheEntry = null;
		}

	}

	public String getServerName() {
		return serverName;
	}

	public Connection getDBConnection() {
		return this.dbConnection;
	}

	/**
	 * Returns the URL from the data source info this connection was built with, not the URL of the
	 * latest configuration.
	 */
	public String getDBUrl() {
		return this.dataSourceInfo.getUrl();
	}

	/**
	 * Like most JDBC methods below, a driver error first goes through renewAll. If renewal
	 * succeeds, the caller still gets the exception from createRenewException and must repeat the
	 * operation.
	 */
	public void clearWarnings() throws SQLException {
		if (this.dbConnection != null) {
			try {
				this.dbConnection.clearWarnings();
			} catch (SQLException e) {
				this.renewAll(e);
				throw createRenewException(e);
			}
		}
	}

	/**
	 * Either returns the cache entry to CETAConnectionCache or closes the driver connection, never
	 * both.
	 */
	private void close0() throws SQLException {
		if (this.dbConnection != null) {
			try {
				if(this.conCacheEntry!=null){
					CETAConnectionCache.put(this.conCacheEntry);
					//conCacheEntryはcacheへ戻られたので、nullに設定しない
				}else{
					this.dbConnection.close();
				}
			} catch (SQLException e) {
				this.renewAll(e);
				throw createRenewException(e);
			}
		}
	}

	/**
	 * Synchronized and idempotent. The closed flag is set only after a successful hand-back or
	 * close, so a close that throws can be retried.
	 */
	public synchronized void close() throws SQLException {
		if (this.closed) {
			return;
		}

		// A pooled connection decides for itself what happens to the physical connection, so
		// close0 is skipped in that case.
		if(this.dsPooledConnection!=null){
			this.dsPooledConnection.connectionClosed();
		}else{
			this.close0();
		}

		this.closed = true;
	}

	/**
	 * The configuration check comes before the commit, so a connection whose data source was
	 * changed in a reload refuses to commit.
	 */
	public void commit() throws SQLException {
		this.checkJDBCConfig();
		try {
			if (this.dbConnection != null) {

				try {
					this.dbConnection.commit();
				} catch (SQLException e) {
					this.renewAll(e);
					throw createRenewException(e);
				}

			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			// Unchecked failures are converted into SQLException with the generic CETA SQLSTATE
			// and error code.
			throw new SQLException(e.getMessage(),CETAConstants.SQLSTATE, CETAConstants.ERRORCODE);
		} finally {
			// Runs after every commit, successful or not, so cluster changes are noticed at
			// transaction boundaries. Any exception thrown here replaces one thrown in the try
			// block.
			checkConnection();
		}
	}

	/**
	 * Accepts a reload when the same data source name still exists with the same name and URL. For
	 * example, going from version 3 to 4 with an unchanged URL just sets jdbcConfigVersion to 4,
	 * while a changed URL throws OLD_JDBC_CONFIG.
	 */
	private void checkJDBCConfig() throws SQLException{
		long latestVersion = this.jdbcConfig.getVersion();
		if (this.jdbcConfigVersion != latestVersion) {
			//新しいconfigにも同じ内容のDSが存在することを確認
			CETADataSourceInfo latestDataSourceInfo = this.jdbcConfig.getDataSource(dataSourceName);
			if(latestDataSourceInfo==null || !dataSourceInfo.getName().equals(latestDataSourceInfo.getName()) || !dataSourceInfo.getUrl().equals(latestDataSourceInfo.getUrl())){
				throw new SQLException(CETAConstants.OLD_JDBC_CONFIG_MESSAGE,CETAConstants.OLD_JDBC_CONFIG_SQLSTATE,CETAConstants.OLD_JDBC_CONFIG_ERRORCODE);
			}
			this.jdbcConfigVersion = latestVersion;
		}
	}

	/**
	 * The new wrapper is registered in renewables so that renewAll can rebind it to a new driver
	 * connection; remove takes it off the list.
	 */
	public java.sql.Statement createStatement() throws SQLException {
		if (this.dbConnection != null) {
			try {
				CETAStatement st  = new CETAStatement(this, this.dbConnection.createStatement());
				this.renewables.add(st);
				return st;
			} catch (SQLException e) {
				this.renewAll(e);
				throw createRenewException(e);
			}
		} else {
			return null;
		}
	}

	public java.sql.Statement createStatement(int resultSetType,
											  int resultSetConcurrency)
			throws SQLException {
		if (this.dbConnection != null) {
			try {
				CETAStatement st = new CETAStatement(this, this.dbConnection.createStatement(resultSetType, resultSetConcurrency),resultSetType,resultSetConcurrency);
				this.renewables.add(st);
				return st;
			} catch (SQLException e) {
				this.renewAll(e);
				throw createRenewException(e);
			}
		} else {
			return null;
		}
	}

	public java.sql.Statement createStatement(int resultSetType,
											  int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {

		if (this.dbConnection != null) {

			try {
				CETAStatement st = new CETAStatement(this,
						this.dbConnection.createStatement(resultSetType , resultSetConcurrency , resultSetHoldability), resultSetType , resultSetConcurrency , resultSetHoldability);
				this.renewables.add(st);
				return st;
			} catch (SQLException e) {
				this.renewAll(e);
				throw createRenewException(e);
			}
		} else {
			return null;
		}
	}

	public boolean getAutoCommit() throws SQLException {
		if (this.dbConnection != null) {
			try {
				return this.dbConnection.getAutoCommit();
			} catch (SQLException e) {
				this.renewAll(e);
				throw createRenewException(e);
			}
		} else {
			// Without a driver connection the getters return placeholder values such as false,
			// null, -1 or true for isClosed, instead of throwing.
			return false;
		}
	}

	public String getCatalog() throws SQLException {
		if (this.dbConnection != null) {
			try {
				return this.dbConnection.getCatalog();
			} catch (SQLException e) {
				this.renewAll(e);
				throw createRenewException(e);
			}
		} else {
			return null;
		}
	}

	public int getHoldability() throws SQLException {
		if (this.dbConnection != null) {
			try {
				return this.dbConnection.getHoldability();
			} catch (SQLException e) {
				this.renewAll(e);
				throw createRenewException(e);
			}
		} else {
			// -1 matches neither ResultSet holdability constant, so callers can tell that there
			// was no connection.
			return -1;
		}
	}

	/**
	 * Creates the metadata wrapper lazily and once, so repeated calls return the same object and
	 * renewables holds a single entry for it.
	 */
	public DatabaseMetaData getMetaData() throws SQLException {
		if (this.dbConnection != null) {
			try {
				if (this.metaData == null) {
					CETADatabaseMetaData meta = new CETADatabaseMetaData(this, this.dbConnection.getMetaData());
					this.renewables.add(meta);
					this.metaData = meta;
				}
				return this.metaData;
			} catch (SQLException e) {
				this.renewAll(e);
				throw createRenewException(e);
			}
		} else {
			return null;
		}
	}

	public int getTransactionIsolation() throws SQLException {
		if (this.dbConnection != null) {
			try {
				return this.dbConnection.getTransactionIsolation();
			} catch (SQLException e) {
				this.renewAll(e);
				throw createRenewException(e);
			}
		} else {
			// -1 matches no Connection isolation constant.
			return -1;
		}
	}

	public java.util.Map<String, Class<?>> getTypeMap() throws SQLException {
		if (this.dbConnection != null) {
			try {
				return this.dbConnection.getTypeMap();
			} catch (SQLException e) {
				this.renewAll(e);
				throw createRenewException(e);
			}
		} else {
			return null;
		}
	}

	public java.sql.SQLWarning getWarnings() throws SQLException {
		if (this.dbConnection != null) {
			try {
				return this.dbConnection.getWarnings();
			} catch (SQLException e) {
				this.renewAll(e);
				throw createRenewException(e);
			}
		} else {
			return null;
		}
	}

	public boolean isClosed() throws SQLException {
		if (this.dbConnection != null) {
			try {
				return this.dbConnection.isClosed();
			} catch (SQLException e) {
				this.renewAll(e);
				throw createRenewException(e);
			}
		} else {
			return true;
		}
	}

	public boolean isReadOnly() throws SQLException {
		if (this.dbConnection != null) {
			try {
				return this.dbConnection.isReadOnly();
			} catch (SQLException e) {
				this.renewAll(e);
				throw createRenewException(e);
			}
		} else {
			return false;
		}
	}

	public String nativeSQL(String sql) throws SQLException {
		if (this.dbConnection != null) {
			try {
				return this.dbConnection.nativeSQL(sql);
			} catch (SQLException e) {
				this.renewAll(e);
				throw createRenewException(e);
			}
		} else {
			return null;
		}
	}

	public CallableStatement prepareCall(String sql) throws SQLException {
		if (this.dbConnection != null) {
			try {
				CETACallableStatement cstatement  = new CETACallableStatement(this, this.dbConnection.prepareCall(sql), sql);
				this.renewables.add(cstatement);
				return cstatement;
			} catch (SQLException e) {
				this.renewAll(e);
				throw createRenewException(e);
			}
		} else {
			return null;
		}
	}

	public CallableStatement prepareCall(String sql, int resultSetType ,
			   int resultSetConcurrency) throws SQLException{
		if (this.dbConnection != null) {
			try {
				CETACallableStatement cstatement  = new CETACallableStatement(this,
						this.dbConnection.prepareCall(sql , resultSetType , resultSetConcurrency) , sql, resultSetType , resultSetConcurrency);
				this.renewables.add(cstatement);
				return cstatement;
			} catch (SQLException e) {
				this.renewAll(e);
				throw createRenewException(e);
			}
		} else {
			return null;
		}
	}

	public CallableStatement prepareCall(String sql, int resultSetType ,
			   int resultSetConcurrency , int resultSetHoldability) throws SQLException {
		if (this.dbConnection != null) {
			try {
				CETACallableStatement cstatement  = new CETACallableStatement(this,this.dbConnection.prepareCall(sql , resultSetType , resultSetConcurrency , resultSetHoldability), sql, resultSetType , resultSetConcurrency , resultSetHoldability );
				this.renewables.add(cstatement);
				return cstatement;
			} catch (SQLException e) {
				this.renewAll(e);
				throw createRenewException(e);
			}
		} else {
			return null;
		}
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		if (this.dbConnection != null) {
			try {
				CETAPreparedStatement pstatement  = new CETAPreparedStatement(this, this.dbConnection.prepareStatement(sql), sql);
				this.renewables.add(pstatement);
				return pstatement;
			} catch (SQLException e) {
				this.renewAll(e);
				throw createRenewException(e);
			}
		} else {
			return null;
		}
	}

	public PreparedStatement prepareStatement(String sql,
											  int autoGeneratedKeys) throws SQLException {
		if (this.dbConnection != null) {
			try {
				CETAPreparedStatement pstatement  = new CETAPreparedStatement(this, this.dbConnection.prepareStatement(sql,autoGeneratedKeys), sql, autoGeneratedKeys );
				this.renewables.add(pstatement);
				return pstatement;
			} catch (SQLException e) {
				this.renewAll(e);
				throw createRenewException(e);
			}
		} else {
			return null;
		}
	}

	public PreparedStatement prepareStatement(String sql,
											  int[] columnIndexes) throws SQLException {
		if (this.dbConnection != null) {
			try {
				CETAPreparedStatement pstatement  = new CETAPreparedStatement(this, this.dbConnection.prepareStatement(sql,columnIndexes), sql, columnIndexes );
				this.renewables.add(pstatement);
				return pstatement;
			} catch (SQLException e) {
				this.renewAll(e);
				throw createRenewException(e);
			}
		} else {
			return null;
		}
	}

	public PreparedStatement prepareStatement(String sql,
											  String[] columnNames) throws SQLException {
		if (this.dbConnection != null) {
			try {
				CETAPreparedStatement pstatement  = new CETAPreparedStatement(this, this.dbConnection.prepareStatement(sql,columnNames), sql, columnNames );
				this.renewables.add(pstatement);
				return pstatement;
			} catch (SQLException e) {
				this.renewAll(e);
				throw createRenewException(e);
			}
		} else {
			return null;
		}
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType ,
			  		  int resultSetConcurrency) throws SQLException {
		if (this.dbConnection != null) {
			try {
				CETAPreparedStatement pstatement  = new CETAPreparedStatement(this,
						this.dbConnection.prepareStatement(sql , resultSetType , resultSetConcurrency) , sql , resultSetType , resultSetConcurrency );
				this.renewables.add(pstatement);
				return pstatement;
			} catch (SQLException e) {
				this.renewAll(e);
				throw createRenewException(e);
			}
		} else {
			return null;
		}
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType ,
			  		  int resultSetConcurrency , int resultSetHoldability) throws SQLException {
		if (this.dbConnection != null) {
			try {
				CETAPreparedStatement pstatement  = new CETAPreparedStatement(this, this.dbConnection.prepareStatement(sql , resultSetType , resultSetConcurrency , resultSetHoldability )
									, sql , resultSetType , resultSetConcurrency , resultSetHoldability  );
				this.renewables.add(pstatement);
				return pstatement;
			} catch (SQLException e) {
				this.renewAll(e);
				throw createRenewException(e);
			}
		} else {
			return null;
		}
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		if (this.dbConnection != null) {
			try {
				this.dbConnection.releaseSavepoint(savepoint);
			} catch (SQLException e) {
				this.renewAll(e);
				throw createRenewException(e);
			}
		}
	}

	/**
	 * Same flow as commit, except that there is no configuration check first.
	 */
	public void rollback() throws SQLException {
		try {
			if (this.dbConnection != null) {
				try {
					this.dbConnection.rollback();
				} catch (SQLException e) {
					this.renewAll(e);
					throw createRenewException(e);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException(e.getMessage(), CETAConstants.SQLSTATE, CETAConstants.ERRORCODE);
		} finally {
			checkConnection();
		}
	}

	/**
	 * Unlike rollback(), checkConnection runs here only when the rollback did not throw.
	 */
	public void rollback(Savepoint savepoint) throws SQLException {
		if (this.dbConnection != null) {
			try {
				this.dbConnection.rollback(savepoint);
			} catch (SQLException e) {
				this.renewAll(e);
				throw createRenewException(e);
			}
		}
		checkConnection();
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException {
		if (this.dbConnection != null) {
			try {
				this.dbConnection.setAutoCommit(autoCommit);
			} catch (SQLException e) {
				this.renewAll(e);
				throw createRenewException(e);
			}
		}
	}

	public void setCatalog(String catalog) throws SQLException {
		if (this.dbConnection != null) {
			try {
				this.dbConnection.setCatalog(catalog);
			} catch (SQLException e) {
				this.renewAll(e);
				throw createRenewException(e);
			}
		}
	}

	public void setHoldability(int holdability) throws SQLException {
		if (this.dbConnection != null) {
			try {
				this.dbConnection.setHoldability(holdability);
			} catch (SQLException e) {
				this.renewAll(e);
				throw createRenewException(e);
			}
		}
	}

	public void setReadOnly(boolean readOnly) throws SQLException {
		if (this.dbConnection != null) {
			try {
				this.dbConnection.setReadOnly(readOnly);
			} catch (SQLException e) {
				this.renewAll(e);
				throw createRenewException(e);
			}
		}
	}

	public Savepoint setSavepoint() throws SQLException {
		if (this.dbConnection != null) {
			try {
				return this.dbConnection.setSavepoint();
			} catch (SQLException e) {
				this.renewAll(e);
				throw createRenewException(e);
			}
		} else {
			return null;
		}
	}

	public Savepoint setSavepoint(String name) throws SQLException {
		if (this.dbConnection != null) {
			try {
				return this.dbConnection.setSavepoint(name);
			} catch (SQLException e) {
				this.renewAll(e);
				throw createRenewException(e);
			}
		} else {
			return null;
		}
	}

	public void setTransactionIsolation(int level) throws SQLException {
		if (this.dbConnection != null) {
			try {
				this.dbConnection.setTransactionIsolation(level);
			} catch (SQLException e) {
				this.renewAll(e);
				throw createRenewException(e);
			}
		}
	}

	public void setTypeMap(java.util.Map<String, Class<?>> map)
			throws SQLException {
		if (this.dbConnection != null) {
			try {
				this.dbConnection.setTypeMap(map);
			} catch (SQLException e) {
				this.renewAll(e);
				throw createRenewException(e);
			}
		}
	}

	public void addLog(CETAPluginStatementInfo log) {
	}

	/**
	 * Takes a wrapper off the renewables list so later renewals skip it.
	 */
	void remove(Renewable renewable) {
		this.renewables.remove(renewable);
	}


	/**
	 * In reconnect mode NONE cluster changes are ignored. Otherwise a changed region manager
	 * version triggers a reconnect that does not count as a server failure, then renews every
	 * wrapper.
	 */
	private void checkConnection() throws SQLException {
		if (CETADriver.getReconnectMode() == CETADriver._RECONNECT_NONE) {
			return;
		}
		if (this.connectionManager != null) {
			long version = this.regionManagerVersion;
			if (version != this.connectionManager.getRegionManagerVersion()) {

				// connectionItself was out of date.
				reconnect(false);

				renewAll();

				// In auto-signal mode the caller is told by a CETAClusterChangedWarning, thrown
				// after the reconnect and renewal have already succeeded.
				if (CETADriver.getReconnectMode() == CETADriver._RECONNECT_AUTO_SIGNAL) {
					throw new CETAClusterChangedWarning("new server was added");
				}
			}
			return;
		}
	}

	/**
	 * Entry point for driver errors from this class's methods. It rethrows the original error when
	 * there is no connection manager or when checkRecoverableError rejects it, and otherwise
	 * reconnects with the failure flag and renews every wrapper.
	 */
	void renewAll(SQLException e) throws SQLException {
		if(this.connectionManager==null){
			throw e;
		}
		checkRecoverableError(e);
		this.reconnect(true);
		renewAll();
	}

	/**
	 * Renews every registered wrapper in two passes. For example, with five wrappers where the
	 * second and fourth fail, the second pass retries only those two. If the fourth fails again,
	 * its error is chained under a single FAIL_TO_RENEW exception.
	 */
	private void renewAll() throws SQLException {
		// Holding the list's own lock keeps statements from being added or removed while it is
		// iterated by index.
		synchronized(renewables){
			List<Renewable> retry = null;
			for (int i = 0; i < renewables.size(); i++) {
				Renewable r = renewables.get(i);
				try {
					r.renew();
				} catch (SQLException e0) {
					if(retry==null){
						retry = new ArrayList<Renewable>();
					}
					retry.add(r);
				}
			}
			if(retry!=null){
				//in some cases, we need 2nd renew.
				SQLException newException = null;
				for (int i = 0; i < retry.size(); i++) {
					try{
						retry.get(i).renew();
					}catch(SQLException e0){
						if(newException==null){
							newException = new SQLException("CETA: fail to renew. error occurred during renewing!",CETAConstants.FAIL_TO_RENEW_SQLSTATE,CETAConstants.FAIL_TO_RENEW_ERRORCODE);
						}
						newException.setNextException(e0);
					}
				}
				if(newException!=null){
					// The pooled connection is told that the physical connection is broken before
					// the exception is thrown.
					if(this.dsPooledConnection!=null){
						this.dsPooledConnection.connectionErrorOccurred(newException);
					}
					//repeatedly error occured!! This connection is unusable..
					throw newException;
				}
			}
		}
	}

	/**
	 * Prepares the connection for reuse: marks it open, rolls back pending work (which may also
	 * reconnect through checkConnection), and writes back the settings captured in the
	 * constructor. The setters call the driver connection directly, so their errors skip renewAll.
	 */
	public void reset() throws SQLException {
		Log.info("CET99999X", COMPONENT, "reset", new Object[] {""});
		this.closed = false;
		this.rollback();
		this.dbConnection.setAutoCommit(this.initialAutoCommit);
		this.dbConnection.setHoldability(this.initialHoldability);
		this.dbConnection.setTransactionIsolation(this.initialTransactionIsolation);
		this.dbConnection.setCatalog(this.initialCatalog);
		this.dbConnection.setReadOnly(this.initialReadOnly);
		this.dbConnection.setTypeMap(this.initialTypeMap);
		this.clearWarnings();
	}

	public String toString() {
		// Includes the driver connection's own string, which shows which physical connection backs
		// this wrapper.
		return super.toString() + ":" + this.dbConnection;
	}

	// rethrows errors that a reconnect cannot fix; returns normally when a reconnect may help
	static void checkRecoverableError(SQLException e) throws SQLException {
		// Checks run in a fixed order: exception type, then vendor error codes and ranges, then
		// SQLSTATE values, then message suffixes. Only a non-null SQLSTATE outside every list lets
		// the method return. For example, error code 13500 falls in the 13000 to 13999 range and
		// is rethrown unchanged.
		if (e instanceof SQLWarning) {
			throw e;
		}
		if (e instanceof BatchUpdateException) {
			throw e;
		}
		int errorcode = e.getErrorCode();
		if (10005 == errorcode) {
			throw e;
		}
		if (10006 == errorcode) {
			throw e;
		}
		if (10013 == errorcode) {
			throw e;
		}
		if (10026 == errorcode) {
			throw e;
		}
		if (10028 == errorcode) {
			throw e;
		}
		if (10029 == errorcode) {
			throw e;
		}
		if (10031 == errorcode) {
			throw e;
		}
		if (10033 == errorcode) {
			throw e;
		}
		if (10034 == errorcode) {
			throw e;
		}
		if (10035 == errorcode) {
			throw e;
		}
		if (10037 == errorcode) {
			throw e;
		}
		if (10041 == errorcode) {
			throw e;
		}
		if (10044 == errorcode) {
			throw e;
		}
		if (10045 == errorcode) {
			throw e;
		}
		if (10053 == errorcode) {
			throw e;
		}
		if (13000 <= errorcode && errorcode <= 13999) {
			throw e;
		}
		if (14505 == errorcode) {
			throw e;
		}
		if (14506 == errorcode) {
			throw e;
		}
		if (14526 == errorcode) {
			throw e;
		}
		if (14533 == errorcode) {
			throw e;
		}
		if (14534 == errorcode) {
			throw e;
		}
		if (16501 <= errorcode && errorcode <= 16599) {
			throw e;
		}
		if (23000 <= errorcode && errorcode <= 23999) {
			throw e;
		}
		// SQLSTATE values are compared exactly and are case sensitive; a null SQLSTATE matches
		// none of them.
		String sqlstate = e.getSQLState();
		if ("07006".equals(sqlstate)) {
			throw e;
		}
		if ("22008".equals(sqlstate)) {
			throw e;
		}
		if ("D1009".equals(sqlstate)) {
			throw e;
		}
		if ("S1009".equals(sqlstate)) {
			throw e;
		}
		if ("S1093".equals(sqlstate)) {
			throw e;
		}
		if ("D1095".equals(sqlstate)) {
			throw e;
		}
		if ("D1098".equals(sqlstate)) {
			throw e;
		}
		if ("D1099".equals(sqlstate)) {
			throw e;
		}
		if ("D1100".equals(sqlstate)) {
			throw e;
		}
		if ("D1101".equals(sqlstate)) {
			throw e;
		}
		if ("D1102".equals(sqlstate)) {
			throw e;
		}
		if ("D1103".equals(sqlstate)) {
			throw e;
		}
		if ("D1105".equals(sqlstate)) {
			throw e;
		}
		if ("D1107".equals(sqlstate)) {
			throw e;
		}
		if ("D24000".equals(sqlstate)) {
			throw e;
		}
		if ("HY000".equals(sqlstate)) {
			throw e;
		}
		if ("HY010".equals(sqlstate)) {
			throw e;
		}
		if ("CETAI".equals(sqlstate)) {
			throw e;
		}
		// Message suffixes are checked only when there is no SQLSTATE, after trimming surrounding
		// whitespace.
		String message = e.getMessage() == null ? null : e.getMessage().trim();
		if (sqlstate == null && message != null) {
			if (message.endsWith("Invalid Assignment")) {
				throw e;
			}
			if (message.endsWith("Invalid Conversion")) {
				throw e;
			}
			if (message.endsWith("Invalid Date")) {
				throw e;
			}
			if (message.endsWith("Invalid length of Unicode Stream(odd number)")) {
				throw e;
			}
			if (message.endsWith("Invalid cursor state")) {
				throw e;
			}
			if (message.endsWith("not supported")) {
				throw e;
			}
			if (message.endsWith("ResultSet is  Closed")) {
				throw e;
			}
		}
		// The debug log is written for every error that reaches here, including the null-SQLSTATE
		// case that is rethrown just below.
		String msg = "Recoverable error occurred: sqlstate=" + sqlstate + ", errorcode=" + errorcode;
		if (message != null) {
			msg = msg + ", message=" + message;
		}
		Log.debug("CET00156D", COMPONENT, "checkRecoverableError", new Object[] {msg});
		// An error without a SQLSTATE is never treated as recoverable: it is logged as an error
		// and rethrown.
		if (sqlstate == null) {
			Log.error("CET00091E", COMPONENT, "checkRecoverableError", new Object[] {msg});
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * The original error is attached both as the next exception and as the cause. RENEW_SQLSTATE
	 * and RENEW_ERRORCODE tell the caller that objects were renewed and the operation can be
	 * retried.
	 */
	static SQLException createRenewException(SQLException e) {
		SQLException newException = new SQLException("CETA: renewed objects", CETAConstants.RENEW_SQLSTATE, CETAConstants.RENEW_ERRORCODE);
		newException.setNextException(e);
		newException.initCause(e);
		return newException;
	}

	/**
	 * This and the methods below pass calls straight to the driver connection, without the null
	 * checks or renew handling used above.
	 */
	public void abort(Executor executor) throws SQLException {
		dbConnection.abort(executor);
	}

	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		return dbConnection.createArrayOf(typeName, elements);
	}

	public Blob createBlob() throws SQLException {
		return dbConnection.createBlob();
	}

	public Clob createClob() throws SQLException {
		return dbConnection.createClob();
	}

	public NClob createNClob() throws SQLException {
		return dbConnection.createNClob();
	}

	public SQLXML createSQLXML() throws SQLException {
		return dbConnection.createSQLXML();
	}

	public Struct createStruct(String typeName, Object[] elements) throws SQLException {
		return dbConnection.createStruct(typeName, elements);
	}

	public Properties getClientInfo() throws SQLException {
		return dbConnection.getClientInfo();
	}

	public String getClientInfo(String name) throws SQLException {
		return dbConnection.getClientInfo(name);
	}

	public int getNetworkTimeout() throws SQLException {
		return dbConnection.getNetworkTimeout();
	}

	public String getSchema() throws SQLException {
		return dbConnection.getSchema();
	}

	public boolean isValid(int timeout) throws SQLException {
		return dbConnection.isValid(timeout);
	}

	/**
	 * isWrapperFor and unwrap answer for the driver connection, not for this wrapper.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return dbConnection.isWrapperFor(iface);
	}

	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		dbConnection.setClientInfo(properties);
	}

	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		dbConnection.setClientInfo(name, value);
	}

	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		dbConnection.setNetworkTimeout(executor, milliseconds);
	}

	public void setSchema(String schema) throws SQLException {
		dbConnection.setSchema(schema);
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		return dbConnection.unwrap(iface);
	}
}
