package com.ibm.agent.stats.perfmon;

import com.ibm.agent.stats.StatsMBean;

/**
 * A PerfMon Statistics MBean indicating statistics collected from the underlying data source.
 */
public interface PerfMonStatsMBean extends StatsMBean {
	
}
