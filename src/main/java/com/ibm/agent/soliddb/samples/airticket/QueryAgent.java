/*
 * Grid agent that runs one fixed join over bin, seat, price, chuukei and pricetype loop times and
 * times the whole run. Each pass copies every result row into a list of eleven values, and all
 * passes add to one shared list. The returned map holds elapsed milliseconds, loop, average
 * milliseconds per pass and "query", the total number of rows gathered. initialize reads loop and
 * numofdata; process returns null on a null connection or any exception.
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

public class QueryAgent implements GridAgent, Serializable {
	private static final long serialVersionUID = 9058375311673823063L;
	private static final String COMPONENT = "QueryAgent";
	/**
	 * The query has no parameters and only literal filters, so each pass runs exactly the same
	 * statement, ordered by depttime.
	 */
	private static final String sql = "select b.binmei,b.depttime,b.arrivaltime,b.kishu,t.ticketname,t.class,p.price,p.milage,s.seat,c.chuukei1,c.chuukei2" +
		" from bin b, seat s, price p, chuukei c, pricetype t" +
		" where b.dept='FUK' and b.arrival='CTS' and b.binid=s.binid and s.deptdate='2009-03-28' and p.tickettype=s.tickettype and b.dept=p.dept" +
		" and b.arrival=p.arrival and s.deptdate=p.deptdate and c.dept=b.dept and c.arrival=b.arrival and p.tickettype=t.tickettype and t.class='0'" +
		" order by b.depttime";
		
	int loop = 1;
	int numOfData = 100;
	
	public Object complete(Collection<Object> results) {
		System.out.println("********** QueryAgent complete **********");
		return results;
	}

	public void initialize(Properties params) {
		System.out.println("********** QueryAgent initialize **********");
		String l = params.getProperty("loop", "1");
		loop = Integer.parseInt(l);
		
		l = params.getProperty("numofdata", "100");
		numOfData = Integer.parseInt(l);
	}

	public boolean prepare() {
		System.out.println("********** QueryAgent prepare **********");
		return true;
	}

	public Object process(Connection con) {
		try {
			HashMap<String, Object> result = new HashMap<String, Object>();
			// The list accumulates across passes, so with unchanged data "query" is rows per pass
			// times loop, e.g. 5 rows and loop 3 give 15.
			ArrayList<ArrayList<Object>> list = new ArrayList<ArrayList<Object>>();
			if (con == null) return null;
			
			System.out.println("start sql");
			PreparedStatement stmt = con.prepareStatement(sql);
			
			try {
				long st = System.currentTimeMillis();

				for (int i = 0; i < loop; i++) {
					// Re-executing the same PreparedStatement closes the result set from the
					// previous pass, as JDBC specifies.
					ResultSet rs = stmt.executeQuery();
					while (rs.next()) {
						// binmei,depttime,arrivaltime,kishu,ticketname,class,price,milage,seat,chuukei1,chuukei2
						ArrayList<Object> ret = new ArrayList<Object>();
						String binmei = rs.getString(1);
						ret.add(binmei);
						Time depttime = rs.getTime(2);
						ret.add(depttime);
						Time arrivaltime = rs.getTime(3);
						ret.add(arrivaltime);
						String kishu = rs.getString(4);
						ret.add(kishu);
						String ticketname = rs.getString(5);
						ret.add(ticketname);
						String tojoclass = rs.getString(6);
						ret.add(tojoclass);
						// getInt returns 0 for SQL NULL, so a null price, milage or seat shows up
						// as 0, whereas null strings and times stay null.
						int price = rs.getInt(7);
						ret.add(Integer.valueOf(price));
						int milage = rs.getInt(8);
						ret.add(Integer.valueOf(milage));
						int numofseat = rs.getInt(9);
						ret.add(Integer.valueOf(numofseat));
						String chukei1 = rs.getString(10);
						ret.add(chukei1);
						String chukei2 = rs.getString(11);
						ret.add(chukei2);
						list.add(ret);
					}
				}
				long ed = System.currentTimeMillis();
				
				long elaps = ed - st;
				// This is the average per pass, not per row; loop 0 gives NaN through double
				// division.
				double avg = (double)elaps / loop;
				result.put("elaps", elaps);
				result.put("loop", loop);
				result.put("average", avg);
				// Only the row count is returned; the collected rows themselves are not placed in
				// the map.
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
