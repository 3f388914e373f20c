/*
 * Grid agent contract that also reports whether it needs a database connection.
 */
package com.ibm.agent.soliddb.admin.command;

import com.ibm.agent.soliddb.gridagent.GridAgent;

import java.io.Serializable;

public interface AdminAgent extends GridAgent, Serializable {
	public boolean needConnection();
}
