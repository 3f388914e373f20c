/*
 * Declares the property names and bean accessors shared by the proxy data sources; each constant
 * is both the key stored in the remembered properties and the bean property name looked up on the
 * implementation class.
 */
package com.ibm.traja.jdbc.proxy;

import java.sql.SQLException;

public interface ProxyDataSource {
	public static final String DATABASE_NAME = "databaseName";
	public static final String DATASOURCE_NAME = "dataSourceName";
	public static final String DESCRIPTION = "description";
	public static final String PORT_NUMBER = "portNumber";
	public static final String SERVER_NAME = "serverName";
	public static final String USER = "user";
	public static final String PASSWORD = "password";
	public static final String DRIVER_TYPE = "driverType";
	/**
	 * Upper case to match the bean name introspection derives from setURL and getURL.
	 */
	public static final String URL = "URL";
	public static final String CONFIG = "config";
	public static final String REGION = "region";
	
	void setDatabaseName(final String databaseName);
	String getDatabaseName();
	
	void setDataSourceName(final String dataSourceName);
	String getDataSourceName();
	
	void setDescription(final String description);
	String getDescription();
	
	void setPortNumber(final int portNumber);
	int getPortNumber();
	
	void setServerName(final String serverName);
	String getServerName();
	
	void setUser(final String user);
	String getUser();
	
	/**
	 * Write-only; no getter is declared.
	 */
	void setPassword(final String password);
	
	void setDriverType(final int driverType);
	int getDriverType();
	
	void setURL(final String url);
	String getURL();
	
	void setConfig(final String config);
	String getConfig();
	
	void setRegion(final String region);
	String getRegion();
	
	/**
	 * Must be called before other properties take effect on the underlying instance.
	 */
	void setDataSourceImplClass(final String dataSourceImplClass) throws SQLException;
	String getDataSourceImplClass();
}
