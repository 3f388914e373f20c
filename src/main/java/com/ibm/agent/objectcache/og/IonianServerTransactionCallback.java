/*
 * Server-side transaction callback that ties the base JDBC handling to an AgentServerBoot and
 * holds the server's configuration properties. Its setters either keep values here (agent and data
 * source definitions, catalog server) or pass them straight to static settings in AgentServerImpl
 * and ServerInfoManager. The partition id and data source pool come from the boot, so until
 * setAgentServerBoot is called, the base begin, commit and rollback do nothing. prepareStart picks
 * the ServerInfo describing this partition's primary, choosing by version between the record held
 * by ServerInfoManager and a locally cached or newly created one.
 */
package com.ibm.agent.objectcache.og;

import com.ibm.agent.config.Log;
import com.ibm.agent.manager.DataSourcePool;
import com.ibm.agent.objectgrid.impl.AgentServerImpl;
import com.ibm.websphere.objectgrid.BackingMap;
import com.ibm.websphere.objectgrid.ObjectGrid;
import com.ibm.websphere.objectgrid.plugins.TransactionCallbackException;

import java.sql.SQLException;

import javax.naming.NamingException;

public class IonianServerTransactionCallback extends IonianTransactionCallback {

    private static final String COMPONENT = IonianServerTransactionCallback.class.getName();

    /**
     * Default definition file name, replaced by setAgentDef.
     */
    private String agentDef = "agent.xml";
    private String dataSourceDef = null;
    private AgentServerBoot boot;
    /**
     * Filled by agentManagerPostConfiguration and null before it; the base begin passes this value
     * to each new connection manager.
     */
    private String primaryDataSourceName = null;
    private String catalogServer = null;
    /**
     * Cached ServerInfo: created lazily by getServerInfo and replaced by getServerInfoAsPrimary
     * and setServerInfo.
     */
    private ServerInfo serverInfo = null;

    public IonianServerTransactionCallback()  {

    }

    public AgentServerBoot getAgentServerBoot() {
        return boot;
    }

    @Override
    public int getPartitionID() {
        if (boot == null) return -1;
        return boot.getPartitionID();
    }

    public void setAgentDef(String agentDef) {
        this.agentDef = agentDef;
    }

    public String getAgentDef() {
        return agentDef;
    }

    public void setDataSourceDef(String dataSourceDef) {
        this.dataSourceDef = dataSourceDef;
    }

    public String getDataSourceDef() {
        return dataSourceDef;
    }

    public void setAgentServerBoot(AgentServerBoot boot) {
        if (Log.debugEnabled()) Log.debug("CET00107D", COMPONENT, "setAgentServerBoot", this, boot);
        this.boot = boot;
    }

    /**
     * Sets a static value in AgentServerImpl, so it affects the whole process, not only this
     * callback.
     */
    public void setThread(int n) {
        AgentServerImpl.setThreadNumber(n);
    }

    public void setCatalogServer(String catalogServer) {
        this.catalogServer = catalogServer;
    }

    public String getCatalogServer() {
        return this.catalogServer;
    }

    @Override
    public String getPrimaryDataSourceName() {
        return primaryDataSourceName;
    }

    public void setSubnetName(String name) {
        ServerInfoManager.setSubnetName(name);
    }

    public void setAgentManagerStartRetry(int retry) {
        AgentServerImpl.setGetAgentManagerRetry(retry);
    }

    public void setAgentManagerStartInterval(long interval) {
        AgentServerImpl.setGetAgentManagerInterval(interval);
    }

    @Override
    public void initialize(ObjectGrid objectGrid) throws TransactionCallbackException {
        super.initialize(objectGrid);
    }

    public void agentManagerPreConfiguration(AgentServerBoot boot) throws Exception {
    }

    public void agentManagerPostConfiguration(AgentServerBoot boot) throws Exception {
        primaryDataSourceName = boot.getAgentManager().getDefaultDataSource();
    }

    

    @Override
    public DataSourcePool getDataSourcePool() {
        if (Log.debugEnabled()) Log.debug("CET00108D", COMPONENT, "getDataSourcePool", this, boot);
        if (boot == null) return null;
        return boot.getDataSourcePool();
    }


    public void backingMapConfigured(BackingMap backingMap) throws SQLException, NamingException {
    }

    public void prepareStart(int partitionID, boolean primary) throws Exception {
        
        ServerInfo si = null;

        // For the primary, a local ServerInfo is kept only when it is newer than the registered
        // one. With local version 1500, a registered 1200 keeps the local copy, while a registered
        // 1500 or 1700 replaces it.
        if (primary) {
            si = ServerInfoManager.getServerInfo(partitionID, getCatalogServer());
            if (si == null) {
                si = getServerInfoAsPrimary();
            }
            else {
                if (this.serverInfo != null) {
                    if (this.serverInfo.getVersion() <= si.getVersion()) {
                        this.setServerInfo(si);
                    }
                    else {
                        si = getServerInfo();
                    }
                }
                else {
                    // With no local cache, the registered record is set aside, and a new one
                    // stamped with the current time is created.
                    si = getServerInfoAsPrimary();
                }
            }
        }
        else {
            // A replica adopts the registered record when there is one; otherwise it keeps its
            // cached record or lazily creates its own.
            si = ServerInfoManager.getServerInfo(partitionID, getCatalogServer());
            if (si != null) {
                this.setServerInfo(si);
            }
            si = getServerInfo();
        }
        Log.info(partitionID, "CET00105I", COMPONENT, "prepareStart", si);
        
    }

    public void readyForOpenServices(int partitionID) throws Exception {
        

    }

    public ServerInfo getServerInfo() throws Exception {
        if (this.serverInfo != null) return this.serverInfo;
        this.serverInfo = createServerInfo();
        return this.serverInfo;
    }

    public ServerInfo getServerInfoAsPrimary() throws Exception {
        this.serverInfo = createServerInfo();
        return this.serverInfo;
    }

    public void setServerInfo(ServerInfo si) {
        this.serverInfo = si;
    }

    public ServerInfo createServerInfo() throws Exception {
        // Uses the boot's partition id, so it is -1 if no boot is set yet.
        ServerInfo si = new ServerInfo(getPartitionID());
        si.setCatalogServer(getCatalogServer());
        si.setPrimaryHostname(ServerInfoManager.getHostName());
        // The version is the creation time in milliseconds, which is what prepareStart compares.
        si.setVersion(System.currentTimeMillis());
        String sname = ServerInfoManager.getServerName();
        if (sname != null) {
            si.setPrimaryServername(sname);
        }
        return si;
    }
}
