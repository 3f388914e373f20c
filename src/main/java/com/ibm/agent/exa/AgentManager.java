package com.ibm.agent.exa;

import java.util.HashMap;

/**
 * The agents of this server JVM (the container, impl.AgentContainer, once it has started).
 */
public abstract class AgentManager {
	static AgentManager manager = null;

	public static AgentManager getAgentManager() {
		return manager;
	}

	protected static void setAgentManager(AgentManager m) {
		manager = m;
	}

	/**
	 * Sends the message to every agent here and waits for them.
	 *
	 * @return each agent's handler result, or the exception its handler threw
	 */
	public abstract HashMap<AgentKey, Object> sendMessage(Message msg) throws AgentException;
}
