/*
 * Grid agent that reads the info column of the kaiin row whose kaiinid comes from the "kaiinid"
 * property, selecting it FOR UPDATE, and returns that string. It returns null when the connection
 * is null or an exception occurs, and issues no commit.
 */
package com.ibm.agent.soliddb.samples.airticket;

import com.ibm.agent.soliddb.gridagent.GridAgent;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.Properties;

public class KaiinQueryAgent implements GridAgent, Serializable {
	private static final long serialVersionUID = 9058375311673823063L;
	private static final String COMPONENT = "KaiinQueryAgent";
	
	private static final String select_sql = "SELECT info FROM kaiin WHERE kaiinid=? FOR UPDATE";
	String kaiinid = null;
	String content = null;
	
	public Object complete(Collection<Object> results) {
		return results;
	}

	public void initialize(Properties params) {
		kaiinid = params.getProperty("kaiinid");
	}

	public boolean prepare() {
		return true;
	}

	public Object process(Connection con) {
		try {
			if (con == null) return null;
			
			PreparedStatement select_stmt = con.prepareStatement(select_sql);
			
			try {
				select_stmt.setString(1, kaiinid);
				ResultSet rs = select_stmt.executeQuery();
				if (rs.next()) {
					// content is a field rather than a local, so a later call on the same instance
					// that finds no row returns the value from the earlier call.
					content = rs.getString(1);
				}
				return content;
			}
			finally {
				if (select_stmt != null) {
					select_stmt.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
