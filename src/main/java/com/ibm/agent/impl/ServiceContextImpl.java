package com.ibm.agent.impl;

import com.ibm.agent.AgentKey;
import com.ibm.agent.ServiceContext;
import com.ibm.agent.Transaction;

/**
 * Lets a service agent start another service. Within a transaction the start is kept by the
 * transaction and done after its commit; without one it is done at once.
 */
public class ServiceContextImpl implements ServiceContext {
	private final AgentContainer container;

	public ServiceContextImpl(AgentContainer container) {
		this.container = container;
	}

	/**
	 * agentType names the service type to start.
	 */
	public void startService(AgentKey key, String agentType, Object[] args, Transaction tx) {
		if (tx == null) {
			container.startService(key, agentType, args);
		} else {
			((TransactionImpl) tx).startService(key, agentType, args);
		}
	}
}
