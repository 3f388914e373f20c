package com.ibm.agent.exa.replicate;

import com.ibm.agent.exa.AgentKey;
import com.ibm.agent.exa.Message;
import com.ibm.agent.exa.impl.TrxResource;

import java.util.Properties;
import java.util.Set;

/**
 *<p>
 * Accelerator allows to implement "replication acceleration" feature for data-access agent.
 *</p> 
 * 
 *
 */
public interface Accelerator {

	public void setProperties(Properties p);

	public void setRegionName(String rn);

	public Set<String> getOperations();

	/**
	 * Returning true means the accelerator fully replicated the message, and DBReplicator then
	 * issues no SQL of its own.
	 */
	public boolean handle(Message msg, AgentKey ak, Set<TrxResource> resources) throws Exception;
	
	/**
	 * Returning false makes DBReplicator fall back to committing its JDBC connection.
	 */
	public boolean commit() throws Exception;
	
	public boolean abort() throws Exception;
}
