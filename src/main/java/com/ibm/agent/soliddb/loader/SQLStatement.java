package com.ibm.agent.soliddb.loader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * This class encapsulates a SQL statement with parameters. It parses the SQL
 * statement and extracts its parameters.
 */
public class SQLStatement {
	private static final String COMPONENT = SQLStatement.class.getName();
	private final String sql;
	private final ArrayList<SQLParam> params;

	private boolean hasParam = false;

	private String lastParameters = null;

	/**
	 * Creates a new <code>SQLStatement</code> object.
	 * 
	 * @param sql sql statement
	 */
	public SQLStatement(String sql) throws Exception {
		// Only the parser's output is stored, not the text passed in.
		SQLParamParser parser = new SQLParamParser(sql);
		parser.parse();
		this.sql = parser.getSQL();
		this.params = parser.getParams();
		// Only RegionLoadInfoParam sets the flag. System and other parameters leave it false.
		for (SQLParam p : params) {
			if (p instanceof RegionLoadInfoParam) {
				hasParam = true;
				break;
			}
		}
	}

	/**
	 * Returns the pure SQL statement without parameters.
	 * 
	 * @return SQL statement
	 */
	public String getSQL() {
		return (sql);
	}

	/**
	 * Returns the parameters of the statement.
	 * 
	 * @return parameters
	 */
	public ArrayList<SQLParam> getParams() {
		// This is the internal list itself, so changes made by a caller affect later binding.
		return (params);
	}

	/**
	 * Detects if the statement has region load info parameters.
	 * 
	 * @return true if at least one parameter is a region load info parameter
	 */
	public boolean hasSQLParam() {
		return hasParam;
	}

	/**
	 * Returns a prepared statement which can be set the parameters and then used
	 * to execute the statement.
	 * 
	 * @param con connection
	 */
	public PreparedStatement prepareStatement(Connection con) throws SQLException {
		PreparedStatement pstmt = con.prepareStatement(sql);
		return (pstmt);
	}

	/**
	 * Sets all parameters on the prepared statement and remembers their values.
	 * 
	 * @param pstmt pstmt
	 * @param regionLoadInfo region load info
	 * @param previousResultValues previous result values
	 * @param systemParamValues value for system params
	 */
	public void setParameters(PreparedStatement pstmt, RegionLoadInfo regionLoadInfo, ResultValueSet previousResultValues,
			SystemParamValueSet systemParamValues) throws SQLException {
		// JDBC indexes start at 1. Parameters bind in list order, so the nth parameter fills the
		// nth placeholder.
		int idx = 1;
		final StringBuffer sb = new StringBuffer();
		for (SQLParam p : params) {
			p.setParameter(pstmt, idx++, regionLoadInfo, previousResultValues, systemParamValues);
			sb.append(p);
			sb.append(",");
		}
		// Used only by toString and null until the first call. With two system parameters it could
		// read "SYS:5,SYS:null,".
		lastParameters = sb.toString();
	}

	public String toString() {
		return "SQLStatement:" + sql + ":" + lastParameters;
	}
}
