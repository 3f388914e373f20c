package com.ibm.agent.soliddb.gridagent;

import com.ibm.agent.soliddb.catalog.CETACatalogException;

/**
 * This is routing-key which represents range of the server grid or replication group that is allowed to access.
 */
public interface RoutingKey {
	
	/**
	 * Merges the specified routing-key into this routing-key.
	 * An application that wants to execute the same GridAgent for multiple regions
	 * can get a single merged routing-key instance by repeating this method.
	 * @param routingKey The target routing-key to merge
	 * @throws CETACatalogException if the routing-keys cannot be merged
	 */
	public void add(RoutingKey routingKey)throws CETACatalogException;
}
