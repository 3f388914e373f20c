package com.ibm.agent.soliddb.catalog.impl;

import com.ibm.agent.soliddb.catalog.ServerInfo;

import java.util.HashMap;

/**
 * @docLabel Listener for Region Monitor
 */
public interface RegionMonitorListener {
	/**
	 * Called when server list is updated.
	 */
	public void updated(long version, HashMap<String, ServerInfo> servers);
}
