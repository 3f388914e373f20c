package com.ibm.agent.stats.jdbc;

import com.ibm.agent.stats.StatsMBean;

/**
 * Statistics of all active servers.
 */
public interface JDBCStatsMBean extends StatsMBean
{    
}
