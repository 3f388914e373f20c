/*
 * Getters describing one server's name, host, port, status and region.
 */
package com.ibm.agent.soliddb.catalog;

public interface ServerInfo {
	public String getServerName();
	public String getHostName();
	public int getPort();
	public int getStatus();
	public String getRegionName();
}
