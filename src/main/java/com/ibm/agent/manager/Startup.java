package com.ibm.agent.manager;

import java.util.Properties;

/**
 * <CODE>Startup</CODE> is an optional interface class to be implemented by a user
 * class set by the application configuration file when different behavior
 * is needed per runtime environment.
 */
public interface Startup {

	/**
	 * Implement the runtime specific behavior.
	 * 
	 * @param partitionID an int value passed by the runtime.
	 * @param properties the property values.
	 */
	public void startup(int partitionID, Properties properties);
}
