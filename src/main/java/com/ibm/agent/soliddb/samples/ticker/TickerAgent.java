/*
 * Grid agent that averages the price column of the ticker table. process computes a sum and a
 * count on one connection and returns them as an Object pair; complete merges all such pairs into
 * one overall average. initialize and prepare only log.
 */
package com.ibm.agent.soliddb.samples.ticker;

import com.ibm.agent.soliddb.gridagent.CETADataGridException;
import com.ibm.agent.soliddb.gridagent.GridAgent;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.Properties;

public class TickerAgent implements GridAgent, Serializable {
	private static final long serialVersionUID = 9058375311673823063L;
	private static final String COMPONENT = "TickerAgent";
	@Override
	public Object complete(Collection<Object> results) {
		System.out.println("********** " + COMPONENT + " complete **********");
		float sum = 0;
		int count = 0;
		// Entries may be CETADataGridException objects, which are printed and skipped, or null,
		// which is only logged.
		for (Object o : results) {
			if (o instanceof CETADataGridException) {
				CETADataGridException e = (CETADataGridException)o;
				e.printStackTrace();
				continue;
			}
			Object[] array = (Object[])o;
			if (array != null) {
				sum += (Float)array[0];
				count += (Integer)array[1];
				System.out.println("result=" + array[0] + "," + array[1]);
			} else {
				System.out.println("result=null");
			}
		}
		if (count > 0) {
			// For example, pairs (100.0, 10) and (50.0, 5) give 150.0 / 15 = 10.0; a total count
			// of 0 returns 0 instead of dividing.
			float avg = sum / count;
			System.out.println("average=" + avg);
			return Float.valueOf(avg);
		} else {
			System.out.println("no results were returned");
			return Float.valueOf(0);
		}
	}

	@Override
	public void initialize(Properties params) {
		System.out.println("********** " + COMPONENT + " initialize **********");
		System.out.println(params);
	}

	@Override
	public boolean prepare() {
		System.out.println("********** " + COMPONENT + " prepare **********");
		return true;
	}
	
	@Override
	public Object process(Connection con) {
		try {
			if (con == null) {
				return null;
			}
			PreparedStatement stmt = null;
			ResultSet rs = null;

			stmt = con.prepareStatement("select sum(price),count(price) from ticker");
			try {
				rs = stmt.executeQuery();
				// An aggregate without GROUP BY returns exactly one row; on an empty table SUM is
				// SQL NULL, which getFloat reads as 0.
				rs.next();
				float sum = rs.getFloat(1);
				int count = rs.getInt(2);
				System.out.println("********** " + COMPONENT + " process: sum=" + sum + " count=" + count + " **********");
				return new Object[] {Float.valueOf(sum), Integer.valueOf(count)};
			} finally {
				// The nested finally closes the statement even when closing the result set throws.
				try {
					if (rs != null) {
						rs.close();
					}
				} finally {
					stmt.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
