package com.ibm.agent.manager;

/**
 * AgentServerEventHandler is notified of fatal errors, errors and warnings of the agent server.
 */
public interface AgentServerEventHandler {
	/**
	 * Each callback names the reporting component, a log message ID and the partition.
	 */
	void fatal(String component, String messageId, int partitionId);
	
	void error(String component, String messageId, int partitionId);
	
	void warning(String component, String messageId, int partitionId);
}
