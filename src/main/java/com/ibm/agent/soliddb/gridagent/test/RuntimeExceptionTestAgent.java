/*
 * Every process call throws an unchecked exception with no message, so a caller can see how a
 * failing agent surfaces in the results that complete returns unchanged.
 */
package com.ibm.agent.soliddb.gridagent.test;

import com.ibm.agent.soliddb.gridagent.GridAgent;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Collection;
import java.util.Properties;

public class RuntimeExceptionTestAgent implements GridAgent, Serializable {
	private static final long serialVersionUID = 7992441682579019997L;
	@Override
	public Object complete(Collection<Object> results) {
		return results;
	}
	@Override
	public void initialize(Properties params) {

	}
	@Override
	public boolean prepare() {
		return true;
	}
	@Override
	public Object process(Connection con) {
		throw new RuntimeException();
	}

}
