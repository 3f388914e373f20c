/*
 * Holds the shared names used by the statistics MBeans: the ServerInfo ObjectGrid, the map in that
 * grid that each statistics kind reads, the JMX object name strings, and default timing values.
 */
package com.ibm.agent.stats.impl;

public abstract class StatsConstant
{
    public static final String OBJECTGRID_NAME = "ServerInfo";    
    
    public static final String mbeanServerPath = "/CETA/MBeanServer";
    
    public static final String PERFMONSTATS_MAPNAME = "perfmonstats";
    public static final String perfmonstatsNameString = "CETA:type=PerfMonStats";
    
    public static final String JDBCSTATS_MAPNAME = "jdbcstats"; 
    public static final String jdbcstatsNameString = "CETA:type=JDBCStats";    
    
    public static final String EXAMONSTATS_MAPNAME = "examonstats";
    public static final String examonstatsNameString = "CETA:type=ExaMonStats";    
    
    public static final String JVMMEMORYSTATS_MAPNAME = "jvmmemorystats";
    public static final String JVMMEMORYPOOLSTATS_MAPNAME = "jvmmemorypoolstats";
    public static final String JVMTHREADSTATS_MAPNAME = "jvmthreadstats";
    
    public static final String jvmmonstatsNameString = "CETA:type=JvmMonStats";
    
    public static final String statsadminNameString = "CETA:type=StatsAdmin";    
    
    /**
     * Defaults are strings so they can be passed straight to Properties.getProperty as a fallback.
     * JDBCStats parses DEFAULT_TIME_INTERVAL with Integer.parseInt and uses it as a Thread.sleep
     * interval in milliseconds.
     */
    public static final String DEFAULT_TIME_INTERVAL = "5000";
    public static final String DEFAULT_UPDATE_INTERVAL = "5000";
    
}
