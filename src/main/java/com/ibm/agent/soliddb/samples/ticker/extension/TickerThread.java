/*
 * Background loop that asks the grid agent manager to run a TickerAgent on the grid's primary
 * routing key and prints the returned average, then sleeps for the configured interval. It repeats
 * until shutdown sets the stop flag. The catalog, user and password properties select the manager,
 * and the interval defaults to 5000 ms.
 */
package com.ibm.agent.soliddb.samples.ticker.extension;

import com.ibm.agent.soliddb.gridagent.GridAgentManager;
import com.ibm.agent.soliddb.samples.ticker.TickerAgent;

import java.util.Properties;

class TickerThread extends Thread {

	private static final String DEFAULT_INTERVAL = "5000";
	
	private final int interval;
	
    private final GridAgentManager manager;
    
    private final TickerAgent agent;
    
    /**
     * Volatile so that the run loop sees the flag set by shutdown from another thread.
     */
    private volatile boolean stop = false;
        
    public TickerThread(Properties params) throws Exception
    {
    	final String catalogServerAddresses = params.getProperty("catalog");
    	final String user = params.getProperty("user");
    	final String password = params.getProperty("password");
    	// A non-integer interval throws NumberFormatException out of the constructor.
    	interval = Integer.parseInt(params.getProperty("interval", DEFAULT_INTERVAL));

        manager = GridAgentManager.getInstance(catalogServerAddresses, user, password);
        agent = new TickerAgent(); 
        agent.initialize(params);
    }
    
    public void shutdown()
    {
    	stop = true;
    }
    
    public void run()
    {
    	// The flag is checked only between rounds, so a shutdown can wait up to one call plus one
    	// full interval.
    	while (!stop)
    	{
    		try {
    			// The result must be a Float; any other type, or a failed call, is printed by the
    			// catch and the loop goes on.
    			float average = ((Float)manager.callAgent(agent, manager.getGridPrimaryRoutingKey(null, null))).floatValue();
				System.out.println("Average of all stocks is " + average);
				System.out.flush();
			} 
    		catch (Exception e) {
				e.printStackTrace();
			}
    		
    		try {
        		Thread.sleep(interval);				
			} 
    		catch (Exception e) {
				e.printStackTrace();
			}
    	}
    }
}
