/*
 * Plugs solidDB into the grid server's partition lifecycle. Configuration setters run first,
 * initialize defaults the data source, and backingMapConfigured keeps the partition manager.
 * prepareStart loads the region XML once per process and joins the partition to a region.
 * readyForOpenServices then builds a SolidDBResource, starts either solidDB or a companion server
 * and republishes the server info. The solidDB port and the parsed configuration are static and
 * shared by every instance under one lock, while the region, role and directory belong to each
 * instance.
 */
package com.ibm.agent.soliddb;

import com.ibm.agent.config.Log;
import com.ibm.agent.impl.Version;
import com.ibm.agent.manager.AgentManager;
import com.ibm.agent.manager.QueryStatement;
import com.ibm.agent.manager.Statement;
import com.ibm.agent.objectcache.og.AgentServerBoot;
import com.ibm.agent.objectcache.og.IonianServerTransactionCallback;
import com.ibm.agent.objectcache.og.ServerInfo;
import com.ibm.agent.objectcache.og.ServerInfoManager;
import com.ibm.agent.region.RegionManager;
import com.ibm.agent.region.ServerEntry;
import com.ibm.websphere.objectgrid.BackingMap;
import com.ibm.websphere.objectgrid.ObjectGrid;
import com.ibm.websphere.objectgrid.PartitionManager;
import com.ibm.websphere.objectgrid.plugins.TransactionCallbackException;

import java.sql.SQLException;

import javax.naming.NamingException;

public class SolidDBTransactionCallback extends IonianServerTransactionCallback {

	private static final String COMPONENT = SolidDBTransactionCallback.class.getName();
	private static final String LISTEN_PORT_BASE = "ceta.config.ListenPortBase";

	static {
		// Runs once when the class loads. With ceta.config.ListenPortBase unset the base is 10000,
		// and a non-numeric value makes parseInt throw, so class initialization fails.
		Version.setVersion(new SolidVersion());
		// set the listener port base value.
		String d = System.getProperty(LISTEN_PORT_BASE, "10000");
		int p = Integer.parseInt(d);
		RegionManager.getInstance().setPortBase(p);
	}

	private static final Object lock = new Object();
	/**
	 * A value of -1 means no port has been set yet.
	 */
	private static int mySolidDBPort = -1;

	private static XMLCETAConfig xmlRegionDef = null;

	/**
	 * True only on the instance whose prepareStart loaded the shared configuration, and only that
	 * instance starts a companion server and stores server info.
	 */
	private boolean booted = false;

	// DataSource
	private String dataSourceName = null;

	// Commands
	private String initServerCommand = null;
	private String initDBCommand = null;
	private String removeDBFile = null;

	// Partition related
	private String configFile = null;
	private PartitionManager partitionManager = null;
	private String regionName = null;
	private int serverTypeAndServerRole = -1;
	private String solidDBDir = null;

	public static int setSolidDBPort(int port) {
		synchronized (lock) {
			// The first setter wins: after setSolidDBPort(1964), a later setSolidDBPort(2000)
			// leaves 1964 and returns it.
			if (mySolidDBPort == -1) {
				mySolidDBPort = port;
			}
		}
		return mySolidDBPort;
	}

	public static void changeSolidDBPort(int port) {
		synchronized (lock) {
			// Overwrites the port unconditionally, unlike setSolidDBPort.
			mySolidDBPort = port;
		}
	}

	public static int getSolidDBPort() {
		synchronized (lock) {
			return mySolidDBPort;
		}
	}

	@Override
	public void setCatalogServer(String catalogServer) {
		super.setCatalogServer(catalogServer);
		RegionManager.getInstance().setCatalogServer(catalogServer);
	}

	public void setDataSourceName(String name) {
		this.dataSourceName = name;
	}

	public void setConfigFile(String configFile) {
		this.configFile = configFile;
	}

	public String getConfigFile() {
		return this.configFile;
	}

	public void setRemoveDBFile(String file) {
		this.removeDBFile = file;
	}

	public String getDataSourceName() {
		return this.dataSourceName;
	}

	public void setInitServerCommand(String initServerCommand) {
		this.initServerCommand = initServerCommand;
	}

	public String getInitServerCommand() {
		return this.initServerCommand;
	}

	public void setInitDBCommand(String initDBCommand) {
		this.initDBCommand = initDBCommand;
	}

	public String getInitDBCommand() {
		return this.initDBCommand;
	}

	public String getRemoveDBFile() {
		return this.removeDBFile;
	}

	public String getRegionName() {
		return this.regionName;
	}

	public int getServerTypeAndServerRole() {
		return this.serverTypeAndServerRole;
	}

	@Override
	public void initialize(ObjectGrid objectGrid) throws TransactionCallbackException {

		// The default name is set before super.initialize runs.
		if (dataSourceName == null) {
			// fall back to the default embedded data source
			dataSourceName = "java:comp/env/jdbc/Embedded";
			Log.warning("CET00069W", COMPONENT, "initialize", new Object[] { dataSourceName });
		}

		super.initialize(objectGrid);
	}

	@Override
	public void agentManagerPreConfiguration(AgentServerBoot boot) throws Exception {
		AgentManager manager = boot.getAgentManager();
		// Classes are loaded by name. A missing class throws ClassNotFoundException, and a class
		// of the wrong type throws ClassCastException from asSubclass.
		Class<? extends Statement> cls = Class.forName("com.ibm.agent.soliddb.SolidDBDefaultStatement")
				.asSubclass(Statement.class);
		manager.setDefaultStatementClass(cls);
		Class<? extends QueryStatement> qcls = Class.forName("com.ibm.agent.soliddb.SolidDBDefaultQueryStatement")
				.asSubclass(QueryStatement.class);
		manager.setDefauleQueryStatementClass(qcls);
	}

	@Override
	public void agentManagerPostConfiguration(AgentServerBoot boot) throws Exception {
	}

	@Override
	public void backingMapConfigured(BackingMap backingMap) throws SQLException, NamingException {
		// prepareStart and readyForOpenServices pass the partition manager kept here to
		// getOGPartitionKey, so this must run before them.
		partitionManager = backingMap.getPartitionManager();
		RegionManager.getInstance().setNumOfPartitions(partitionManager.getNumOfPartitions());
	}

	@Override
	public void prepareStart(int partitionID, boolean primary) throws Exception {

		// Without a config file nothing is joined, so regionName stays null and
		// serverTypeAndServerRole stays -1.
		if (configFile == null) {
			// must specify the parameter..
			Log.error(partitionID, "CET00084E", COMPONENT, "prepareStart", new Object[0]);
			return;
		}

		synchronized (lock) {
			// The XML is parsed once per process, and later instances reuse it and leave booted
			// false.
			if (xmlRegionDef == null) {
				booted = true;
				xmlRegionDef = XMLCETAConfig.getInstance(configFile);
				Log.info(partitionID, "CET00258I", COMPONENT, "prepareStart", new Object[] { configFile });
			}
		}

		SolidDBServerInfo si = (SolidDBServerInfo) getServerInfoAsPrimary();
		Log.info(partitionID, "CET00105I", COMPONENT, "prepareStart", new Object[] { si });

		// Every call feeds the server groups and region definitions to RegionManager again before
		// joining.
		RegionManager.getInstance().setServerGroupInfos(xmlRegionDef.getServerGroupInfos());
		RegionManager.getInstance().initialize(xmlRegionDef.getRegionsAutoStart(),
											   xmlRegionDef.getRegionNameAndAutoStarts(),
											   xmlRegionDef.getSolidDBServerTypeInfo(),
											   xmlRegionDef.getServerTypeInfos());

		String pkey = RegionManager.getOGPartitionKey(partitionManager, partitionID);
		// Joining yields this partition's region and packed type-and-role, which select the
		// solidDB directory and later the boot path.
		ServerEntry entry = RegionManager.getInstance().join(partitionID, pkey);

		regionName = entry.getRegionName();
		serverTypeAndServerRole = entry.getServerTypeAndServerRole();
		solidDBDir = xmlRegionDef.getSolidDBDir(regionName);
	}

	@Override
	public ServerInfo createServerInfo() throws Exception {
		SolidDBServerInfo si = new SolidDBServerInfo(getPartitionID());
		si.setPrimaryHostname(ServerInfoManager.getHostName());
		si.setCatalogServer(getCatalogServer());
		// Uses whatever port has been set so far, or -1 if none.
		si.setSolidDBPort(mySolidDBPort);
		si.setVersion(System.currentTimeMillis());
		si.setPrimaryServername(ServerInfoManager.getServerName());
		return si;
	}

	@Override
	public void readyForOpenServices(int partitionID) throws Exception {

		Log.info(partitionID, "CET00260I", COMPONENT, "readyForOpenServices", new Object[] { partitionID });

		// Nothing starts unless a configuration was loaded in this process.
		if (xmlRegionDef == null) {
			return;
		}

		SolidDBServerInfo si = (SolidDBServerInfo) getServerInfo();

		String partitionKey = RegionManager.getOGPartitionKey(partitionManager, partitionID);

		int serverRole = RegionManager.toServerRole(serverTypeAndServerRole);
		// Primary, secondary and replica roles wait until the region's primary and secondary have
		// joined before the resource and its peer are set up.
		if (serverRole == RegionManager.ROLE_PRIMARY
				|| serverRole == RegionManager.ROLE_SECONDARY
				|| serverRole == RegionManager.ROLE_REPLICA) {
			SolidDBBoot.waitForPrimaryAndSecondaryJoin(regionName);
		}

		SolidDBResource res = new SolidDBResource();
		res.setRegionName(regionName);
		res.setServerTypeAndServerRole(serverTypeAndServerRole);
		res.setDataSourcePool(getDataSourcePool());
		res.setDataSourceName(getDataSourceName());
		res.setConnectionLock(getConnectionLock());
		res.setInitializeCommand(initServerCommand, initDBCommand);
		res.setRemoveDBFile(removeDBFile);
		res.setPartitionID(partitionID);
		res.setPartitionKey(partitionKey);
		res.setPeerInformation(regionName, serverTypeAndServerRole);
		res.setObjectGrid(getAgentServerBoot().getObjectGrid());
		res.setSolidDBDir(this.solidDBDir);

		// Registers the resource with SolidDBLoader before any server starts.
		SolidDBLoader.setSolidDBResource(res);

		// solidDB server roles always boot, while companion servers boot only on the instance that
		// loaded the configuration.
		if (RegionManager.isSolidDBServer(serverTypeAndServerRole)) {
			// solidDB
			SolidDBBoot.start(res);
		} else {
			// companion server
			if (booted) {
				PlainServerBoot.start(res);
			}
		}

		if (booted) {
			// Republishes the info with the region, role and current port, plus a fresh timestamp
			// as its version.
			si.setRegionName(regionName);
			si.setServerTypeAndServerRole(serverTypeAndServerRole);
			si.setPrimaryHostname(ServerInfoManager.getHostName());
			si.setSolidDBPort(mySolidDBPort);
			si.setPrimaryServername(ServerInfoManager.getServerName());
			si.setVersion(System.currentTimeMillis());
			ServerInfoManager.storeServerInfo(si);
		}

		RegionManager.getInstance().showRegions();
	}
}
