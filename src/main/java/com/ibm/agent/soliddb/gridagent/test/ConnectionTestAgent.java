/*
 * Checks that a connection can read the configured table and, on success, returns the database
 * product name. SQL failures come back as the returned value rather than being thrown, so complete
 * hands back a mix of names and exceptions.
 */
package com.ibm.agent.soliddb.gridagent.test;

import com.ibm.agent.soliddb.gridagent.GridAgent;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Properties;

public class ConnectionTestAgent implements GridAgent, Serializable {
	private static final long serialVersionUID = 2970934950520273541L;
	/**
	 * Static, so initialize changes it for every instance in this JVM, and its value is not
	 * carried when an agent is serialized.
	 */
	private static String table  = "ticker";

	@Override
	public Object complete(Collection<Object> results) {
		return results;
	}

	@Override
	public void initialize(Properties params) {
		table = params.getProperty("table","ticker");
	}

	@Override
	public boolean prepare() {
		return true;
	}

	@Override
	public Object process(Connection con) {
		if(con == null)
			return null;
		Statement stmt = null;
		try {
			stmt = con.createStatement();
			ResultSet rs = stmt.executeQuery("select * from "+table);
			int columnCount = rs.getMetaData().getColumnCount();
			// An empty column set is reported by returning an exception, not throwing one.
			if(columnCount < 1)
				return new SQLException("columnCount is lower than 1");
			DatabaseMetaData md = con.getMetaData();
			return md.getDatabaseProductName();
		} catch (SQLException e) {
			e.printStackTrace();
			return e;
		} finally {
			// Closing the statement also closes the result set opened on it.
			if(stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
