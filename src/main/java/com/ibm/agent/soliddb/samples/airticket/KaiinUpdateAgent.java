/*
 * Grid agent that writes kaiin rows KAIIN#0 through KAIIN#(loop-1), each with an info string of
 * contentSize 'X' characters. For each id it selects the row FOR UPDATE, updates info if a row is
 * found and inserts otherwise, committing every numOfCommit ids and once more at the end.
 * initialize reads loop, numofcommit and contentsize; process returns elapsed milliseconds, loop
 * and average milliseconds per id, or null on a null connection or any exception.
 */
package com.ibm.agent.soliddb.samples.airticket;

import com.ibm.agent.soliddb.gridagent.GridAgent;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Properties;

public class KaiinUpdateAgent implements GridAgent, Serializable {
	private static final long serialVersionUID = 9058375311673823063L;
	private static final String COMPONENT = "KaiinUpdateAgent";
	
	private static final String select_sql = "SELECT kaiinid FROM kaiin WHERE kaiinid=? FOR UPDATE";
	private static final String insert_sql = "INSERT INTO kaiin VALUES(?,?)";
	private static final String update_sql = "UPDATE kaiin SET info=? WHERE kaiinid=?";
	
	int loop = 1;
	int numOfCommit = 100;
	
	/**
	 * Length of the info value; the default is 10000 both here and in initialize.
	 */
	int contentSize = 10000;
	
	public Object complete(Collection<Object> results) {
		return results;
	}

	public void initialize(Properties params) {
		String l = params.getProperty("loop", "1");
		loop = Integer.parseInt(l);
		
		l = params.getProperty("numofcommit", "1");
		numOfCommit = Integer.parseInt(l);
		
		l = params.getProperty("contentsize", "10000");
		contentSize = Integer.parseInt(l);
	}

	public boolean prepare() {
		System.out.println("********** KaiinUpdateAgent prepare **********");
		return true;
	}

	public Object process(Connection con) {
		try {
			HashMap<String, Object> result = new HashMap<String, Object>();
			
			if (con == null) return null;
			
			System.out.println("start sql");
			PreparedStatement select_stmt = con.prepareStatement(select_sql);
			PreparedStatement insert_stmt = con.prepareStatement(insert_sql);
			PreparedStatement update_stmt = con.prepareStatement(update_sql);
			
			StringBuffer sb = new StringBuffer();
			// The content is built once, before timing starts, so its cost is left out of elaps
			// and every row receives the same string.
			for(int i=0; i<contentSize; i++) sb.append("X");
			String content = sb.toString();
			try {
				long st = System.currentTimeMillis();

				int commit = 0;
				for (int i = 0; i < loop; i++) {
					String kaiinid = "KAIIN#"+i;
					select_stmt.clearParameters();
					select_stmt.setString(1, kaiinid);
					ResultSet rs = select_stmt.executeQuery();
					// Any returned row means the id exists and is updated; no row means it is
					// inserted.
					if(rs.next()) {
						update_stmt.clearParameters();
						update_stmt.setString(1, content);
						update_stmt.setString(2, kaiinid);
						update_stmt.execute();
					}
					else {
						insert_stmt.clearParameters();
						insert_stmt.setString(1, kaiinid);
						insert_stmt.setString(2, content);
						insert_stmt.execute();
					}
					commit ++;
					// Equality means a commit every exactly numOfCommit ids: with numofcommit 3
					// and loop 7, commits follow ids 2 and 5, and the final commit covers id 6.
					// With numofcommit 0 or below, the counter, which is at least 1 here, never
					// matches, so only the final commit runs.
					if(commit == numOfCommit) {
						con.commit();
						commit = 0;
					}
				}
				con.commit();

				long ed = System.currentTimeMillis();
				
				long elaps = ed - st;
				// Milliseconds per id; loop 0 yields NaN through double division.
				double avg = (double)elaps / loop;
				result.put("elaps", elaps);
				result.put("loop", loop);
				result.put("average", avg);

				System.out.println("done: loop="+loop+" average="+avg);
				return result;
			}
			finally {
				if (select_stmt != null) {
					select_stmt.close();
				}
				if (update_stmt != null) {
					update_stmt.close();
				}
				if (insert_stmt != null) {
					insert_stmt.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
