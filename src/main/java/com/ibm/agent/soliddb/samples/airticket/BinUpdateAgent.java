/*
 * Grid agent that rewrites rows of table bin for binid 0 through loop-1: for each id it deletes
 * any row with that binid, then inserts a new row with generated values, committing in batches.
 * initialize sets loop and the batch size from properties; process does the work on the given
 * connection and returns elapsed milliseconds, loop and average milliseconds per id, or null on a
 * null connection or any exception.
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

public class BinUpdateAgent implements GridAgent, Serializable {
	private static final long serialVersionUID = 9058375311673823063L;
	private static final String COMPONENT = "BinUpdateAgent";
	
	private static final String delete_sql = "DELETE FROM bin WHERE binid=?";
	private static final String sql = "INSERT INTO bin VALUES(?,?,?,?,?,?,?,?)";
	
	int loop = 1;
	int numOfCommit = 100;
	
	public Object complete(Collection<Object> results) {
		System.out.println("********** BinUpdateAgent complete **********");
		return results;
	}

	public void initialize(Properties params) {
		System.out.println("********** BinUpdateAgent initialize **********");
		String l = params.getProperty("loop", "1");
		loop = Integer.parseInt(l);
		
		l = params.getProperty("numofcommit", "1");
		numOfCommit = Integer.parseInt(l);
	}

	public boolean prepare() {
		System.out.println("********** BinUpdateAgent prepare **********");
		return true;
	}

	public Object process(Connection con) {
		try {
			HashMap<String, Object> result = new HashMap<String, Object>();
			
			if (con == null) return null;
			
			System.out.println("start sql");
			PreparedStatement delete_stmt = con.prepareStatement(delete_sql);
			PreparedStatement stmt = con.prepareStatement(sql);
			
			try {
				long st = System.currentTimeMillis();

				int commit = 0;
				for (int i = 0; i < loop; i++) {
					delete_stmt.clearParameters();
					delete_stmt.setInt(1, i);
					// The delete runs before the insert in the same transaction, so a row with
					// this binid left by an earlier run is removed before the new one is written;
					// deleting an absent id simply affects no rows.
					delete_stmt.executeUpdate();
					stmt.clearParameters();
					stmt.setInt(1, i);
					stmt.setString(2, "BIN#"+i);
					stmt.setString(3, "DEPT");
					stmt.setString(4, "ARRIVAL");
					// Both times come from st, taken once before the loop, so every row shares
					// them.
					stmt.setTime(5, new Time(st));
					stmt.setTime(6, new Time(st+10000));
					stmt.setString(7, "KISHU");
					stmt.setString(8, "ANA");
					stmt.executeUpdate();
					commit ++;
					// Counts delete-and-insert pairs and commits after numOfCommit+1 of them; with
					// numofcommit 100, the first commit comes after ids 0 through 100.
					if(commit > numOfCommit) {
						con.commit();
						commit = 0;
					}
				}
				con.commit();

				long ed = System.currentTimeMillis();
				
				long elaps = ed - st;
				// Average is milliseconds per id; loop 0 gives NaN rather than an exception, since
				// the division is in double.
				double avg = (double)elaps / loop;
				result.put("elaps", elaps);
				result.put("loop", loop);
				result.put("average", avg);

				System.out.println("done: loop="+loop+" average="+avg);
				return result;
			}
			finally {
				// Both statements are closed in finally even when a statement fails mid-loop,
				// after which the outer catch returns null.
				if (stmt != null) {
					stmt.close();
				}
				if (delete_stmt != null) {
					delete_stmt.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
