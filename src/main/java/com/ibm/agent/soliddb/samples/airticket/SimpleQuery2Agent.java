/*
 * Grid agent that runs a fixed select on bin, filtered by literal dept and arrival values, loop
 * times and times the run. Each result row becomes a list of eight values, added to one list
 * shared by all passes. The returned map holds elapsed milliseconds, loop, average milliseconds
 * per pass and "query", the total number of rows read; initialize reads loop and numofdata, and
 * process returns null on a null connection or any exception.
 */
package com.ibm.agent.soliddb.samples.airticket;

import com.ibm.agent.soliddb.gridagent.GridAgent;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Properties;

public class SimpleQuery2Agent implements GridAgent, Serializable {
	private static final long serialVersionUID = 9058375311673823063L;
	private static final String COMPONENT = "SimpleQuery2Agent";
	/**
	 * Without parameters the statement is executed unchanged on every pass, so no parameters need
	 * setting or clearing inside the loop.
	 */
	private static final String sql = "select binid,binmei,dept,arrival,depttime,arrivaltime,kishu,koukuukaisha from bin where dept='FUK' and arrival='CTS'";
	
	int loop = 1;
	int numOfData = 100;
	
	public Object complete(Collection<Object> results) {
		System.out.println("********** SimpleQuery2Agent complete **********");
		return results;
	}

	public void initialize(Properties params) {
		System.out.println("********** SimpleQuery2Agent initialize **********");
		String l = params.getProperty("loop", "1");
		loop = Integer.parseInt(l);
		
		l = params.getProperty("numofdata", "100");
		numOfData = Integer.parseInt(l);
	}

	public boolean prepare() {
		System.out.println("********** SimpleQuery2Agent prepare **********");
		return true;
	}

	public Object process(Connection con) {
		try {
			HashMap<String, Object> result = new HashMap<String, Object>();
			// Shared across passes, so with unchanged data 4 matching rows and loop 10 leave 40
			// entries.
			ArrayList<ArrayList<Object>> list = new ArrayList<ArrayList<Object>>();
			if (con == null) return null;
			
			System.out.println("start sql");
			PreparedStatement stmt = con.prepareStatement(sql);
			
			try {
				long st = System.currentTimeMillis();

				for (int i = 0; i < loop; i++) {
					// Executing again closes the previous pass's result set, as JDBC specifies for
					// a re-executed statement.
					ResultSet rs = stmt.executeQuery();
					while (rs.next()) {
						ArrayList<Object> ret = new ArrayList<Object>();
						int binid = rs.getInt(1);
						// getInt reads a NULL binid as 0; it is boxed so it can sit in the Object
						// list beside the strings and times.
						ret.add(Integer.valueOf(binid));
						String binmei = rs.getString(2);
						ret.add(binmei);
						String dept = rs.getString(3);
						ret.add(dept);
						String arrival = rs.getString(4);
						ret.add(arrival);
						Time depttime = rs.getTime(5);
						ret.add(depttime);
						Time arrivaltime = rs.getTime(6);
						ret.add(arrivaltime);
						String kishu = rs.getString(7);
						ret.add(kishu);
						String koukuukaisha = rs.getString(8);
						ret.add(koukuukaisha);
						list.add(ret);
					}
				}
				long ed = System.currentTimeMillis();
				
				long elaps = ed - st;
				// Average per pass rather than per row; loop 0 makes this NaN, since the division
				// is in double.
				double avg = (double)elaps / loop;
				result.put("elaps", elaps);
				result.put("loop", loop);
				result.put("average", avg);
				// Only the count goes into the map, not the rows.
				result.put("query", list.size());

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
