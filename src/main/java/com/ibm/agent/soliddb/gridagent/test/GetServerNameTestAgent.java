/*
 * Each process call ignores its connection and returns the server name reported by RegionCatalog.
 * complete returns the collected names unchanged, so the result shows which servers the agent
 * reached.
 */
package com.ibm.agent.soliddb.gridagent.test;

import com.ibm.agent.soliddb.catalog.RegionCatalog;
import com.ibm.agent.soliddb.gridagent.GridAgent;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Collection;
import java.util.Properties;

public class GetServerNameTestAgent implements GridAgent, Serializable {
	private static final long serialVersionUID = 586400556392642004L;

	@Override
	public Object process(Connection con) {
		return RegionCatalog.getServerName();
	}

	@Override
	public boolean prepare() {
		return true;
	}

	@Override
	public void initialize(Properties params) {

	}

	@Override
	public Object complete(Collection<Object> results) {
		return results;
	}

}
