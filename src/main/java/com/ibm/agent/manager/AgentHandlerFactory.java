/*
 * Declares how a handler is obtained from agent type, message type and class name, and how handler
 * classes are preloaded.
 */
package com.ibm.agent.manager;

import com.ibm.agent.AgentHandler;

import java.util.Set;

public interface AgentHandlerFactory {
	public AgentHandler getAgentHandler(String agentType, String messageType,String agentClass)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException;

    public void loadClasses(Set<String> appAgentHandlerClasses) throws ClassNotFoundException;
}
