/*
 * Grid agent for calls fanned out over several regions: process runs the executor on each server,
 * then complete passes the results to the executor. When the number of key infos differs from the
 * number of expected regions, complete first appends an AgentException for each expected region
 * that the routing key did not reach.
 */
package com.ibm.agent.exa.client.impl;

import com.ibm.agent.exa.AgentException;
import com.ibm.agent.exa.client.AgentExecutor;
import com.ibm.agent.soliddb.catalog.impl.KeyInfo;
import com.ibm.agent.soliddb.catalog.impl.RoutingKeyImpl;
import com.ibm.agent.soliddb.gridagent.GridAgent;
import com.ibm.agent.soliddb.gridagent.RoutingKey;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;

public class ExecBCommand implements GridAgent, Externalizable {

	private static final long serialVersionUID = -8675884151539772442L;

	AgentExecutor exec;
	/**
	 * Neither transient field is written by writeExternal, so on a copy rebuilt by readExternal
	 * both are null and only process can use that copy.
	 */
	transient RoutingKey routingKey;
	transient HashSet<String> regionNameSet;
	
	public ExecBCommand() {
	}
	
	public ExecBCommand(AgentExecutor exec, RoutingKey routingKey, HashSet<String> regionNames) {
		this.exec = exec;
		this.routingKey = routingKey;
		this.regionNameSet = regionNames;
	}

	public Object complete(Collection<Object> results) {
		HashMap<Object,KeyInfo> kinfos = ((RoutingKeyImpl) routingKey).getKeyInfo();
		// The per-region scan runs only when the counts differ. Example: expected regions r1, r2
		// and r3 with key infos for r1 and r2 append one exception, tagged r3, to the results.
		if (regionNameSet.size() != kinfos.size()) {
			HashSet<String> calledRegions = new HashSet<String>();
			for (KeyInfo ki : kinfos.values()) {
				calledRegions.add(ki.getRegionName());
			}
			for (String rn: regionNameSet) {
				if (!calledRegions.contains(rn)) {
					AgentException exp = new AgentException("region is not available:"+rn);
					exp.addRegionName(rn);
					if (results == null) {
						results = new ArrayList<Object>();
					}
					results.add(exp);
				}
			}
		}
		return exec.complete(results);
	}


	public void initialize(Properties params) {
	}

	public boolean prepare() {
		return true;
	}

	public Object process(Connection con) {
		return exec.execute();
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		exec = (AgentExecutor) in.readObject();
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(exec);
	}

}
