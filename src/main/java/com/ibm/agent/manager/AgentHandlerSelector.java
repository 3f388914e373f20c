package com.ibm.agent.manager;

import com.ibm.agent.Agent;
import com.ibm.agent.AgentHandler;
import com.ibm.agent.Message;

/**
 * The interface used by the framework to select a handler for an agent and message.
 */
public interface AgentHandlerSelector {
	public AgentHandler getAgentHandler(Agent agent, Message msg) throws ClassNotFoundException, IllegalAccessException, InstantiationException;

}
