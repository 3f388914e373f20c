/*
 * Bridges agent records and JDBC. It builds cache-backed records from column values, opens
 * prepared statements on the connection a transaction holds for a named data source, and moves
 * values between Java objects and statement parameters or result columns according to a
 * RecordTypes code. The two typed methods mirror each other. For the boxed kinds, setParameter
 * turns null into setNull with a matching SQL type, and getValue checks for SQL NULL before
 * reading a primitive, so a null written through one comes back as null through the other.
 * Connections come from the JDBCConnectionManager set on the TransactionImpl, so one must be set
 * before a statement is requested.
 */
package com.ibm.agent.impl;

import com.ibm.agent.Record;
import com.ibm.agent.RecordTypes;
import com.ibm.agent.Transaction;
import com.ibm.agent.config.Log;
import com.ibm.agent.manager.RecordMetaInfo;
import com.ibm.agent.manager.StatementHelper;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

import javax.naming.NamingException;

public class StatementHelperImpl implements StatementHelper {

	private static final String COMPONENT = StatementHelperImpl.class.getName();
	/**
	 * Shared cache handed to every record built by createRecord; set once at construction.
	 */
	private final RecordCache recordCache;
	
	/**
	 * Package-private, so only classes in this package create helpers.
	 */
	StatementHelperImpl(RecordCache rc) {
		recordCache = rc;
	}

	/**
	 * Create an Agent Record from the given values.
	 * @param mi
	 * @param value
	 * @return
	 */
	public Record createRecord(RecordMetaInfo mi, Object[] value) {
		// Each call builds a new CachedRecord tied to this helper's cache, so all records from one
		// helper share a cache.
		return new CachedRecord(mi, value, recordCache);
	}
	
	public RecordCache getRecordCache() {
		return recordCache;
	}
	
	public PreparedStatement getPreparedStatement(String dsName, Transaction tx, String sql) throws SQLException {
		// The cast means tx must be a TransactionImpl; any other Transaction implementation fails
		// here with ClassCastException.
		JDBCConnectionManager man = ((TransactionImpl)tx).getJDBCConnectionManager();
		// A transaction without a connection manager is logged with its partition ID and reported
		// as an SQLException instead of failing on the null.
		if (man == null) {
			Log.error(((TransactionImpl)tx).getPartitionID(), "CET00036E", COMPONENT, "getPrapredStatement",
					new Object[0]);
			throw new SQLException("no data source");
		}
		try {
			 // The connection is looked up by partition and data source name; the statement is not
			 // closed here, so closing it is left to the caller.
			 Connection conn = man.getConnection(((TransactionImpl)tx).getPartitionID(), dsName);
			return conn.prepareStatement(sql);
		} catch(NamingException e) {
			throw new IllegalArgumentException("No such data source: " + dsName, e);
		}
	}
	
	
	/**
	 * set a parameter without type
	 */
	public void setParameter(PreparedStatement pstmt, int idx, Object param) throws SQLException {
		// Leaves the SQL type mapping to the driver's setObject.
		pstmt.setObject(idx, param);
	}

	/**
	 * set a parameter with a specific type code.
	 * Unknown type codes leave the parameter unset.
	 */
	public void setParameter(PreparedStatement pstmt, int idx, Object param, int type) throws SQLException {
		// Example: type _INT with a null param gives setNull(idx, Types.INTEGER), while _INT with
		// Integer 5 gives setInt(idx, 5). A param of another wrapper class throws
		// ClassCastException.
		switch (type) {
		default:
			break;

		case RecordTypes._OBJECT:
			pstmt.setObject(idx, param);
			break;

		case RecordTypes._BOOLEAN:
			if (param == null) {
				pstmt.setNull(idx, Types.BOOLEAN);
			} else {
				pstmt.setBoolean(idx, ((Boolean)param).booleanValue());
			}
			break;

		case RecordTypes._BYTE:
			if (param == null) {
				pstmt.setNull(idx, Types.TINYINT);
			} else {
				pstmt.setByte(idx, ((Byte)param).byteValue());
			}
			break;

		case RecordTypes._INT:
			if (param == null) {
				pstmt.setNull(idx, Types.INTEGER);
			} else {
				pstmt.setInt(idx, ((Integer)param).intValue());
			}
			break;
			
		case RecordTypes._SHORT:
			if (param == null) {
				pstmt.setNull(idx, Types.SMALLINT);
			} else {
				pstmt.setShort(idx, ((Short)param).shortValue());
			}
			break;

		// _BIGINT and _LONG both expect a Long and bind it as BIGINT.
		case RecordTypes._BIGINT: // long
		case RecordTypes._LONG:
			if (param == null) {
				pstmt.setNull(idx, Types.BIGINT);
			} else {
				pstmt.setLong(idx, ((Long)param).longValue());
			}
			break;

		case RecordTypes._DOUBLE:
			if (param == null) {
				pstmt.setNull(idx, Types.DOUBLE);
			} else {
				pstmt.setDouble(idx, ((Double)param).doubleValue());
			}
			break;

		case RecordTypes._FLOAT:
			if (param == null) {
				pstmt.setNull(idx, Types.FLOAT);
			} else {
				pstmt.setFloat(idx, ((Float)param).floatValue());
			}
			break;
			
		case RecordTypes._STRING:
			// Null strings are bound with Types.CHAR.
			if (param == null) {
				pstmt.setNull(idx, Types.CHAR);
			} else {
				pstmt.setString(idx, (String)param);
			}
			break;
			
		case RecordTypes._TIME:
			if (param == null) {
				pstmt.setNull(idx, Types.TIME);
			} else {
				pstmt.setTime(idx, (Time)param);
			}
			break;
			
		case RecordTypes._DATE:
			if (param == null) {
				pstmt.setNull(idx, Types.DATE);
			} else {
				pstmt.setDate(idx, (Date)param);
			}
			break;
		
		case RecordTypes._TIMESTAMP:
			if (param == null) {
				pstmt.setNull(idx, Types.TIMESTAMP);
			} else {
				pstmt.setTimestamp(idx, (Timestamp)param);
			}
			break;
			
		// Bytes, CLOB and BLOB have no null branch; a null param is passed straight to the typed
		// setter.
		case RecordTypes._BYTES:
			pstmt.setBytes(idx, (byte[])param);
			break;

		case RecordTypes._CLOB:
			pstmt.setClob(idx, (Clob)param);
			break;
		
		case RecordTypes._BLOB:
			pstmt.setBlob(idx, (Blob)param);
			break;
		}
		
	}
	
	/**
	 * Reads a column as the Java object matching a RecordTypes code; unknown codes give null
	 * without touching the result set.
	 */
	public Object getValue(ResultSet rset, int index, int type) throws SQLException {
		Object v = null;
		switch (type) {
		default:
			return null;

		case RecordTypes._OBJECT:
			v = rset.getObject(index);
			return v;

		case RecordTypes._BOOLEAN:
			// Primitive getters return false or 0 for SQL NULL, so each primitive case first reads
			// the column with getObject and returns null if that is null, otherwise boxes the
			// typed getter's value. Example: a NULL INTEGER column gives null, not Integer 0.
			v = rset.getObject(index);
			if (v == null) {
				return null;
			}
			Boolean booleanValue = rset.getBoolean(index);
			return booleanValue;

		case RecordTypes._BYTE:
			v = rset.getObject(index);
			if (v == null) {
				return null;
			}
			Byte byteValue = rset.getByte(index);
			return byteValue;

		case RecordTypes._INT:
			v = rset.getObject(index);
			if (v == null) {
				return null;
			}
			Integer intValue = rset.getInt(index);
			return intValue;
			
		case RecordTypes._SHORT:
			v = rset.getObject(index);
			if (v == null) {
				return null;
			}
			Short shortValue = rset.getShort(index);
			return shortValue;

		case RecordTypes._BIGINT: // long
		// _BIGINT and _LONG are both read as a Long.
		case RecordTypes._LONG:
			v = rset.getObject(index);
			if (v == null) {
				return null;
			}
			Long longValue = rset.getLong(index);
			return longValue;

		case RecordTypes._DOUBLE:
			v = rset.getObject(index);
			if (v == null) {
				return null;
			}
			Double doubleValue = rset.getDouble(index);
			return doubleValue;

		case RecordTypes._FLOAT:
			v = rset.getObject(index);
			if (v == null) {
				return null;
			}
			Float floatValue = rset.getFloat(index);
			return floatValue;
			
		case RecordTypes._STRING:
			// Reference-type getters already return null for SQL NULL, so these cases need no
			// pre-check.
			return rset.getString(index);
			
		case RecordTypes._TIME:
			return rset.getTime(index);
			
		case RecordTypes._DATE:
			return rset.getDate(index);
		
		case RecordTypes._TIMESTAMP:
			return rset.getTimestamp(index);
			
		case RecordTypes._BYTES:
			return rset.getBytes(index);

		case RecordTypes._CLOB:
			return rset.getClob(index);
		
		case RecordTypes._BLOB:
			return rset.getBlob(index);
		}
	}
	
}
