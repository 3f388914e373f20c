/*
 * Wraps a GridAgentManager and RegionCatalog for one catalog endpoint, sends grid agents to
 * servers and returns their result. A CETADataGridException returned as a result is rethrown as
 * the call's failure. The server-name variant retries up to MAX_RETRY times and resets the catalog
 * between tries.
 */
package com.ibm.agent.soliddb.admin.command;

import com.ibm.agent.soliddb.catalog.RegionCatalog;
import com.ibm.agent.soliddb.catalog.impl.RoutingKeyImpl;
import com.ibm.agent.soliddb.gridagent.CETADataGridException;
import com.ibm.agent.soliddb.gridagent.GridAgent;
import com.ibm.agent.soliddb.gridagent.GridAgentManager;
import com.ibm.agent.soliddb.gridagent.RoutingKey;

class AgentLauncher {
	
	private static final int MAX_RETRY = 10;
	private static final long WAIT = 1000; 

    private final GridAgentManager am;
    private final RegionCatalog regionCatalog;
    public AgentLauncher(String catalog, String user, String password) throws Exception{
    	am = GridAgentManager.getInstance(catalog, user, password);
    	regionCatalog = RegionCatalog.getInstance(catalog);
    }
    /*
     * Launch an agent and return the result
     */
    public Object launchAgent(GridAgent agent, RoutingKey rk) throws Exception {
    	// Translates the caller's key into a server routing key through the catalog; rk must be a
    	// RoutingKeyImpl or the cast fails.
    	RoutingKey routingKey = regionCatalog.getServerRoutingKey(
        		((RoutingKeyImpl)rk).getKeys(), 
        		((RoutingKeyImpl)rk).getKeyInfo());
    	Object result = am.callAgent(agent, routingKey);
    	if (result instanceof CETADataGridException)
    		throw (CETADataGridException)result;
    	return result;
    }
    
    /*
     * Launch an agent and return the result
     */
    public Object launchAgent(GridAgent agent, String [] servernames) throws Exception {
    	RoutingKey routingKey;
    	Exception exp = null;
    	// Only CETADataGridException triggers a retry; any other exception leaves at once. With 10
    	// tries and a 1000 ms wait, a call can wait about 10 seconds before giving up.
    	for (int i = 0; i < MAX_RETRY; i++){
	    	try {
		    	// A null list routes the agent to every server in the grid.
		    	if (servernames == null){
		    		routingKey = regionCatalog.getGridAllAnyRoutingKey(null, null);
		    	} else
		    		routingKey = regionCatalog.getServerRoutingKey(servernames);
		    	
		    	Object result = am.callAgent(agent, routingKey);
		    	if (result instanceof CETADataGridException)
		    		throw (CETADataGridException)result;
		    	return result;
	    	}catch (CETADataGridException e){
	    		exp = e;
	    		Thread.sleep(WAIT);
	    		// The catalog is reset before the next try rebuilds the routing key.
	    		regionCatalog.reset();
	    	}
    	}
    	// Reached only after every try failed, so exp holds the last failure.
    	throw exp;
    }
    
    
   //use this carefully!!!
    public RegionCatalog getRegioncCatalog(){
    	return regionCatalog;
    }
}
