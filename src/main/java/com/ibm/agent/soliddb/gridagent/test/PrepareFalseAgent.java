/*
 * prepare always returns false, and the public isProcess flag turns true only if process is still
 * called. A caller can therefore observe whether a false prepare stops processing.
 */
package com.ibm.agent.soliddb.gridagent.test;

import com.ibm.agent.soliddb.gridagent.GridAgent;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Collection;
import java.util.Properties;

public class PrepareFalseAgent implements GridAgent,Serializable{
	private static final long serialVersionUID = 5405981679424073153L+1;
	public boolean isProcess = false;
	public PrepareFalseAgent() {
		
	}

	@Override
	public Object complete(Collection<Object> results) {
		return null;
	}

	@Override
	public void initialize(Properties params) {
		
	}

	@Override
	public boolean prepare() {
		return false;
	}

	@Override
	public Object process(Connection con) {
		isProcess = true;
		return null;
	}

}
