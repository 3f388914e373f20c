/*
 * Runs a JvmMonStatsThread as a server extension, built from the params that initialize stores, so
 * initialize must come before start. start and regionChanged record the role and region and launch
 * the thread only when none is running. shutdown stops it.
 */
package com.ibm.agent.stats.jvmmon.extension;

import com.ibm.agent.config.Log;
import com.ibm.agent.soliddb.extension.Extension;

import java.util.Properties;

public class JvmMonStatsExtension implements Extension
{
    private final static String COMPONENT = JvmMonStatsExtension.class.getName();

    private String serverTypeName;
    private Properties params;

    private int serverRole;
    private String regionName;
    
    private JvmMonStatsThread thread;

    
    public void initialize(String serverTypeName, Properties params) throws Exception
    {
        this.serverTypeName = serverTypeName;
        this.params = params;
    }


    public void start(int role, String regionName) throws Exception
    {
        Log.info("CET00223I", COMPONENT, "start");
        this.serverRole = role;
        this.regionName = regionName;
        if(thread != null)
            return;
        thread = new JvmMonStatsThread(params);
        thread.start();
    }


    public void primaryChanged() throws Exception
    {
    }


    public void shutdown()
    {
        if(thread != null)
        {
            thread.shutdown();
            // Clearing the reference lets a later start or regionChanged create and start a new
            // thread.
            thread = null;
        }
    }

    
    public void regionChanged(int role, String regionName) throws Exception
    {
        start(role, regionName);
    }


    public void roleChanged(int role) throws Exception
    {
        this.serverRole = role;
    }

}
