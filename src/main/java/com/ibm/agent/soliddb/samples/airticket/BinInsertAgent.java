/*
 * Grid agent that inserts loop rows into table bin with generated values, committing in batches,
 * and reports timing. initialize parses the loop count and batch size from properties; process
 * runs the inserts on the supplied connection and returns a map of total elapsed milliseconds, the
 * loop count and average milliseconds per row, or null when the connection is null or any
 * exception occurs.
 */
package com.ibm.agent.soliddb.samples.airticket;

import com.ibm.agent.soliddb.gridagent.GridAgent;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Time;
import java.util.Collection;
import java.util.HashMap;
import java.util.Properties;

public class BinInsertAgent implements GridAgent, Serializable {
	private static final long serialVersionUID = 9058375311673823063L;
	private static final String COMPONENT = "BinInsertAgent";
	
	private static final String sql = "INSERT INTO bin VALUES(?,?,?,?,?,?,?,?)";
	
	/**
	 * These defaults hold only if initialize is never called; initialize falls back to "1" for
	 * both, so numOfCommit becomes 1 when the property is absent.
	 */
	int loop = 1;
	int numOfCommit = 100;
	
	public Object complete(Collection<Object> results) {
		System.out.println("********** BinInsertAgent complete **********");
		return results;
	}

	public void initialize(Properties params) {
		System.out.println("********** BinInsertAgent initialize **********");
		String l = params.getProperty("loop", "1");
		// Integer.parseInt throws NumberFormatException on a non-numeric value, and initialize
		// does not catch it.
		loop = Integer.parseInt(l);
		
		l = params.getProperty("numofcommit", "1");
		numOfCommit = Integer.parseInt(l);
	}

	public boolean prepare() {
		System.out.println("********** BinInsertAgent prepare **********");
		return true;
	}

	public Object process(Connection con) {
		try {
			HashMap<String, Object> result = new HashMap<String, Object>();
			
			if (con == null) return null;
			
			System.out.println("start sql");
			PreparedStatement stmt = con.prepareStatement(sql);
			
			try {
				long st = System.currentTimeMillis();

				int commit = 0;
				for (int i = 0; i < loop; i++) {
					stmt.clearParameters();
					stmt.setInt(1, i);
					stmt.setString(2, "BIN#"+i);
					stmt.setString(3, "DEPT");
					stmt.setString(4, "ARRIVAL");
					// Every row gets the same two times, the start time and ten seconds after it,
					// both taken once before the loop.
					stmt.setTime(5, new Time(st));
					stmt.setTime(6, new Time(st+10000));
					stmt.setString(7, "KISHU");
					stmt.setString(8, "ANA");
					stmt.executeUpdate();
					commit ++;
					// The counter must exceed numOfCommit, so a commit follows every numOfCommit+1
					// rows; with numofcommit 1, rows 0 and 1 are inserted, then committed.
					if(commit > numOfCommit) {
						con.commit();
						commit = 0;
					}
				}
				// Commits whatever rows remain since the last batch commit.
				con.commit();

				long ed = System.currentTimeMillis();
				
				long elaps = ed - st;
				// The division is in double, so loop 0 gives NaN (0/0) or Infinity instead of
				// throwing.
				double avg = (double)elaps / loop;
				result.put("elaps", elaps);
				result.put("loop", loop);
				result.put("average", avg);

				System.out.println("done: loop="+loop+" average="+avg);
				return result;
			}
			finally {
				if (stmt != null) {
					stmt.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
