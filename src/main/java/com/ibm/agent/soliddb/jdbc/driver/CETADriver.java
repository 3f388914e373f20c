/*
 * Registers a JDBC driver for "jdbc:ceta:" URLs and turns each connect call into one of two kinds
 * of connection. A logical connection's server is picked through a catalog by role. A physical
 * CETAConnection is built from the URL itself. Loading the class loads the solidDB driver,
 * registers one instance with DriverManager, and reads the reconnect mode, retry count and retry
 * interval from system properties once. For catalog URLs, connect merges URL parameters over the
 * caller's properties, hands them to CETAConnectionManager, and copies the chosen server name back
 * into the caller's Properties.
 */
package com.ibm.agent.soliddb.jdbc.driver;

import com.ibm.agent.config.Log;
import com.ibm.agent.soliddb.jdbc.config.XMLJDBCConfig;
import com.ibm.agent.soliddb.jdbc.impl.CETAConnection;
import com.ibm.agent.soliddb.jdbc.impl.CETAConnectionManager;
import com.ibm.agent.soliddb.jdbc.impl.CETAConstants;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class CETADriver implements Driver {
	private static final String COMPONENT = CETADriver.class.getName();
	
	private static final int MAJOR_VERSION = 1;
	private static final int MINOR_VERSION = 0;

	/**
	 * Guards initialized: the first call to initialize() sets it to true, and every later call
	 * returns at once.
	 */
	private static final Object lock = new Object();
	private static boolean initialized = false;

	private static final String RECONNECT = "ceta.jdbc.Reconnect";
	private static final String RECONNECT_RETRY = "ceta.jdbc.Reconnect.Retry";
	private static final String RECONNECT_RETRY_INTERVAL = "ceta.jdbc.Reconnect.Retry.Interval";
	private static final String RECONNECT_AUTO = "auto";
	private static final String RECONNECT_AUTO_SIGNAL = "auto_signal";
	private static final String RECONNECT_NONE = "none";

	/**
	 * Set once in the static block from ceta.jdbc.Reconnect, matched ignoring case; an
	 * unrecognised value falls back to auto and is logged.
	 */
	private static int reconnectMode;
	private static final int _RECONNECT_AUTO = 0;
	public static final int _RECONNECT_AUTO_SIGNAL = 1;
	public static final int _RECONNECT_NONE = 2;
	/**
	 * Read from system properties with defaults of 10 attempts and 1000 milliseconds;
	 * CETAConnectionManager.getConnection uses both, so the defaults give at most 10 tries with
	 * about 1 s between failed ones.
	 */
	public static final int reconnectRetry;
	public static final long reconnectRetryInterval;

	static {
		try {
			Class.forName("solid.jdbc.SolidDriver");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			DriverManager.registerDriver(new CETADriver());

			String setting;

			// reconnectMode
			setting = System.getProperty(RECONNECT, RECONNECT_AUTO);
			if (setting.equalsIgnoreCase(RECONNECT_AUTO)) {
				reconnectMode = _RECONNECT_AUTO;
			} else if (setting.equalsIgnoreCase(RECONNECT_AUTO_SIGNAL)) {
				reconnectMode = _RECONNECT_AUTO_SIGNAL;
			} else if (setting.equalsIgnoreCase(RECONNECT_NONE)) {
				reconnectMode = _RECONNECT_NONE;
			} else {
				reconnectMode = _RECONNECT_AUTO;
				Log.error("CET00093E", COMPONENT, "<clinit>", new Object[] { setting });
			}

			// reconnectRetry
			setting = System.getProperty(RECONNECT_RETRY, "10");
			// A non-numeric value, e.g. "ten", throws NumberFormatException, which the catch below
			// turns into a RuntimeException, so this class fails to initialize.
			reconnectRetry = Integer.parseInt(setting);

			// reconnectRetryInterval
			setting = System.getProperty(RECONNECT_RETRY_INTERVAL, "1000");
			reconnectRetryInterval = Long.parseLong(setting);
		} catch (Exception e) {
			throw new RuntimeException("Can't register driver!");
		}
	}

	public static void initialize() throws SQLException {
		synchronized (lock) {
			if (initialized) {
				return;
			}
			initialized = true;
		}
	}

	public static int getReconnectMode() {
		return reconnectMode;
	}

	public CETADriver() throws SQLException {
	}

	public boolean acceptsURL(String url) throws SQLException {
		// A null url throws NullPointerException here; connect catches it and rethrows it as an
		// SQLException whose message shows "null".
		return (url.startsWith(CETAConstants.URL_PREFIX));
	}

	/*
	 * an example of url in the case of physical connection <url> :==
	 * jdbc:ceta:[ <datasources> ] [ ;key=value ]... <datasources> :==
	 * <datasource> [ ;[ <datasource2> ;] [ <datasource3> ; [ <datasource4>;
	 * ]...] ]
	 * 
	 * an example of url in the case of logical connection <url1> :==
	 * jdbc:ceta://<catalog_datasource>/<role> [ ;key=value ]...
	 * <catalog_datasource> :== hostname:port <role> :== role name
	 */
	public Connection connect(String url, Properties info) throws SQLException {
		Connection conn = null;
		try {
			if (!acceptsURL(url)) {
				return null;
			}

			initialize();

			// Works on a copy, so URL parameters and the chosen server name stay off the caller's
			// object, except for the server name copied back below.
			Properties copiedInfo = (Properties) info.clone();

			if (url.startsWith(CETAConstants.CATALOG_URL_PREFIX)) {
				// url1 is specified.
				Properties properties = parseCatalogURL(url);
				// putAll lets URL parameters override caller properties with the same key; e.g.
				// info region=a with ";region=b" in the URL connects to region b.
				copiedInfo.putAll(properties);

				String catalogServerAddresses = copiedInfo.getProperty(CETAConstants.PROP_CATALOGSERVER);
				String user = copiedInfo.getProperty(CETAConstants.PROP_USER);
				String password = copiedInfo.getProperty(CETAConstants.PROP_PASSWORD);
				String region = copiedInfo.getProperty(CETAConstants.PROP_REGION, "<universe>");
				String role = copiedInfo.getProperty(CETAConstants.PROP_ROLE);

				// One manager exists per distinct catalog address string, so "host:1315" and
				// "HOST:1315" get separate managers.
				conn = CETAConnectionManager.getInstance(catalogServerAddresses).getConnection(user, password, region,
						copiedInfo, role);
			} else {
				// url is specified
				conn = new CETAConnection(url, copiedInfo);
			}
			// set the server name from copiedInfo to info
			{
				String serverNameTag = CETAConstants.PROP_SERVERNAME;
				// CETAConnectionManager stores this when it picks a server; copying it back lets
				// the caller see which server was chosen.
				String serverName = copiedInfo.getProperty(serverNameTag);
				if (serverName != null) {
					info.setProperty(serverNameTag, serverName);
				}
			}
			return conn;
		} catch (SQLException e) {
			// SQLExceptions pass through unchanged, so their SQLState and error code reach the
			// caller.
			throw e;
		} catch (Exception e) {
			// Errors that are not SQLExceptions, such as index errors from a malformed URL, are
			// wrapped together with the url up to its first ";" and the message.
			throw new SQLException("failed to get a connection:" + String.valueOf(url).split(";")[0]
					+ ". the error message is \"" + e.getMessage() + "\"");
		}
	}

	/*
	 * parse catalog URL [input] url - "jdbc:ceta://catalog/primary;key1=val1;key2=val2"
	 * [return] properties - catalog | role | key1 | key2 | ...
	 */
	public static Properties parseCatalogURL(String url) {
		Properties properties = new Properties();
		// part1 : input as catalog
		String[] token = url.split("/");
		properties.setProperty(CETAConstants.PROP_CATALOGSERVER, token[2]);
		// part2 : get role and optional properties
		String[] roleAndParams = token[3].split(";");
		properties.setProperty(CETAConstants.PROP_ROLE, roleAndParams[0]);
		for (int i = 1; i < roleAndParams.length; i++) {
			// Each parameter needs an "=". The value is everything after the first "=", while "k"
			// throws ArrayIndexOutOfBoundsException. For a repeated key, the last value wins.
			String keyValue[] = roleAndParams[i].split("=", 2);
			String key = keyValue[0];
			String value = keyValue[1];
			properties.setProperty(key, value);
		}
		return properties;
	}

	public int getMajorVersion() {
		return MAJOR_VERSION;
	}

	public int getMinorVersion() {
		return MINOR_VERSION;
	}

	/**
	 * Builds one entry per key in a map so that later sources overwrite earlier ones. The four
	 * known keys start with null values, each caller property then sets or adds a value, and URL
	 * parameters do the same last. Known keys keep their description and required flag when their
	 * value is overwritten.
	 */
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		if (acceptsURL(url)) {
			HashMap<String, DriverPropertyInfo> map = new HashMap<String, DriverPropertyInfo>();
			DriverPropertyInfo dpinfo;
			String key;

			// user
			key = CETAConstants.PROP_USER;
			dpinfo = new DriverPropertyInfo(key, null);
			dpinfo.description = "the database user on whose behalf the connection is being made";
			// Only user and password are marked required; region and config are optional.
			dpinfo.required = true;
			map.put(key, dpinfo);

			// password
			key = CETAConstants.PROP_PASSWORD;
			dpinfo = new DriverPropertyInfo(key, null);
			dpinfo.description = "the user's password";
			dpinfo.required = true;
			map.put(key, dpinfo);

			// region
			key = CETAConstants.PROP_REGION;
			dpinfo = new DriverPropertyInfo(key, null);
			dpinfo.description = "the region to which the connection is being made (default is <universe>)";
			map.put(key, dpinfo);

			// config
			key = CETAConstants.PROP_CONFIG;
			dpinfo = new DriverPropertyInfo(key, null);
			dpinfo.description = "the jdbc driver configuration file (default is "
					+ XMLJDBCConfig.JDBCCONFIG_FILENAME + ")";
			map.put(key, dpinfo);

			// Phase0: properties
			{
				Iterator<Map.Entry<Object, Object>> iter = info.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<Object, Object> entry = iter.next();
					// Keys and values are cast to String, so a Properties object holding other
					// types throws ClassCastException.
					String key1 = (String) entry.getKey();
					String value = (String) entry.getValue();
					DriverPropertyInfo dpinfo1 = map.get(key1);
					if (dpinfo1 != null) {
						dpinfo1.value = value;
					} else {
						dpinfo1 = new DriverPropertyInfo(key1, value);
						map.put(key1, dpinfo1);
					}
				}
			}

			// Phase1: url
			if (url.startsWith(CETAConstants.CATALOG_URL_PREFIX)) {
				// Splits the same way as parseCatalogURL: the elements after the role in token[3]
				// are key=value pairs, each split on the first "=" only.
				String[] token = url.split("/");
				String[] roleAndParams = token[3].split(";");
				for (int i = 1; i < roleAndParams.length; i++) {
					String keyValue[] = roleAndParams[i].split("=", 2);
					String key1 = keyValue[0];
					String value = keyValue[1];
					DriverPropertyInfo dpinfo1 = map.get(key1);
					if (dpinfo1 != null) {
						dpinfo1.value = value;
					} else {
						dpinfo1 = new DriverPropertyInfo(key1, value);
						map.put(key1, dpinfo1);
					}
				}
			} else {
				// parse the datasource part
				String token = url.substring(CETAConstants.URL_PREFIX.length());
				// Everything after "jdbc:ceta:" is split on ";"; element 0 is the datasource and
				// each later element is read as key=value, so "jdbc:ceta:ds;user=u" yields user=u.
				String[] datasourceAndParams = token.split(";");
				for (int i = 1; i < datasourceAndParams.length; i++) {
					String keyValue[] = datasourceAndParams[i].split("=", 2);
					String key1 = keyValue[0];
					String value = keyValue[1];
					DriverPropertyInfo dpinfo1 = map.get(key1);
					if (dpinfo1 != null) {
						dpinfo1.value = value;
					} else {
						dpinfo1 = new DriverPropertyInfo(key1, value);
						map.put(key1, dpinfo1);
					}
				}
			}

			// Copies the map's values into the array, so their order follows HashMap iteration,
			// not the order in which they were added above.
			DriverPropertyInfo[] propInfo = new DriverPropertyInfo[map.size()];

			Iterator<Map.Entry<String, DriverPropertyInfo>> mapIter = map.entrySet().iterator();
			for (int i = 0; i < propInfo.length; i++) {
				Map.Entry<String, DriverPropertyInfo> mapEntry = mapIter.next();
				propInfo[i] = mapEntry.getValue();
			}
			return propInfo;
		} else {
			throw new SQLException("invalid url", CETAConstants.SQLSTATE, CETAConstants.ERRORCODE);
		}
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
		// No java.util.logging parent logger is offered, so callers always get
		// SQLFeatureNotSupportedException.
		throw new SQLFeatureNotSupportedException();
	}

	public static boolean isCETAConnection(Connection con) {
		return (con instanceof CETAConnection);
	}
}
