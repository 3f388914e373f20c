/*
 * AgentException subtype whose two constructors pass a message or a cause straight through.
 */
package com.ibm.agent.exa.comm;

import com.ibm.agent.exa.AgentException;

public class CommException extends AgentException {

	public CommException(String mes) {
		super(mes);
	}

	public CommException(Exception e) {
		super(e);
	}

}
