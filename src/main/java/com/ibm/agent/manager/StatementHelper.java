/*
 * Declares how records are built from column values, how a JDBC statement is obtained for a data
 * source within a transaction, how parameters are bound, and how result columns are read by data
 * type.
 */
package com.ibm.agent.manager;

import com.ibm.agent.Record;
import com.ibm.agent.Transaction;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public interface StatementHelper {

	Record createRecord(RecordMetaInfo metaInfo, Object[] values);

	PreparedStatement getPreparedStatement(String dataSourceName, Transaction tx,
			String sql) throws SQLException;

	void setParameter(PreparedStatement stmt, int realIndex, Object obj,
			int dataType) throws SQLException;

	void setParameter(PreparedStatement stmt, int index, Object obj)
			throws SQLException;

	Object getValue(ResultSet rs, int index, int dataType) throws SQLException;

}
