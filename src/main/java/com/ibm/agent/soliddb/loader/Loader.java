/*
 * Declares the contract for a loader bound to one record and region. It is configured with
 * LoadInfo and RegionLoadInfo, load and inject connections and their data source names, and a
 * JDBCConnectionManager. It exposes load, inject and clearLog steps, and gets and sets insert,
 * update and delete collections of ResultValueSet.
 */
package com.ibm.agent.soliddb.loader;

import com.ibm.agent.impl.JDBCConnectionManager;

import java.sql.Connection;
import java.util.Collection;

public interface Loader {

	public void setLoadConnection(Connection conn);

	public Connection getLoadConnection();

	public void setJDBCConnectionManager(JDBCConnectionManager jcm);

	public JDBCConnectionManager getJDBCConnectionManager();

	public void setInjectConnection(Connection conn);

	public Connection getInjectConnection();

	public void setLoadInfo(LoadInfo loadInfo);

	public void setRegionLoadInfo(RegionLoadInfo regionLoadInfo);

	public void setLoadDataSourceName(String dataSourceName);

	public void setInjectDataSourceName(String dataSourceName);

	public String getLoadDataSourceName();

	public String getInjectDataSourceName();

	public String getRecordName();

	public String getRegionName();

	/**
	 * load, inject and clearLog take a Connection argument separate from the stored load and
	 * inject connections; implementations define the meaning of the int results.
	 */
	public int load(Connection conn, int loadSize) throws Exception;

	public int inject(Connection conn) throws Exception;

	public void clearLog(Connection conn) throws Exception;

	public int numberOfLoadedData();

	public Collection<ResultValueSet> getInsertData();

	public Collection<ResultValueSet> getUpdateData();

	public Collection<ResultValueSet> getDeleteData();

	public void setInsertData(Collection<ResultValueSet> col);

	public void setUpdateData(Collection<ResultValueSet> col);

	public void setDeleteData(Collection<ResultValueSet> col);

}
