package com.ibm.agent.manager;

import com.ibm.agent.objectgrid.Ticket;

/**
 * ApplicationPlugin is a plugin to a AgentServer.
 * 
 */

public interface ApplicationPlugin {
	/**
	 * Start an application using ticket.
	 * @param ticket
	 */
	public void startApplication(Ticket ticket);

	/**
	 * Notify the shutdown of the Agent Server.
	 */
	public void stoppedApplication();
}
