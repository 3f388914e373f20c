package com.ibm.agent.soliddb.gridagent;

/**
 * This runtime exception is sent from the server side to the client side.
 * 
 */
public class CETADataGridRuntimeException extends RuntimeException{
	private static final long serialVersionUID = 4157710635074755081L;

	/**
	 * Creates a CETADataGridRuntimeException.
	 * @param message  exception message
	 */
	public CETADataGridRuntimeException(String message){
		super(message);
	}

	/**
	 * Creates a CETADataGridRuntimeException.
	 * @param cause  cause
	 */
	public CETADataGridRuntimeException(Throwable cause){
		super(cause);
	}
	
}
