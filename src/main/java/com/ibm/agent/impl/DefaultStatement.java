/*
 * Executes read, insert, update and delete SQL for one record type, taking the SQL text, column
 * types and key positions from RecordMetaInfo and leaving statement creation, parameter binding
 * and value conversion to StatementHelper. Setters supply the data source name, meta info and
 * helper before any execute call. An empty SQL string turns an operation into a no-op: reads
 * return null and writes return without touching the database. Each execute gets a prepared
 * statement, binds parameters in order, runs it, and closes it in finally.
 */
package com.ibm.agent.impl;

import com.ibm.agent.Record;
import com.ibm.agent.RecordCompositeKey;
import com.ibm.agent.Transaction;
import com.ibm.agent.config.Log;
import com.ibm.agent.manager.RecordMetaInfo;
import com.ibm.agent.manager.Statement;
import com.ibm.agent.manager.StatementHelper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class DefaultStatement implements Statement {

	private static final String COMPONENT = DefaultStatement.class.getName();

	static int counter = 0;
	static Object lock = new Object();

	/**
	 * Increments and reads the shared counter under one lock; the first call returns 1.
	 */
	static int getCounter() {
		synchronized (lock) {
			++counter;
			return counter;
		}
	}

	/** Datasource to access EIS*/
	protected String defaultDataSourceName;
	/** RecordMetaInfo */
	protected RecordMetaInfo metaInfo;
	/** Helper object which contains environment-dependent code */
	protected StatementHelper helper;

	/**
	 * @see com.ibm.agent.manager.Statement.setDefaultDataSourceName(String)
	 */
	public void setDefaultDataSourceName(String def) {
		defaultDataSourceName = def;
	}

	/**
	 * @see com.ibm.agent.manager.Statement.setRecordMetaInfo(RecordMetaInfo)
	 */
	public void setRecordMetaInfo(RecordMetaInfo metaInfo) {
		this.metaInfo = metaInfo;
	}

	/**
	 * @see com.ibm.agent.manager.Statement.setStatementHelper(StatementHelper)
	 */
	public void setStatementHelper(StatementHelper h) {
		this.helper = h;
	}

	/**
	 * @see com.ibm.agent.manager.Statement.executeReadSQL(Object, Transaction)
	 */
	public Record executeReadSQL(Object key, Transaction tx) throws SQLException {
		String sql = metaInfo.getReadSQL();
		// An empty read SQL yields null, the same result as a key that matches no row.
		if (sql.length() == 0) {
			return null;
		}
		return executeReadSQL(sql, key, tx);
	}

	/**
	 * @see com.ibm.agent.manager.Statement.executeReadSQLForUpdate(Object, Transaction)
	 */
	public Record executeReadSQLForUpdate(Object key, Transaction tx) throws SQLException {
		// Both public reads share the private executeReadSQL and differ only in which SQL text
		// from the meta info they pass.
		String sql = metaInfo.getReadSQLForUpdate();
		if (sql.length() == 0) {
			return null;
		}
		return executeReadSQL(sql, key, tx);
	}

	/**
	 * Execute READ SQL
	 * @param sql SQL
	 * @param key Key object
	 * @param tx LocalTransaction
	 * @return Resultant Record is null if no record is found
	 * @throws SQLException
	 */

	private Record executeReadSQL(String sql, Object key, Transaction tx) throws SQLException {
		PreparedStatement pstmt = null;
		try {
			pstmt = helper.getPreparedStatement(this.defaultDataSourceName, tx, sql);

			if (Log.debugEnabled()) {
				StringBuffer sb = new StringBuffer();
				// A composite key is logged as quoted, comma-terminated values, so keys 7 and A
				// appear as "7","A",.
				if (key instanceof RecordCompositeKey) {
					RecordCompositeKey rck = (RecordCompositeKey) key;
					Object[] args = rck.get();
					for (int i = 0; i < args.length; i++) {
						sb.append('"').append(args[i]);
						sb.append("\",");
					}
				}
				else {
					sb.append(key);
				}
				Log.debug(((TransactionImpl) tx).getPartitionID(), "CET00027D", COMPONENT, "executeSQL", new Object[]{sql, sb});
			}

			int[] keyIndex = metaInfo.keyIndex();
			// With one key column, the key object itself binds parameter 1 using that column's
			// type. Otherwise the key is cast to RecordCompositeKey, and its element i binds
			// parameter i+1 in keyIndex order.
			if (keyIndex.length == 1) {
				helper.setParameter(pstmt, 1, key, metaInfo.getColumnType(keyIndex[0]));
				if (Log.traceSQLEnabled()) {
					Log.traceSQL(sql, key);
				}
			}
			else {
				RecordCompositeKey ckey = (RecordCompositeKey) key;
				for (int i = 0; i < keyIndex.length; i++) {
					helper.setParameter(pstmt, i+1, ckey.get(i), metaInfo.getColumnType(keyIndex[i]));
				}
				if (Log.traceSQLEnabled()) {
					Log.traceSQL(sql, ckey);
				}
			}
			ResultSet rset = pstmt.executeQuery();
			// Only the first row is mapped; any further rows are not read.
			if (!rset.next()) {
				return null;
			}
			Object[] values = new Object[metaInfo.getColumnSize()];
			// ri advances only for columns that are not record sets, so a record set slot stays
			// null and uses no result column.
			int ri = 1;
			for (int i = 0; i < values.length; i++) {
				if (metaInfo.isRecordSet(i)) {
					values[i] = null;
				}
				else {
					values[i] = helper.getValue(rset, ri++, metaInfo.getColumnType(i));
				}
			}
			return helper.createRecord(metaInfo, values);
		}
		finally {
			if (pstmt != null) {
				pstmt.close();
			}
		}
	}

	/**
	 * @see com.ibm.agent.manager.Statement.executeInsertSQL(Record, Transaction)
	 */
	public void executeInsertSQL(Record rec, Transaction tx) throws SQLException {
		String sql = metaInfo.getInsertSQL();
		int size = metaInfo.getColumnSize();
		// The values are logged before the empty-SQL check, so a debug entry appears even when no
		// insert runs.
		if (Log.debugEnabled()) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < size; i++) {
				sb.append('"').append(rec.get(i));
				sb.append("\",");
			}
			Log.debug(((TransactionImpl) tx).getPartitionID(), "CET00028D", COMPONENT, "executeInsertSQL", new Object[]{sql, sb});
		}
		if (sql.length() == 0) {
			return;
		}
		PreparedStatement pstmt = null;
		try {
			pstmt = helper.getPreparedStatement(this.defaultDataSourceName, tx, sql);
			// pidx counts only bound columns. For types [x, RELATIONSET, y], columns 0 and 2 become
			// parameters 1 and 2.
			int pidx = 1;
			for (int i = 0; i < size; i++) {
				int ctype = metaInfo.getColumnType(i);
				// RELATIONSET columns are not bound as parameters
				if (ctype != RecordMetaInfo.RELATIONSET) {
					helper.setParameter(pstmt, pidx++, rec.get(i), ctype);
				}
			}
			// The trace rebuilds the same RELATIONSET-filtered list, so the logged arguments line
			// up with the bound parameters.
			if (Log.traceSQLEnabled()) {
				ArrayList<Object> args = new ArrayList<Object>();
				for (int i = 0; i < size; i++) {
					int ctype = metaInfo.getColumnType(i);
					if (ctype != RecordMetaInfo.RELATIONSET) {
						args.add(rec.get(i));
					}
				}
				Log.traceSQL(sql, args.toArray());
			}
			pstmt.executeUpdate();
		}
		finally {
			if (pstmt != null) {
				pstmt.close();
			}
		}
	}

	/**
	 * @see com.ibm.agent.manager.Statement.executeUpdateSQL(Record, Transaction)
	 */
	public void executeUpdateSQL(Record rec, Transaction tx) throws SQLException {
		String sql = metaInfo.getUpdateSQL();
		int size = metaInfo.getColumnSize();
		if (Log.debugEnabled()) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < size; i++) {
				sb.append('"').append(rec.get(i));
				sb.append("\",");
			}
			Log.debug(((TransactionImpl) tx).getPartitionID(), "CET00029D", COMPONENT, "executeUpdateSQL", new Object[]{sql, sb});
		}
		if (sql.length() == 0) {
			return;
		}

		PreparedStatement pstmt = null;
		try {
			pstmt = helper.getPreparedStatement(this.defaultDataSourceName, tx, sql);
			// Every non-RELATIONSET column is bound first, key columns included, and then the key
			// columns are bound again after them. For columns [k, RELATIONSET, v] with key index
			// 0, parameters are 1=k, 2=v, 3=k, so the SQL placeholders must follow that order.
			int pidx = 1;
			for (int i = 0; i < size; i++) {
				int ctype = metaInfo.getColumnType(i);
				if (ctype != RecordMetaInfo.RELATIONSET) {
					helper.setParameter(pstmt, pidx, rec.get(i), metaInfo.getColumnType(i));
					++pidx;
				}
			}
			// Key parameters continue from where the column parameters stopped, rather than
			// restarting at 1.
			int[] keyIndex = metaInfo.keyIndex();
			for (int i = 0; i < keyIndex.length; i++) {
				helper.setParameter(pstmt, pidx, rec.get(keyIndex[i]), metaInfo.getColumnType(keyIndex[i]));
				++pidx;
			}
			if (Log.traceSQLEnabled()) {
				ArrayList<Object> args = new ArrayList<Object>();
				for (int i = 0; i < size; i++) {
					int ctype = metaInfo.getColumnType(i);
					if (ctype != RecordMetaInfo.RELATIONSET) {
						args.add(rec.get(i));
					}
				}
				// The trace appends the key values after the column values, matching the binding
				// order above.
				for (int i = 0; i < keyIndex.length; i++) {
					args.add(rec.get(keyIndex[i]));
				}

				Log.traceSQL(sql, args.toArray());
			}
			pstmt.executeUpdate();
		}
		finally {
			if (pstmt != null) {
				pstmt.close();
			}
		}
	}

	/**
	 * @see com.ibm.agent.manager.Statement.executeDeleteSQL(Record, Transaction)
	 */
	public void executeDeleteSQL(Record rec, Transaction tx) throws SQLException {
		String sql = metaInfo.getDeleteSQL();
		if (Log.debugEnabled()) {
			StringBuffer sb = new StringBuffer();
			int size = metaInfo.getColumnSize();
			for (int i = 0; i < size; i++) {
				sb.append('"').append(rec.get(i));
				sb.append("\",");
			}
			Log.debug(((TransactionImpl) tx).getPartitionID(), "CET00030D", COMPONENT, "executeDeleteSQL", new Object[]{sql, sb});
		}
		if (sql.length() == 0) {
			return;
		}
		PreparedStatement pstmt = null;
		try {
			pstmt = helper.getPreparedStatement(this.defaultDataSourceName, tx, sql);

			// A delete binds only the key columns, starting at 1 in keyIndex order.
			int pidx = 1;
			int[] keyIndex = metaInfo.keyIndex();
			for (int i = 0; i < keyIndex.length; i++) {
				helper.setParameter(pstmt, pidx, rec.get(keyIndex[i]), metaInfo.getColumnType(keyIndex[i]));
				++pidx;
			}
			if (Log.traceSQLEnabled()) {
				ArrayList<Object> args = new ArrayList<Object>();
				for (int i = 0; i < keyIndex.length; i++) {
					args.add(rec.get(keyIndex[i]));
				}
				Log.traceSQL(sql, args.toArray());
			}
			// The update count is not checked, so deleting a key that matches no row completes
			// without an error.
			pstmt.executeUpdate();
		}
		finally {
			if (pstmt != null) {
				pstmt.close();
			}
		}
	}
}
