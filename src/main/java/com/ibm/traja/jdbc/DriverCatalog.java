package com.ibm.traja.jdbc;

import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * A catalog to find JDBC drivers, with many commonly used drivers built in
 */
public class DriverCatalog {
	
	/**
	 * Finds a JDBC driver for the given URL
	 * @param URL URL the URL to find the JDBC driver for
	 * @return The name of the JDBC driver (as used by Class.forName())
	 * @throws SQLException If no JDBC driver is found for the URL
	 */
	public static String findDriver(final String URL) throws SQLException {
		final String driverName;
		// No colon follows "db2", so any URL beginning "jdbc:db2" matches, including longer names.
		if (URL.startsWith("jdbc:db2")) {
			driverName = "com.ibm.db2.jcc.DB2Driver";
		} else if(URL.startsWith("jdbc:derby:net:")) {
			driverName = "com.ibm.db2.jcc.DB2Driver";
		} else if(URL.startsWith("jdbc:derby://")) {
			driverName = "org.apache.derby.jdbc.ClientDriver";
		} else if(URL.startsWith("jdbc:derby:")) {
			driverName = "org.apache.derby.jdbc.EmbeddedDriver";
		} else if(URL.startsWith("jdbc:solid:")) {
			driverName = "solid.jdbc.SolidDriver";
		} else if(URL.startsWith("jdbc:ceta:")) {
			driverName = "com.ibm.agent.soliddb.jdbc.driver.CETADriver";
		} else if(URL.startsWith("jdbc:datadirect:db2")) {
			driverName = "com.ddtek.jdbc.db2.DB2Driver";
		} else if(URL.startsWith("jdbc:hsqldb:")) {
			driverName = "org.hsqldb.jdbcDriver";
		} else if(URL.startsWith("jdbc:h2:")) {
			driverName = "org.h2.Driver";
		} else if(URL.startsWith("jdbc:proxy:")) {
			driverName = "com.ibm.traja.jdbc.proxy.ProxyDriver";
		} else if(URL.startsWith("jdbc:odc:")) {
			driverName = "com.ibm.traja.jdbc.odc.ODCDriver";
		} else if(URL.startsWith("jdbc:vjdbc:")) {
			driverName = "de.simplicit.vjdbc.VirtualDriver";
		} else if(URL.startsWith("jdbc:rmi:")) {
			driverName = "org.objectweb.rmijdbc.Driver";
		} else if(URL.startsWith("jdbc:sequoia:")) {
			driverName = "org.continuent.sequoia.driver.Driver";
		} else {
			// Unknown prefixes fail here, before any driver lookup is tried.
			throw new SQLException("Cannot find JDBC driver for the URL: " + URL);
		}
		return driverName;
	}
	
	/**
	 * Finds and loads a JDBC driver for the given URL
	 * @param URL URL the URL to find the JDBC driver for
	 * @return The name of the JDBC driver (as used by Class.forName())
	 * @throws SQLException If no JDBC driver is found for the URL
	 */
	public static String loadDriver(final String URL) throws SQLException {
		// The URL is resolved first, so an unknown prefix throws even if some registered driver
		// would accept it.
		final String driverName = findDriver(URL);
		// First check if a driver is already loaded
		boolean already = false;
		try {
			// This throws SQLException when no registered driver accepts the URL.
			DriverManager.getDriver(URL);
			already = true;
		} catch (SQLException sqle) {
			// No driver found
		}
		if (already) {
			return driverName;
		}
		// Then try to load it
		try {
			// Loading the class is expected to let the driver register itself with DriverManager.
			Class.forName(driverName);
		} catch (ClassNotFoundException cnfe) {
			throw new SQLException("Cannot load JDBC driver: " + driverName);
		}
		return driverName;
	}
	
}
