package com.ibm.agent.tool.solid.pmeasure;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * commit current transaction and count per transaction performance
 * syntax
 * 	commit
 */
public class PMEndTransaction extends PMStatement {
	
	/**
	 * @param pm PMeasure instance
	 * @throws Exception
	 */
	public void execute(PMeasure pm) throws Exception {
		Connection con = pm.getConnection();
		if( con != null ) {
			try {
				con.commit();
			} catch (SQLException e) {
				// A failed commit rebuilds the connection and throws SQLWarning, so the
				// transaction is not counted.
				pm.reconnect(e);
				throw new SQLWarning("DB connection was restored");
			}
		}
		// Runs without a connection too, so the transaction is counted even when nothing was
		// committed.
		pm.countTran();
	}
}
