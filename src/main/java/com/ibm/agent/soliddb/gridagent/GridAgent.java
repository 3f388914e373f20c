package com.ibm.agent.soliddb.gridagent;

import java.sql.Connection;
import java.util.Collection;
import java.util.Properties;

/** 
 *  This is GridAgent that can be called from GridClient.
 */
public interface GridAgent {
	
	/** 
	 *  This method is invoked to initialize the GridAgent.
	 * @param properties values to initialize
	 */
	public void initialize(Properties properties);
	
	/**
	 * This method is invoked before the GridAgent is sent to the servers.
	 * When false is returned, the GridAgent is not called.
	 * When this method throws an exception, the exception is sent back to the caller.
	 * @return It shall return true if this GridAgent should be hereafter processed and 
	 * false should be returned when it shall not be processed.
	 */
	public boolean prepare();
	
	/**
	 * This method is invoked on each target server between the GridAgent's prepare() and complete().
	 * business logic to be executed normally should be implemented in this process() method.
	 * The connection has auto-commit disabled; it is committed when this method succeeds 
	 * and rolled back if a failure occurs.
	 * @param con JDBC connection to server database, or null when none is available
	 * @return The returned object from each agent; it is passed to complete().
	 */ 
	public Object process(Connection con);
	
	/** 
	 * This method is invoked after process() execution is finished. 
	 * All results returned by process() are included in the results parameter of Collection type.
	 * But these objects' sequence in the results collection is not matched with the process() invocation sequence. 
	 * Failures on a server are included as CETADataGridException objects.
	 * @param results These are the execution results of this GridAgent.
	 * @return object for GridClient.
	 */
	public Object complete(Collection<Object> results);

}
