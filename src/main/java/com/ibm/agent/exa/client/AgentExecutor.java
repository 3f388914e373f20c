/*
 * Unit of work: execute runs on the serving side, and complete receives the collected results.
 */
package com.ibm.agent.exa.client;

import java.util.Collection;

public interface AgentExecutor {

	public Object execute();
	
	public Object complete(Collection<Object> results);

}
