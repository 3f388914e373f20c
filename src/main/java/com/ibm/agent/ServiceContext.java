package com.ibm.agent;

/**
 * Service context of the set of modules that are in a service.
 */
public interface ServiceContext {
	/**
	 * Starts a new service for the given persistent key.
	 * 
	 * @param agentKey
	 *            The key of the agent
	 * @param methodName
	 *            The method name of the service
	 * @param args
	 *            The input arguments
	 * @param tx
	 *            The (optional) transaction to communicate within
	 */
	public void startService(AgentKey agentKey, String methodName, Object[] args, Transaction tx);
}
