package com.ibm.agent.soliddb.extension;

import java.util.Properties;

public interface Extension {
	
	/**
	 * primary role 
	 */
	public static final int ROLE_PRIMARY = 1;
	/**
	 * secondary role
	 */
	public static final int ROLE_SECONDARY = 2;
	/**
	 * replica role
	 */
	public static final int ROLE_REPLICA = 4;
	
	/**
	 * This method is called to initialize the extension.
	 * @param serverTypeName server type name
	 * @param params the parameter described in <property> element of the XML.
	 * @throws Exception if something goes wrong the exception may be thrown
	 */
	public void initialize(String serverTypeName, Properties params) throws Exception;
	
	/**
	 * This method is called to start it after it is initialized.
	 * @param serverRole role of this server
	 * @param regionName a name of region that this server shall belong to
	 * @throws Exception if something goes wrong the exception may be thrown
	 */
	public void start(int serverRole, String regionName) throws Exception;
		
	/**
	 * this method is called when the primary server has changed.
	 * @throws Exception if something goes wrong the exception may be thrown
	 */
	public void primaryChanged() throws Exception;
	
	/**
	 * @param serverRole role of this server
	 * @param regionName a name of region that this server belongs to
	 * @throws Exception if something goes wrong the exception may be thrown
	 */
	public void regionChanged(int serverRole, String regionName) throws Exception;
	
	/**
	 * @param serverRole role of this server
	 * @throws Exception if something goes wrong the exception may be thrown
	 */
	public void roleChanged(int serverRole) throws Exception;

	/**
	 * this method is called when the agent is being shutdown
	 */
	public void shutdown();

}
