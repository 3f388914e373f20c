/*
 * Management interface exposing stats modules as a table, plus an interval setting.
 */
package com.ibm.agent.stats;

import javax.management.openmbean.TabularData;

public interface StatsMBean 
{
	TabularData getStatsModules();
	int getInterval();
	void setInterval(int interval);
	
}
