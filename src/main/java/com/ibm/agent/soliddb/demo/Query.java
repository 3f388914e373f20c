/*
 * Runs a parameterized query built from a base statement and an ordered list of conditions, and
 * returns each row as a map from column name to value. The constructor takes a connection from
 * CManager, and close returns it. execute builds the statement, binds the condition values in
 * order, reads every row and closes the statement.
 */
package com.ibm.agent.soliddb.demo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class Query {
	LinkedList<Condition> conditions = new LinkedList<Condition>();
	
	/** a sql statement without where clause */
	String statement = null;

	Connection con = null;
	
	public Query(String dburl, String statement) throws SQLException {
		this.statement = statement;
		// The connection is held for the life of this object and goes back to CManager only
		// through close.
		con = CManager.getConnection(dburl);
	}
	
	/**
	 * Add a query condition
	 * @param cond
	 */
	public void addCondition(Condition cond) {
		conditions.add(cond);
	}
	
	/**
	 * Execute the query
	 * @return
	 * @throws SQLException 
	 */
	public List<HashMap<String, Object>> execute() throws SQLException {
		PreparedStatement stmt = getPreparedStatement(con);
		try {
		ResultSet rset = stmt.executeQuery();
		ResultSetMetaData md = rset.getMetaData();
		int len = md.getColumnCount();
		
		LinkedList<HashMap<String, Object>> list = new LinkedList<HashMap<String, Object>>();
		
		while( rset.next() ) {
			HashMap<String, Object> r = new HashMap<String, Object>();					
			// JDBC column indexes start at 1
			for( int i = 1; i <= len; i++ ) {
				String cname = md.getColumnName(i);
				Object v = rset.getObject(i);
				// If two columns share a name, the later one overwrites the earlier in the row
				// map.
				r.put(cname, v);
			}			
			list.add(r);
		}
				
		return list;
		} finally {
			// Closing the statement also closes its result set.
			stmt.close();
		}
	}
	
	public void close() {
		CManager.release(con);
	}

	private PreparedStatement getPreparedStatement(Connection con)
			throws SQLException {
		StringBuffer sb = new StringBuffer(statement);
		boolean first = true;
		// For example, "select * from t" with And("a","=",1) then Or("b","=","x") becomes "select
		// * from t where a=? or b=?".
		if (!conditions.isEmpty()) {
			sb.append(" where ");
			for (Condition c : conditions) {
				// Only the first condition renders without a connective, so its And or Or type has
				// no effect.
				sb.append(c.getCondition(first));
				first = false;
			}
		}
		String stmt = sb.toString();

		PreparedStatement ps = con.prepareStatement(stmt);

		if (!conditions.isEmpty()) {
			int i = 0;
			for (Condition c : conditions) {
				// JDBC parameter indexes start at 1
				i++;
				Object v = c.val;
				// Only String and Integer values are bound; a value of any other type gets no
				// setter call here.
				if (v instanceof String)
					ps.setString(i, (String) v);
				else if (v instanceof Integer)
					ps.setInt(i, (Integer) v);
			}
		}

		return ps;
	}
}
