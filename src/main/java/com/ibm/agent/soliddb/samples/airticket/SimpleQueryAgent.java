/*
 * Grid agent that looks up bin rows by binid loop times, cycling through ids 0 to numOfData-1, and
 * copies each first matching row into a list of eight values. The returned map holds elapsed
 * milliseconds, loop, average milliseconds per lookup and "query", the number of rows collected.
 * initialize reads loop and numofdata; process returns null on a null connection or any exception.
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

public class SimpleQueryAgent implements GridAgent, Serializable {
	private static final long serialVersionUID = 9058375311673823063L;
	private static final String COMPONENT = "SimpleQueryAgent";
	private static final String sql = "select binid,binmei,dept,arrival,depttime,arrivaltime,kishu,koukuukaisha from bin where binid=?";
	
	int loop = 1;
	/**
	 * Sets how many distinct ids the lookups cycle through; with the default 100, binid 0 to 99
	 * are queried and then the cycle repeats.
	 */
	int numOfData = 100;
	
	public Object complete(Collection<Object> results) {
		System.out.println("********** SimpleQueryAgent complete **********");
		return results;
	}

	public void initialize(Properties params) {
		System.out.println("********** SimpleQueryAgent initialize **********");
		String l = params.getProperty("loop", "1");
		loop = Integer.parseInt(l);
		
		l = params.getProperty("numofdata", "100");
		numOfData = Integer.parseInt(l);
	}

	public boolean prepare() {
		System.out.println("********** SimpleQueryAgent prepare **********");
		return true;
	}

	public Object process(Connection con) {
		try {
			HashMap<String, Object> result = new HashMap<String, Object>();
			ArrayList<ArrayList<Object>> list = new ArrayList<ArrayList<Object>>();
			if (con == null) return null;
			
			System.out.println("start sql");
			PreparedStatement stmt = con.prepareStatement(sql);
			
			try {
				long st = System.currentTimeMillis();

				for (int i = 0; i < loop; i++) {
					// The modulo cycles the id: numofdata 3 with loop 7 queries 0,1,2,0,1,2,0. A
					// numofdata of 0 makes % throw ArithmeticException, which the outer catch
					// turns into a null result.
					stmt.setInt(1, i%numOfData);
					ResultSet rs = stmt.executeQuery();

					// Only the first row is read; when a binid matches no row, the getInt below
					// throws and the catch returns null for the whole run.
					rs.next();
					ArrayList<Object> ret = new ArrayList<Object>();
					int binid = rs.getInt(1);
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
				long ed = System.currentTimeMillis();
				
				long elaps = ed - st;
				// Milliseconds per lookup; loop 0 yields NaN through double division.
				double avg = (double)elaps / loop;
				result.put("elaps", elaps);
				result.put("loop", loop);
				result.put("average", avg);
				// Each pass adds exactly one entry, so on success "query" equals loop.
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
