/*
 * Holds one pooled physical connection together with its cache key, the JDBC config version it was
 * made under, and its server's name. setConnection records the connection's auto-commit,
 * holdability, isolation, catalog, read-only flag and type map, so clearConnection can restore
 * them before the entry is reused.
 */
package com.ibm.agent.soliddb.jdbc.impl;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

class CETACachedConnectionEntry {
	private String key;
	private Connection con;
	private long jdbcConfigVersion;
	private String serverName;

	private boolean initialAutoCommit;
	private int initialHoldability;
	private int initialTransactionIsolation;
	private String initialCatalog;
	private boolean initialReadOnly;
	private Map<String, Class<?>> initialTypeMap;

	CETACachedConnectionEntry(String key, long jdbcConfigVersion) {
		this.key = key;
		this.jdbcConfigVersion = jdbcConfigVersion;
	}

	String getKey() {
		return key;
	}

	Connection getConnection() {
		return con;
	}

	void setConnection(Connection con, String serverName) throws SQLException {
		this.con = con;
		this.serverName = serverName;

		this.initialAutoCommit = con.getAutoCommit();
		this.initialHoldability = con.getHoldability();
		this.initialTransactionIsolation = con.getTransactionIsolation();
		this.initialCatalog = con.getCatalog();
		this.initialReadOnly = con.isReadOnly();
		this.initialTypeMap = con.getTypeMap();
	}

	/**
	 * Does nothing until setConnection has set a connection. An SQLException from any setter
	 * propagates, and CETAConnectionCache.put0 then closes the entry instead of pooling it.
	 */
	void clearConnection() throws SQLException {
		if (con != null) {
			con.setAutoCommit(initialAutoCommit);
			con.setHoldability(initialHoldability);
			con.setTransactionIsolation(initialTransactionIsolation);
			con.setCatalog(initialCatalog);
			con.setReadOnly(initialReadOnly);
			con.setTypeMap(initialTypeMap);

			con.clearWarnings();
		}
	}

	long getJDBCConfigVersion() {
		return jdbcConfigVersion;
	}

	/**
	 * Errors from close are ignored and con is cleared, so a second call does nothing.
	 */
	void close() {
		if (con != null) {
			try {
				con.close();
			} catch (SQLException e) {
			}
			con = null;
		}
	}

	public String getServerName() {
		return serverName;
	}
}
