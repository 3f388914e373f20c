package com.ibm.agent.exa.impl;

import com.ibm.agent.exa.AgentKey;
import com.ibm.agent.exa.Message;
import com.ibm.agent.exa.MessageHandler;
import com.ibm.agent.exa.TxID;
import com.ibm.agent.exa.entity.Entity;
import com.ibm.agent.exa.spi.Replicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;

/**
 * An agent: its key and its root entity. It is also the transaction of the message it handles:
 * the resources touched are enlisted here, replicated and then committed, or aborted.
 */
public class Agent implements TxID {
	AgentKey agentKey;
	HPAEntity entity;
	LinkedHashSet<TrxResource> resources = new LinkedHashSet<TrxResource>();
	ArrayList<TrxResource> releaseList = new ArrayList<TrxResource>();

	Agent(AgentKey agentKey, HPAEntity entity) {
		this.agentKey = agentKey;
		this.entity = entity;
	}

	public AgentKey getAgentKey() {
		return agentKey;
	}

	public Entity getEntity() {
		return entity;
	}

	public void add(TrxResource resource) {
		resources.add(resource);
	}

	public void addToReleaseList(TrxResource resource) {
		releaseList.add(resource);
	}

	/**
	 * Runs the handler in a transaction of this agent.
	 */
	Object execute(MessageHandler handler, Message msg, Replicator replicator) throws Exception {
		add(entity);
		try {
			handler.setAgent(this);
			Object result = handler.onMessage(msg);
			if (replicator != null) {
				replicate(msg, replicator);
			}
			for (TrxResource r : resources) {
				r.commit(this);
			}
			return result;
		} catch (Exception e) {
			for (TrxResource r : resources) {
				r.abort(this);
			}
			throw e;
		} finally {
			for (TrxResource r : releaseList) {
				r.release();
			}
			releaseList.clear();
			resources.clear();
		}
	}

	/**
	 * The partitions share the replicator and its one database transaction, so one agent at a
	 * time replicates and commits or aborts.
	 */
	void replicate(Message msg, Replicator replicator) throws Exception {
		synchronized (replicator) {
			Exception e = replicator.replicate(msg, agentKey, resources);
			if (e == null) {
				e = replicator.commit(Collections.singletonList(this), msg);
			}
			if (e != null) {
				replicator.abort(Collections.singletonList(this), msg);
				throw e;
			}
		}
	}
}
