package com.ibm.agent.exa.replicate;

import java.sql.SQLException;

/**
 * A failure while SQLHelper prepares its statements or its encryptor.
 */
public class SQLHelperException extends SQLException {
	private static final long serialVersionUID = 1L;

	public SQLHelperException(Exception cause) {
		super(cause.getMessage(), cause);
	}
}
