/*
 * Marks objects whose state is rebuilt by calling renew, which may throw SQLException.
 */
package com.ibm.agent.soliddb.jdbc.impl;

import java.sql.SQLException;

interface Renewable {

	public void renew() throws SQLException;
}
