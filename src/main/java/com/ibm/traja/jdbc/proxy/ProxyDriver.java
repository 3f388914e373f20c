/*
 * A JDBC driver for URLs that start with jdbc:proxy:, which strips that prefix, opens a connection
 * through the driver registered for the remaining URL and returns it wrapped in a logging proxy.
 * The target driver is located and loaded through DriverCatalog before DriverManager is asked for
 * it.
 */
package com.ibm.traja.jdbc.proxy;

import com.ibm.traja.jdbc.DriverCatalog;
import com.ibm.traja.util.proxy.LoggingProxyCallback;
import com.ibm.traja.util.proxy.ProxyCallback;
import com.ibm.traja.util.proxy.ProxyFactory;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.regex.Pattern;

public final class ProxyDriver implements Driver {
	private static final String URL_PREFIX = "jdbc:proxy:";
	
	private static final int MAJOR_VERSION = 1;
    private static final int MINOR_VERSION = 0;
    
    private static final Pattern JDBC_PACKAGES = Pattern.compile("javax?\\.sql\\..*");
    private static final ProxyCallback proxyCallback = new LoggingProxyCallback();
    
    static {
        try { 
        	DriverManager.registerDriver(new ProxyDriver());
        } catch (SQLException ex) {
        	ex.printStackTrace();
        }
    }
    
    private static String toTargetURL(final String url) {
    	// For example "jdbc:proxy:jdbc:h2:mem:test" becomes "jdbc:h2:mem:test".
    	return url.substring(URL_PREFIX.length());
    }
    
	public boolean acceptsURL(final String url) throws SQLException {
    	return (url != null && url.startsWith(URL_PREFIX));
    }
	
	public Connection connect(final String url, final Properties info) throws SQLException {
    	// Returning null for a foreign URL lets DriverManager try its other registered drivers.
    	if (!acceptsURL(url)) return null;
    	
    	final String targetURL = toTargetURL(url);
    	// Throws SQLException when the catalog has no driver for the target URL or cannot load it.
    	DriverCatalog.loadDriver(targetURL);
    	// Creates the target connection (wrapped)
        Connection con = DriverManager.getConnection(targetURL, info);
        // Only the Connection interface is proxied.
        con = (Connection) ProxyFactory.getProxy(new Class[] {Connection.class}, con, proxyCallback, JDBC_PACKAGES);
        return con;
    }
	
	public int getMajorVersion() {
		return MAJOR_VERSION;
	}
	
	public int getMinorVersion() {
        return MINOR_VERSION;
    }
	
	public DriverPropertyInfo[] getPropertyInfo(final String url, final Properties info) throws SQLException {
    	// No prefix check here, so the caller must pass a jdbc:proxy: URL.
    	final String targetURL = toTargetURL(url);
    	DriverCatalog.loadDriver(targetURL);
    	return DriverManager.getDriver(targetURL).getPropertyInfo(targetURL, info);
    }
	
	public boolean jdbcCompliant() {
        // Compliance of the target driver is unknown, so report false
        return false;
    }

	public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
    
}
