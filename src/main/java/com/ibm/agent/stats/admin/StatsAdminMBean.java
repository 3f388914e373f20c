/*
 * Management interface for listing server names, reading a table of all servers and stopping the
 * stats server.
 */
package com.ibm.agent.stats.admin;

import java.util.Collection;

import javax.management.openmbean.TabularData;

public interface StatsAdminMBean 
{
	Collection<String> getServerNames();
	TabularData getAllServerInfo();
	void stopStatsServer();
}
