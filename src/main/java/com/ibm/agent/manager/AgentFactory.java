package com.ibm.agent.manager;

import com.ibm.agent.Agent;

/**
 * createAgent is called each time the framework needs a new agent.
 */
public interface AgentFactory {
	
	/**
	 * Called to create a new agent. 
	 * @return the newly created agent
	 */
	public Agent createAgent();
}
