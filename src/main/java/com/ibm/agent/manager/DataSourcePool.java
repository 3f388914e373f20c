package com.ibm.agent.manager;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.NamingException;

/**
 * DataSourcePool provides the way to access multiple divisions of databases for data partitioning.
 */
public interface DataSourcePool {
	/**
	 * partitionID selects which division of the named data source the connection comes from.
	 */
	public Connection getConnection(int partitionID,  String dsName) throws NamingException, SQLException;
	
	public void close(Connection conn) throws SQLException;

	public String getDriver(String dsName);
	public String getUrl(String dsName);
	public String getUser(String dsName);
	public String getPassword(String dsName);
}
