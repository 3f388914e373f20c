package com.ibm.agent.exa;

import com.ibm.agent.exa.entity.Entity;
import com.ibm.agent.exa.impl.Agent;

import java.util.ArrayList;

/**
 * The handler of one message type for one agent type, one instance a partition. The container
 * sets the agent before each onMessage; the agent is also the transaction (TxID) in which the
 * handler reads and changes the agent's entities.
 */
public abstract class MessageHandler {
	/**
	 * The call count goes back to 0 when it reaches MAX_COUNT.
	 */
	public static final long MAX_COUNT = 1000000000L;

	Agent agent = null;
	long callCount = 0;
	ArrayList<String> postMessages = null;

	public abstract Object onMessage(Message msg) throws Exception;

	public Entity getEntity() {
		return agent.getEntity();
	}

	public AgentKey getAgentKey() {
		return agent.getAgentKey();
	}

	public TxID getTxID() {
		return agent;
	}

	public void setAgent(Agent agent) {
		this.agent = agent;
	}

	public long getCallCount() {
		return callCount;
	}

	/**
	 * @return true when the count went back to 0
	 */
	public boolean countCall() {
		if (++callCount < MAX_COUNT) {
			return false;
		}
		callCount = 0;
		return true;
	}

	/**
	 * The message types posted to the agent after this handler's transaction commits.
	 */
	public ArrayList<String> getPostMessages() {
		return postMessages;
	}

	public void setPostMessages(ArrayList<String> postMessages) {
		this.postMessages = postMessages;
	}
}
