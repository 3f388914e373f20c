package com.ibm.agent.exa;

/**
 * A group of agents that a queued message is addressed to.
 */
public class AgentGroup {
}
