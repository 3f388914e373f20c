/*
 * Command-line driver and agent for exercising routing keys from a region catalog. main builds a
 * manager for the catalog named in its first argument. It then calls a fresh TestAgent with
 * grid-wide, per-region, loader and server keys in turn, printing a label before each call. The
 * agent prints each lifecycle step and counts ticker rows when it has a connection. Without a
 * connection it forwards a new agent to all grid primaries and returns that forwarded result.
 */
package com.ibm.agent.soliddb.gridagent.test;

import com.ibm.agent.soliddb.catalog.RegionCatalog;
import com.ibm.agent.soliddb.catalog.RegionInfo;
import com.ibm.agent.soliddb.gridagent.CETADataGridException;
import com.ibm.agent.soliddb.gridagent.GridAgent;
import com.ibm.agent.soliddb.gridagent.GridAgentManager;
import com.ibm.agent.soliddb.gridagent.RoutingKey;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;

public class TestAgent implements GridAgent, Serializable {
	private static final long serialVersionUID = 8879893073738880457L;
	private static final String USER = "cetaadmin";
	private static final String PASSWORD = "<password>";
	private final String catalog;
	/**
	 * Used only as a label in printed output; main sets it to "grid", a region name, a region name
	 * with "#loader" appended, or "server".
	 */
	String regionName;

	public static void main(String[] args) {
		String catalog = args[0];
		RegionCatalog regionCatalog = RegionCatalog.getInstance(catalog);
		try {
			GridAgentManager manager = GridAgentManager.getInstance(catalog, USER, PASSWORD);
			Collection<RegionInfo> r = regionCatalog.getRegions();
			// Region names are copied out first so the loop below can index them.
			String[] regions = new String[r.size()];
			int j = 0;
			for (RegionInfo ri : r) {
				regions[j] = ri.getRegionName();
				j++;
			}
			// Any key lookup may return null; that call is then skipped, but its label is still
			// printed.
			TestAgent agent = new TestAgent(catalog, "grid");
			RoutingKey rk = regionCatalog.getGridPrimaryRoutingKey(null);
			System.out.println("RegionCatalog.getGridPrimaryRoutingKey()");
			if(rk!=null)
				manager.callAgent(agent, rk);

			agent = new TestAgent(catalog, "grid");
			rk = regionCatalog.getGridSecondaryRoutingKey(null);
			System.out.println("RegionCatalog.getGridSecondaryRoutingKey()");
			if(rk!=null)
				manager.callAgent(agent, rk);

			agent = new TestAgent(catalog, "grid");
			rk = regionCatalog.getGridReplicaRoutingKey(null);
			System.out.println("RegionCatalog.getGridReplicaRoutingKey()");
			if(rk!=null)
				manager.callAgent(agent, rk);
			
			agent = new TestAgent(catalog, "grid");
			rk = regionCatalog.getGridPrimaryRoutingKey("loader");
			System.out.println("RegionCatalog.getGridPrimaryRoutingKey(loader)");
			if(rk!=null)
				manager.callAgent(agent, rk);

			agent = new TestAgent(catalog, "grid");
			rk = regionCatalog.getGridSecondaryRoutingKey("loader");
			System.out.println("RegionCatalog.getGridSecondaryRoutingKey(loader)");
			if(rk!=null)
				manager.callAgent(agent, rk);

			agent = new TestAgent(catalog, "grid");
			rk = regionCatalog.getGridReplicaRoutingKey("loader");
			System.out.println("RegionCatalog.getGridReplicaRoutingKey(loader)");
			if(rk!=null)
				manager.callAgent(agent, rk);
			
			for (int i = 0; i < regions.length; i++) {
				// The first non-null key among primary, secondary and replica becomes the
				// accumulator, so later keys are added into that same object.
				RoutingKey kk = null;
				agent = new TestAgent(catalog, regions[i]);
				rk = regionCatalog.getRegionAllPrimaryRoutingKey(regions[i],null);
				System.out.println("RegionCatalog.getRegionAllPrimaryRoutingKey("+regions[i]+")");
				if(rk!=null){
					manager.callAgent(agent, rk);
					kk = rk;
				}
				agent = new TestAgent(catalog, regions[i]);
				rk = regionCatalog.getRegionAllSecondaryRoutingKey(regions[i],null);
				System.out.println("RegionCatalog.getRegionAllSecondaryRoutingKey("+regions[i]+")");
				if(rk!=null){
					manager.callAgent(agent, rk);
					if(kk!= null)
						kk.add(rk);
					else
						kk = rk;
				}
				agent = new TestAgent(catalog, regions[i]);
				rk = regionCatalog.getRegionAllReplicaRoutingKey(regions[i],null);
				System.out.println("RegionCatalog.getRegionAllReplicaRoutingKey("+regions[i]+")");
				if(rk!=null) {
					manager.callAgent(agent, rk);
					if(kk!= null)
						kk.add(rk);
					else
						kk = rk;
				}
				System.out.println("RegionCatalog.getRegionAllXXXRoutingKey("+regions[i]+")");
				// This combined call reuses the agent built for the replica key.
				if(kk!=null)
					manager.callAgent(agent, kk);
				// Loader calls use grid keys scoped to the region and the loader name, labelled
				// with the region plus "#loader".
				agent = new TestAgent(catalog, regions[i]+"#loader");
				rk = regionCatalog.getGridPrimaryRoutingKey(regions[i],"loader");
				System.out.println("RegionCatalog.getRegionPrimaryRoutingKey("+regions[i]+",loader)");
				if(rk!=null)
					manager.callAgent(agent, rk);
				agent = new TestAgent(catalog, regions[i]+"#loader");
				rk = regionCatalog.getGridSecondaryRoutingKey(regions[i],"loader");
				System.out.println("RegionCatalog.getRegionSecondaryRoutingKey("+regions[i]+",loader)");
				if(rk!=null)
					manager.callAgent(agent, rk);
				agent = new TestAgent(catalog, regions[i]+"#loader");
				rk = regionCatalog.getGridReplicaRoutingKey(regions[i],"loader");
				System.out.println("RegionCatalog.getRegionReplicaRoutingKey("+regions[i]+",loader)");
				if(rk!=null)
					manager.callAgent(agent, rk);
			}

			agent = new TestAgent(catalog, "server");
			rk = regionCatalog.getServerRoutingKey("s0");
			System.out.println("RegionCatalog.getServerRoutingKey(s0)");
			if(rk!=null)
				manager.callAgent(agent, rk);

		} catch (Exception e) {
			// An exception from any lookup or call lands here after its trace is printed, skipping
			// every call that had not yet run.
			e.printStackTrace();
		}
	}

	public TestAgent(String catalog, String regionName) {
		this.catalog = catalog;
		this.regionName = regionName;
	}

	/**
	 * Prints every result, with a stack trace for each one that is a CETADataGridException, and
	 * returns a new list holding the same results.
	 */
	@Override
	public Object complete(Collection<Object> results) {
		System.out.println("*********** test agent complete[" + regionName + "]***********");
		System.out.println(results);
		for (Object o : results) {
			System.out.println("result=" + o);
			if (o instanceof CETADataGridException) {
				CETADataGridException e = (CETADataGridException) o;
				e.printStackTrace();
			}
		}
		return new ArrayList<Object>(results);
	}

	@Override
	public void initialize(Properties params) {
		System.out.println("*********** test agent initialize[" + regionName + "]***********");
		System.out.println(params);
	}

	@Override
	public boolean prepare() {
		System.out.println("*********** test agent prepare[" + regionName + "]***********");
		return true;
	}

	/**
	 * Returns the ticker row count as an Integer, the forwarded result when there is no
	 * connection, or null if anything throws.
	 */
	@Override
	public Object process(Connection con) {
		try {
			if (con != null) {
				PreparedStatement stmt = con.prepareStatement("select count(*) from ticker");
				try {
					ResultSet rs = stmt.executeQuery();
					// count(*) yields exactly one row, so the unchecked next is expected to
					// succeed.
					rs.next();
					int count = rs.getInt(1);
					System.out.println("********** test agent[" + regionName + "]:" + count + " ***********");
					return count;
				} finally {
					// Closing the statement also closes its result set.
					stmt.close();
				}
			}
			else {
				// no connection: running on a loader server, forward the call to all primaries
				System.out.println("********** test agent[" + regionName + "]: loader server ***********");
				// The forwarded agent is labelled "fromloader" and keeps this agent's catalog for
				// the manager lookup.
				TestAgent agent = new TestAgent(catalog, "fromloader");
				RegionCatalog regionCatalog = RegionCatalog.getInstance();
				RoutingKey rk = regionCatalog.getGridAllPrimaryRoutingKey(null,null);
				GridAgentManager m = GridAgentManager.getInstance(catalog, USER, PASSWORD);
				Object results = m.callAgent(agent, rk);
				System.out.println("********** test agent[" + regionName + "]: loader server result=" + results );
				return results;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception, since both branches return inside the try.
		return null;
	}
}
