package com.ibm.agent.stats.jvmmon;

import javax.management.openmbean.TabularData;

/**
 * Statistics of all active servers. Monitor JVM memory pools and jvm memory
 * status.
 */
public interface JvmMonStatsMBean
{
    /**
     * Get statistics of all active servers.
     * 
     * @return Statistics of all active servers.
     */
    public TabularData getMemoryModules();
    
    
    /**
     * Get the statistics of all active servers.
     * 
     * @return Statistics of all active servers.
     */
    public TabularData getMemoryPoolModules();
    
    
    /**
     * Get the statistics of all active servers.
     * 
     * @return Statistics of all active servers.
     */
    public TabularData getThreadModules();
    
    /**
     * Get the collecting interval time.
     * @return interval time in milliseconds.
     */
    public int getInterval();
    
    
    /**
     * Set the collecting interval time.
     * @param interval time in milliseconds.
     */
    public void setInterval(int interval);
    
    
}
