/*
 * Runs one query whose SQL text and row layout come from the query provider's record set meta
 * info, binds the caller's arguments by position, and turns each result row into a Record through
 * the statement helper. The helper, provider and default data source name are set through setters
 * before executeSQL is called, and executeSQL reads all three.
 */
package com.ibm.agent.impl;

import com.ibm.agent.Record;
import com.ibm.agent.Transaction;
import com.ibm.agent.config.Log;
import com.ibm.agent.manager.QueryProvider;
import com.ibm.agent.manager.QueryStatement;
import com.ibm.agent.manager.RecordMetaInfo;
import com.ibm.agent.manager.RecordSetMetaInfo;
import com.ibm.agent.manager.StatementHelper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DefaultQueryStatement implements QueryStatement {

	private static final String COMPONENT = DefaultQueryStatement.class.getName();

	static int counter = 0;
	static Object lock = new Object();

	/**
	 * Increments and reads the shared counter under one lock, so concurrent callers each get a
	 * distinct value; the first call returns 1.
	 */
	static int getCounter() {
		synchronized (lock) {
			++counter;
			return counter;
		}
	}

	QueryProvider queryProvider;

	StatementHelper helper;
	String defaultDataSourceName;
	

	DefaultQueryStatement() {
	}

	public void setStatementHelper(StatementHelper h) {

		this.helper = h;
	}

	/**
	 * @see com.ibm.agent.manager.QueryStatement.setDefaultDataSourceName(String)
	 */
	public void setDefaultDataSourceName(String def) {
		this.defaultDataSourceName = def;
	}

	/**
	 * @see com.ibm.agent.manager.QueryStatement.setQueryProvider(QueryProvider)
	 */
	public void setQueryProvider(QueryProvider qp) {
		this.queryProvider = qp;
	}

	/**
	 * @see com.ibm.agent.manager.QueryStatement.executeSQL(Object[], Transaction)
	 */
	public List<Record> executeSQL(Object[] args, Transaction tx) throws SQLException {

		RecordSetMetaInfo qrsi = queryProvider.getRecordSetMetaInfo();
		String sql = qrsi.getStatement();
		if (Log.debugEnabled()) {
			Log.debug(((TransactionImpl) tx).getPartitionID(), "CET00023D", COMPONENT, "executeSQL", new Object[]{sql});
		}
		PreparedStatement pstmt = null;
		try {
			pstmt = helper.getPreparedStatement(this.defaultDataSourceName, tx, sql);
			// JDBC parameters are 1-based, so args[0] binds parameter 1; no column type is passed,
			// unlike the typed binding in DefaultStatement.
			for (int i = 0; i < args.length; i++) {
				helper.setParameter(pstmt, i+1, args[i]);
			}
			if (Log.traceSQLEnabled()) {
				com.ibm.agent.config.Log.traceSQL(sql, args);
			}
			ResultSet rset = pstmt.executeQuery();
			RecordMetaInfo metaInfo = qrsi.getRecordMetaInfo();
			// Allocated once and refilled for every row, with one slot per meta info column,
			// including record set columns.
			Object[] values = new Object[metaInfo.getColumnSize()];
			ArrayList<Record> list = new ArrayList<Record>();
			while (rset.next()) {
				// ri tracks the result set column separately from the meta info index, because
				// record set slots use no result column: for [a, recordset, b], a reads column 1
				// and b reads column 2.
				int ri = 1;
				for (int i = 0; i < values.length; i++) {
					if (metaInfo.isRecordSet(i)) {
						values[i] = null;
					}
					else {
						values[i] = helper.getValue(rset, ri++, metaInfo.getColumnType(i));
					}
				}
				Record rec = helper.createRecord(metaInfo, values);
				if (Log.debugEnabled()) {
					Log.debug(((TransactionImpl) tx).getPartitionID(), "CET00024D", COMPONENT, "executeSQL", new Object[]{rec});
				}
				list.add(rec);
			}
			return list;
		}
		finally {
			// Closing in finally releases the statement whether the query returns normally or
			// throws.
			if (pstmt != null) {
				pstmt.close();
			}
		}
	}

}
