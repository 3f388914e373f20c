/*
 * Applies one operation message and its decoded key through a JDBC connection; a false return
 * makes the listener roll back the transaction at commit.
 */
package com.ibm.agent.exa.replicate.accelerator;

import com.ibm.agent.exa.Message;

import java.sql.Connection;

public interface DBAcHandler {

	public boolean handle(Message msg, Object[] key, Connection jdbcCon);
}
