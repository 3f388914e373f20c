/*
 * Grid agent that carries an AgentKey and an AgentExecutor to the server. There, process runs the
 * executor and ignores the connection, and complete hands the gathered results back to the same
 * executor. Both fields travel through writeExternal and readExternal, in that order.
 */
package com.ibm.agent.exa.client.impl;

import com.ibm.agent.exa.AgentKey;
import com.ibm.agent.exa.client.AgentExecutor;
import com.ibm.agent.soliddb.gridagent.GridAgent;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.Connection;
import java.util.Collection;
import java.util.Properties;

public class ExecACommand implements GridAgent, Externalizable {


	AgentKey agentKey;
	AgentExecutor exec;
	
	/**
	 * Public no-argument constructor that Externalizable needs to rebuild the object before
	 * readExternal runs.
	 */
	public ExecACommand() {
	}
	
	public ExecACommand(AgentKey agentKey, AgentExecutor exec) {
		this.agentKey = agentKey;
		this.exec = exec;
	}

	public Object complete(Collection<Object> results) {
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
		agentKey = (AgentKey) in.readObject();
		exec = (AgentExecutor) in.readObject();
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(agentKey);
		out.writeObject(exec);
	}

}
