/*
 * Record cache that builds its object cache from an AgentServerBoot: createObjectCache stores the
 * boot first, and the new cache reads it back through getAgentServerBoot.
 */
package com.ibm.agent.objectcache.og;

import com.ibm.agent.objectcache.ObjectCache;

public class ServerObjectGridRecordCacheImpl extends ObjectGridRecordCacheImpl {

	AgentServerBoot boot = null;

	public ServerObjectGridRecordCacheImpl(Object boot) throws Exception {
		super(boot);
	}

	public AgentServerBoot getAgentServerBoot() {
		return boot;
	}

	@Override
	protected ObjectCache createObjectCache(Object mgr) throws Exception {
		boot = (AgentServerBoot) mgr;
		return new ServerObjectGridCacheImpl(this);
	}
}
