/*
 * Calls AgentServer.doNext repeatedly until it returns false.
 */
package com.ibm.agent.util;

import com.ibm.agent.objectgrid.AgentServer;

public class Executor implements Runnable {

	@Override
	public void run() {
		while(AgentServer.doNext());

	}

}
