/*
 * AgentClientIF backed by a GridAgentManager. initialize gets the manager for the catalog and
 * credentials and caches the full region name set. Each execute variant finds a primary routing
 * key, wraps the executor in a command and lets the manager call it. The single-key path uses
 * ExecACommand; the all-region and one-region paths use ExecBCommand with the expected regions, so
 * regions that aren't reached appear as exceptions in the results. The closed flag blocks only the
 * execute methods.
 */
package com.ibm.agent.exa.client.impl;

import com.ibm.agent.exa.AgentException;
import com.ibm.agent.exa.AgentKey;
import com.ibm.agent.exa.client.AgentExecutor;
import com.ibm.agent.exa.spi.AgentClientIF;
import com.ibm.agent.soliddb.catalog.RegionCatalog;
import com.ibm.agent.soliddb.catalog.impl.KeyInfo;
import com.ibm.agent.soliddb.catalog.impl.RoutingKeyImpl;
import com.ibm.agent.soliddb.gridagent.CETADataGridException;
import com.ibm.agent.soliddb.gridagent.GridAgentManager;
import com.ibm.agent.soliddb.gridagent.RoutingKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;

public class IIOPAgentClient implements AgentClientIF {

	GridAgentManager gridAgentManager;
	String clientConfig;
	String dataSourceName;
	String serverTypeName;
	HashSet<String> regionNameSet;
	boolean closed = false;

	public void initialize(String catalog, String user, String password, String clientConfig, String dataSourceName,
			String serverTypeName) throws CETADataGridException {
		gridAgentManager = GridAgentManager.getInstance(catalog, user, password);
		this.clientConfig = clientConfig;
		this.dataSourceName = dataSourceName;
		this.serverTypeName = serverTypeName;
		try {
			RegionCatalog rc = gridAgentManager.getRegionCatalog();
			// The cast expects the catalog to return a HashSet; any other set type fails here and
			// is reported as CETADataGridException.
			regionNameSet = (HashSet<String>) rc.getRegionNameSet();
		}
		catch (Exception e) {
			throw new CETADataGridException(e);
		}
	}

	public Object execute(AgentKey agentKey, AgentExecutor exec) throws AgentException {
		if (closed) {
			throw new AgentException("closed");
		}
		RoutingKey rk = null;
		try {
			rk = gridAgentManager.getGridPrimaryRoutingKeyByRegionKey(clientConfig, dataSourceName, agentKey.getRegionKey(),
					serverTypeName);
			if (rk == null) {
				// This exception is caught just below and rewrapped like any other failure.
				throw new AgentException("a server for " + agentKey + " is not available");
			}
			ExecACommand command = new ExecACommand(agentKey, exec);
			return gridAgentManager.callAgent(command, rk);
		}
		catch (Exception e) {
			if (e.getCause() != null) {
				e.getCause().printStackTrace();
			}
			else {
				e.printStackTrace();
			}
			// Every failure is wrapped again and tagged with the regions the routing key covered.
			// If the key lookup itself failed, rk is null and no region is tagged.
			AgentException exp = new AgentException(e);
			if (rk != null) {
				HashMap<Object,KeyInfo> kinfos = ((RoutingKeyImpl) rk).getKeyInfo();
				for (KeyInfo ki : kinfos.values()) {
					exp.addRegionName(ki.getRegionName());
				}
			}
			throw exp;
		}
	}

	public Object execute(AgentExecutor exec) throws AgentException {
		if (closed) {
			throw new AgentException("closed");
		}
		try {
			// A null region name asks for the primary of every region; if none is found the call
			// returns null instead of throwing.
			RoutingKey rk = gridAgentManager.getGridAllPrimaryRoutingKey(null, serverTypeName);
			if (rk == null) {
				return null;
			}
			ExecBCommand command = new ExecBCommand(exec, rk, regionNameSet);
			return gridAgentManager.callAgent(command, rk);
		}
		catch (Exception e) {
			throw new AgentException(e);
		}
	}

	public Object executeAt(String regionName, AgentExecutor exec) throws AgentException {
		if (closed) {
			throw new AgentException("closed");
		}
		try {
			RoutingKey rk = gridAgentManager.getGridAllPrimaryRoutingKey(regionName, serverTypeName);
			if (rk == null) {
				return null;
			}
			// Only this region is expected, so complete reports it alone if the routing key does
			// not reach it.
			HashSet<String> rset = new HashSet<String>();
			rset.add(regionName);
			ExecBCommand command = new ExecBCommand(exec, rk, rset);
			return gridAgentManager.callAgent(command, rk);
		}
		catch (Exception e) {
			throw new AgentException(e);
		}
	}

	public void close() {
		closed = true;
	}

	public Collection<String> getRegionNames() throws AgentException {
		try {
			RegionCatalog catalog = gridAgentManager.getRegionCatalog();
			// Copied into a new list, so the caller gets its own collection.
			return new ArrayList<String>(catalog.getRegionNameList());
		}
		catch (Exception e) {
			throw new AgentException(e.getMessage());
		}
	}

	public String getRegionNameFor(String key) throws AgentException {
		try {
			RegionCatalog catalog = gridAgentManager.getRegionCatalog();
			return catalog.getRegionNameOfRegionKey(clientConfig, dataSourceName, key);
		}
		catch (Exception e) {
			throw new AgentException(e.getMessage());
		}
	}

	public void resetProperties() {
	}

	public Properties getProperties() {
		// A new empty Properties each time; setProperties and resetProperties do nothing, so
		// values that were set are never returned.
		return new Properties();
	}

	public void setProperties(Properties p) {
	}
}
