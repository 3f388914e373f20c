package com.ibm.agent.exa;

import com.ibm.agent.exa.entity.EntityKey;

/**
 * The key of an agent: the agent type (the type of its root entity) and the primary key values of
 * that entity. getRegionKey() selects the region of the agent.
 */
public class AgentKey extends EntityKey {

	public AgentKey() {
	}

	public AgentKey(String type, Object[] values) {
		super(type, values);
	}
}
