/*
 * Grid agent whose process also reports which region the connection belongs to, returning
 * regionName, sum and count. complete averages price across those triples. The region name comes
 * from RegionCatalog, by looking up the current server name after the query has run.
 */
package com.ibm.agent.soliddb.samples.ticker;

import com.ibm.agent.soliddb.catalog.RegionCatalog;
import com.ibm.agent.soliddb.catalog.ServerInfo;
import com.ibm.agent.soliddb.gridagent.CETADataGridException;
import com.ibm.agent.soliddb.gridagent.GridAgent;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.Properties;

public class TickerAgentOrig implements GridAgent, Serializable {
	private static final long serialVersionUID = 9058375311673823063L;
	private static final String COMPONENT = "TickerAgent";
	@Override
	public Object complete(Collection<Object> results) {
		System.out.println("********** " + COMPONENT + " complete **********");
		float sum = 0;
		int count = 0;
		for (Object o : results) {
			if (o instanceof CETADataGridException) {
				CETADataGridException e = (CETADataGridException)o;
				e.printStackTrace();
				continue;
			}
			// Null results, which come from a null connection or from any exception in process,
			// are skipped without logging.
			if (o == null) {
				continue;
			}
			Object[] array = (Object[])o;
			// Index 0 holds the region name, so sum and count sit at indices 1 and 2, one place
			// further on than in TickerAgent.
			sum += (Float)array[1];
			count += (Integer)array[2];
			System.out.println("result=" + array[0] + "," + array[1] + "," + array[2]);
		}		
		float avg = sum / count;
		System.out.println("average=" + avg);
		return Float.valueOf(avg);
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
			float sum;
			int count;
			try {
				rs = stmt.executeQuery();
				rs.next();
				sum = rs.getFloat(1);
				count = rs.getInt(2);
			} finally {
				// sum and count are copied to locals inside the try, so they stay usable after the
				// statement is closed.
				stmt.close();
			}
			System.out.println("********** " + COMPONENT + " process: sum=" + sum + " count=" + count + " **********");
			// An exception in the catalog lookup makes process return null, so the sum just
			// computed is dropped.
			String serverName = RegionCatalog.getServerName();
			ServerInfo si = RegionCatalog.getInstance().getServer(serverName);
			String regionName = si.getRegionName();
			return new Object[] {regionName, Float.valueOf(sum), Integer.valueOf(count)};
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
