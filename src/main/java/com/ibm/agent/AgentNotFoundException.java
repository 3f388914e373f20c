package com.ibm.agent;

public class AgentNotFoundException extends Exception {

	private static final long serialVersionUID = -885103432110854840L;
	private AgentKey agentKey;
	
	public AgentNotFoundException(AgentKey key) {
		this("Agent was not found", key);
	}
	
	public AgentNotFoundException(String msg, AgentKey key) {
		super(msg);
		agentKey = key;
	}
	
	public AgentKey getAgentKey() {
		return agentKey;
	}
	
	/**
	 * The key is appended to the text, so a null key makes this throw NullPointerException.
	 */
	@Override
	public String getMessage() {
		StringBuffer sb = new StringBuffer();
		sb.append(super.getMessage());
		sb.append(": ");
		sb.append(agentKey.toString());
		return sb.toString();
	}
}
