package com.ibm.agent.soliddb.gridagent;

import com.ibm.agent.soliddb.catalog.impl.KeyInfo;

/**
 * This exception is sent from the server side to the client side.
 * 
 */
public class CETADataGridException extends Exception {
	private static final long serialVersionUID = -5043311903513132149L;
	KeyInfo keyInfo;

	/**
	 * Creates a CETADataGridException.
	 * @param message  exception message
	 */
	public CETADataGridException(String message){
		super(message);
	}

	/**
	 * Creates a CETADataGridException.
	 * @param t  cause
	 */
	public CETADataGridException(Throwable t){
		super(t);
	}
	
	/**
	 * Creates a CETADataGridException.
	 * @param message exception message
	 * @param t cause
	 */
	public CETADataGridException(String message,Throwable t){
		super(message,t);
	}

	/**
	 * Creates a CETADataGridException.
	 * @param t  cause
	 * @param keyInfo key information of the server where the error occurred
	 */
	public CETADataGridException(Throwable t, KeyInfo keyInfo){
		super(t);
		this.keyInfo = keyInfo;
	}
	
	/**
	 * Returns a partition key.
	 * @return a partition key
	 */
	public Object getPartitionKey(){
		if(keyInfo == null) 
			return null;
		return keyInfo.getPartitionKey();
	}
	
	/**
	 * Returns a region name.
	 * @return a region name
	 */
	public String getRegionName(){
		if(keyInfo == null) 
			return null;
		return keyInfo.getRegionName();
	}
	
	/**
	 * Returns a server role.
	 * @return a server role.
	 */
	public int getRole(){
		if(keyInfo == null) 
			return -1;
		return keyInfo.getRole();
	}
	
	/**
	 * Returns a server type name.
	 * @return a server_type-name 
	 */
	public String getServerTypeName(){
		if(keyInfo == null) 
			return null;
		return keyInfo.getServerTypeName();
	}
	
	/**
	 * Returns a server name.
	 * @return a server name
	 */
	public String getServerName(){
		if(keyInfo == null) 
			return null;
		return keyInfo.getServerName();
	}

}
