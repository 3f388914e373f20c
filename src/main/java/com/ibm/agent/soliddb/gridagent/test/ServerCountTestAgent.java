/*
 * Counts reached servers: each process returns 1 and complete sums the results. Three servers give
 * [1, 1, 1] and a total of 3, and an empty collection gives 0.
 */
package com.ibm.agent.soliddb.gridagent.test;

import com.ibm.agent.soliddb.gridagent.GridAgent;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

public class ServerCountTestAgent implements GridAgent, Serializable {

	private static final long serialVersionUID = 211708791241076296L;

	@Override
	public Object complete(Collection<Object> results) {
		int result = 0;
		Iterator<Object> i = results.iterator();
		while(i.hasNext()) {
			// A null or non-Integer result here throws instead of being counted.
			int res = (Integer)i.next();
			result += res;
		}
		return result;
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
		return 1;
	}

}
