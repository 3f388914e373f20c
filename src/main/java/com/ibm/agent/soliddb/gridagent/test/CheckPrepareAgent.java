/*
 * Records on each instance whether prepare ran before process and before complete. prepare sets a
 * private flag, and process and complete set their public flags only once that flag is already
 * true.
 */
package com.ibm.agent.soliddb.gridagent.test;

import com.ibm.agent.soliddb.gridagent.GridAgent;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Collection;
import java.util.Properties;

public class CheckPrepareAgent implements GridAgent,Serializable{
	/**
	 * The added offset keeps this identifier distinct from PrepareFalseAgent's, which adds one to
	 * the same base.
	 */
	private static final long serialVersionUID = 5405981679424073153L+2;
	private boolean isPrepare = false;
	public boolean isPrepareBeforeProcess = false;
	public boolean isPrepareBeforeComplete = false;
	public CheckPrepareAgent() {
		
	}

	@Override
	public Object complete(Collection<Object> results) {
		if(isPrepare)
			isPrepareBeforeComplete = true;
		return null;
	}

	@Override
	public void initialize(Properties params) {
		
	}

	@Override
	public boolean prepare() {
		isPrepare = true;
		return true;
	}

	@Override
	public Object process(Connection con) {
		if(isPrepare)
			isPrepareBeforeProcess = true;
		return null;
	}

}
