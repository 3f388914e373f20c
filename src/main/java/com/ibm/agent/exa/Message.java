package com.ibm.agent.exa;

import java.io.Serializable;

/**
 * A message to agents. Its type selects the handler of each agent type (see MessageFactory and
 * AgentMetaData); its priority selects the queue: 0 high, 1 middle (the default), 2 low.
 */
public class Message implements Serializable {
	private static final long serialVersionUID = 1L;

	String type;
	int priority = 1;

	public Message(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public int getPriority() {
		return priority;
	}

	public void setHighPriority() {
		priority = 0;
	}

	public void setLowPriority() {
		priority = 2;
	}

	public String toString() {
		return type;
	}
}
