/*
 * Wraps a JDBC Statement so that after a driver failure the owning connection can swap in a fresh
 * statement and restore its state. Each call is forwarded to the current dbStatement. The cursor,
 * escape, fetch, max and timeout setters and addBatch first record their argument in a field. On
 * an SQLException the wrapper asks the connection to renew its objects, then rethrows an exception
 * built by CETAConnection. renew() builds a replacement statement from
 * connection.getDBConnection() with the same result-set options, replays the recorded batch and
 * settings, and kills the wrapped result sets still listed. The nested Param records one
 * parameter-setting call so it can be replayed onto a prepared or callable statement.
 */
package com.ibm.agent.soliddb.jdbc.impl;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Statement wrapper that renews the underlying db statement after a failure.
 */
public class CETAStatement implements Statement, Renewable {
	
	private static final String COMPONENT = CETAStatement.class.getName();

	/**
	 * Type codes for Param, one per JDBC setter overload. A suffix 2 or 3 marks the overload with
	 * extra arguments, such as a Calendar, a type name, a target SQL type or a scale.
	 * Param.setParam switches on these values, so each must stay distinct.
	 */
	static final int setArray = 0;
	static final int setAsciiStream = 1;
	static final int setBigDecimal = 2;
	static final int setBinaryStream = 3;
	static final int setBlob = 4;
	static final int setBoolean = 5;
	static final int setByte = 6;
	static final int setBytes = 7;
	static final int setCharacterStream = 8;
	static final int setClob = 9;
	static final int setDate = 10;
	static final int setDate2 = 11;
	static final int setDouble = 12;
	static final int setFloat = 13;
	static final int setInt = 14;
	static final int setLong = 15;
	static final int setNull = 16;
	static final int setNull2 = 17;
	static final int setObject = 18;
	static final int setObject2 = 19;
	static final int setObject3 = 20;
	static final int setRef = 21;
	static final int setShort = 22;
	static final int setString = 23;
	static final int setTime = 24;
	static final int setTime2 = 25;
	static final int setTimestamp = 26;
	static final int setTimestamp2 = 27;
	static final int setURL = 28;
	static final int setUnicodeStream = 29;
	/**
	 * The three registerOutParameter overloads use 100, 200 and 300, outside the 0 to 29 setter
	 * range. Only the CallableStatement replay handles them; the PreparedStatement switch falls to
	 * its default and does nothing.
	 */
	static final int registerOutParameter = 100;
	static final int registerOutParameter2 = 200;
	static final int registerOutParameter3 = 300;
	
	static final boolean MASK_EXCEPTION_IN_BATCH = true;

	/**
	 * Owning connection wrapper. It is used to start and end statement profiling, to renew
	 * everything after a failure, to supply the replacement JDBC connection, and to deregister
	 * this statement on close.
	 */
	final CETAConnection connection;

	/**
	 * Not final because renew() replaces it with a statement created on the new connection; every
	 * forwarding method reads the field afresh.
	 */
	Statement dbStatement;

	/**
	 * One recorded parameter-setting call: the type code, either a 1-based index or a name, and up
	 * to three argument values. A null parameterName selects the index form. Unused slots keep
	 * their defaults of -1 and null.
	 */
	static class Param
	{
		int type = -1;
		int parameterIndex = -1;
		String parameterName = null;
		Object value = null;
		Object value2 = null;
		Object value3 = null;
		
		Param(final int type, final int parameterIndex, Object value) {
			this.type = type;
			this.parameterIndex = parameterIndex;
			this.value = value;
		}
		
		Param(final int type, final int parameterIndex, Object value, Object value2) {
			this.type = type;
			this.parameterIndex = parameterIndex;
			this.value = value;
			this.value2 = value2;
		}
		
		Param(final int type, final int parameterIndex, Object value, Object value2, Object value3) {
			this.type = type;
			this.parameterIndex = parameterIndex;
			this.value = value;
			this.value2 = value2;
			this.value3 = value3;
		}

		Param(final int type, final String parameterName, Object value) {
			this.type = type;
			this.parameterName = parameterName;
			this.value = value;
		}

		Param(final int type, final String parameterName, Object value, Object value2) {
			this.type = type;
			this.parameterName = parameterName;
			this.value = value;
			this.value2 = value2;
		}
		
		Param(final int type, final String parameterName, Object value, Object value2, Object value3) {
			this.type = type;
			this.parameterName = parameterName;
			this.value = value;
			this.value2 = value2;
			this.value3 = value3;
		}

		/**
		 * Replays the call onto a PreparedStatement, casting each value back to the type the
		 * matching setter takes. Only index-based records are applied; a named record is skipped
		 * because the whole switch sits under parameterName == null. Primitive setters unbox, so a
		 * null value there throws NullPointerException, and a value of the wrong class throws
		 * ClassCastException.
		 */
		void setParam(final PreparedStatement stmt) throws SQLException
		{
			if (parameterName == null) {
				switch (type) {
				case setArray:
					stmt.setArray(parameterIndex, (Array) value);
					break;
				case setAsciiStream:
					// For the three stream setters value2 carries the stream length as an Integer,
					// so a record built without it fails on unboxing.
					stmt.setAsciiStream(parameterIndex, (InputStream) value, (Integer) value2);
					break;
				case setBigDecimal:
					stmt.setBigDecimal(parameterIndex, (BigDecimal) value);
					break;
				case setBinaryStream:
					stmt.setBinaryStream(parameterIndex, (InputStream) value, (Integer) value2);
					break;
				case setBlob:
					stmt.setBlob(parameterIndex, (Blob) value);
					break;
				case setBoolean:
					stmt.setBoolean(parameterIndex, (Boolean) value);
					break;
				case setByte:
					stmt.setByte(parameterIndex, (Byte) value);
					break;
				case setBytes:
					stmt.setBytes(parameterIndex, (byte[]) value);
					break;
				case setCharacterStream:
					stmt.setCharacterStream(parameterIndex, (Reader) value, (Integer) value2);
					break;
				case setClob:
					stmt.setClob(parameterIndex, (Clob) value);
					break;
				case setDate:
					stmt.setDate(parameterIndex, (Date) value);
					break;
				case setDate2:
					stmt.setDate(parameterIndex, (Date) value, (Calendar) value2);
					break;
				case setDouble:
					stmt.setDouble(parameterIndex, (Double) value);
					break;
				case setFloat:
					stmt.setFloat(parameterIndex, (Float) value);
					break;
				case setInt:
					stmt.setInt(parameterIndex, (Integer) value);
					break;
				case setLong:
					stmt.setLong(parameterIndex, (Long) value);
					break;
				case setNull:
					stmt.setNull(parameterIndex, (Integer) value);
					break;
				case setNull2:
					stmt.setNull(parameterIndex, (Integer) value, (String) value2);
					break;
				case setObject:
					stmt.setObject(parameterIndex, value);
					break;
				case setObject2:
					// setObject2 passes value2 as the target SQL type; setObject3 adds value3 as
					// the scale or length.
					stmt.setObject(parameterIndex, value,  (Integer) value2);
					break;
				case setObject3:
					stmt.setObject(parameterIndex, value,  (Integer) value2, (Integer) value3);
					break;
				case setRef:
					stmt.setRef(parameterIndex, (Ref) value);
					break;
				case setShort:
					stmt.setShort(parameterIndex, (Short) value);
					break;
				case setString:
					stmt.setString(parameterIndex, (String) value);
					break;
				case setTime:
					stmt.setTime(parameterIndex, (Time) value);
					break;
				case setTime2:
					stmt.setTime(parameterIndex, (Time) value, (Calendar) value2);
					break;
				case setTimestamp:
					stmt.setTimestamp(parameterIndex, (Timestamp) value);
					break;
				case setTimestamp2:
					stmt.setTimestamp(parameterIndex, (Timestamp) value, (Calendar) value2);
					break;
				case setURL:
					stmt.setURL(parameterIndex, (URL) value);
					break;
				case setUnicodeStream:
					stmt.setUnicodeStream(parameterIndex, (InputStream) value, (Integer) value2);
					break;
				default:
					break;
				}
			}
		}
		
		/**
		 * CallableStatement version of the replay, which also handles the three
		 * registerOutParameter codes. The index branch mirrors the PreparedStatement switch. The
		 * name branch has no case for array, blob, clob, ref or unicode-stream codes, so such
		 * named records fall to default and set nothing.
		 */
		void setParam(final CallableStatement stmt) throws SQLException
		{
			if (parameterName == null) {
				switch (type) {
				case setArray:
					stmt.setArray(parameterIndex, (Array) value);
					break;
				case setAsciiStream:
					stmt.setAsciiStream(parameterIndex, (InputStream) value, (Integer) value2);
					break;
				case setBigDecimal:
					stmt.setBigDecimal(parameterIndex, (BigDecimal) value);
					break;
				case setBinaryStream:
					stmt.setBinaryStream(parameterIndex, (InputStream) value, (Integer) value2);
					break;
				case setBlob:
					stmt.setBlob(parameterIndex, (Blob) value);
					break;
				case setBoolean:
					stmt.setBoolean(parameterIndex, (Boolean) value);
					break;
				case setByte:
					stmt.setByte(parameterIndex, (Byte) value);
					break;
				case setBytes:
					stmt.setBytes(parameterIndex, (byte[]) value);
					break;
				case setCharacterStream:
					stmt.setCharacterStream(parameterIndex, (Reader) value, (Integer) value2);
					break;
				case setClob:
					stmt.setClob(parameterIndex, (Clob) value);
					break;
				case setDate:
					stmt.setDate(parameterIndex, (Date) value);
					break;
				case setDate2:
					stmt.setDate(parameterIndex, (Date) value, (Calendar) value2);
					break;
				case setDouble:
					stmt.setDouble(parameterIndex, (Double) value);
					break;
				case setFloat:
					stmt.setFloat(parameterIndex, (Float) value);
					break;
				case setInt:
					stmt.setInt(parameterIndex, (Integer) value);
					break;
				case setLong:
					stmt.setLong(parameterIndex, (Long) value);
					break;
				case setNull:
					stmt.setNull(parameterIndex, (Integer) value);
					break;
				case setNull2:
					stmt.setNull(parameterIndex, (Integer) value, (String) value2);
					break;
				case setObject:
					stmt.setObject(parameterIndex, value);
					break;
				case setObject2:
					stmt.setObject(parameterIndex, value,  (Integer) value2);
					break;
				case setObject3:
					stmt.setObject(parameterIndex, value,  (Integer) value2, (Integer) value3);
					break;
				case setRef:
					stmt.setRef(parameterIndex, (Ref) value);
					break;
				case setShort:
					stmt.setShort(parameterIndex, (Short) value);
					break;
				case setString:
					stmt.setString(parameterIndex, (String) value);
					break;
				case setTime:
					stmt.setTime(parameterIndex, (Time) value);
					break;
				case setTime2:
					stmt.setTime(parameterIndex, (Time) value, (Calendar) value2);
					break;
				case setTimestamp:
					stmt.setTimestamp(parameterIndex, (Timestamp) value);
					break;
				case setTimestamp2:
					stmt.setTimestamp(parameterIndex, (Timestamp) value, (Calendar) value2);
					break;
				case setURL:
					stmt.setURL(parameterIndex, (URL) value);
					break;
				case setUnicodeStream:
					stmt.setUnicodeStream(parameterIndex, (InputStream) value, (Integer) value2);
					break;
				case registerOutParameter:
					// Here value is the java.sql.Types code. registerOutParameter2 adds value2 as
					// the scale, and registerOutParameter3 adds value2 as the user-defined type
					// name.
					stmt.registerOutParameter(parameterIndex, (Integer) value);
					break;
				case registerOutParameter2:
					stmt.registerOutParameter(parameterIndex, (Integer) value, (Integer) value2);
					break;
				case registerOutParameter3:
					stmt.registerOutParameter(parameterIndex, (Integer) value, (String) value2);
					break;
				default:
					break;
				}
			}
			else {
				switch (type) {
				case setAsciiStream:
					stmt.setAsciiStream(parameterName, (InputStream) value, (Integer) value2);
					break;
				case setBigDecimal:
					stmt.setBigDecimal(parameterName, (BigDecimal) value);
					break;
				case setBinaryStream:
					stmt.setBinaryStream(parameterName, (InputStream) value, (Integer) value2);
					break;
				case setBoolean:
					stmt.setBoolean(parameterName, (Boolean) value);
					break;
				case setByte:
					stmt.setByte(parameterName, (Byte) value);
					break;
				case setBytes:
					stmt.setBytes(parameterName, (byte[]) value);
					break;
				case setCharacterStream:
					stmt.setCharacterStream(parameterName, (Reader) value, (Integer) value2);
					break;
				case setDate:
					stmt.setDate(parameterName, (Date) value);
					break;
				case setDate2:
					stmt.setDate(parameterName, (Date) value, (Calendar) value2);
					break;
				case setDouble:
					stmt.setDouble(parameterName, (Double) value);
					break;
				case setFloat:
					stmt.setFloat(parameterName, (Float) value);
					break;
				case setInt:
					stmt.setInt(parameterName, (Integer) value);
					break;
				case setLong:
					stmt.setLong(parameterName, (Long) value);
					break;
				case setNull:
					stmt.setNull(parameterName, (Integer) value);
					break;
				case setNull2:
					stmt.setNull(parameterName, (Integer) value, (String) value2);
					break;
				case setObject:
					stmt.setObject(parameterName, value);
					break;
				case setObject2:
					stmt.setObject(parameterName, value,  (Integer) value2);
					break;
				case setObject3:
					stmt.setObject(parameterName, value,  (Integer) value2, (Integer) value3);
					break;
				case setShort:
					stmt.setShort(parameterName, (Short) value);
					break;
				case setString:
					stmt.setString(parameterName, (String) value);
					break;
				case setTime:
					stmt.setTime(parameterName, (Time) value);
					break;
				case setTime2:
					stmt.setTime(parameterName, (Time) value, (Calendar) value2);
					break;
				case setTimestamp:
					stmt.setTimestamp(parameterName, (Timestamp) value);
					break;
				case setTimestamp2:
					stmt.setTimestamp(parameterName, (Timestamp) value, (Calendar) value2);
					break;
				case setURL:
					stmt.setURL(parameterName, (URL) value);
					break;
				case registerOutParameter:
					stmt.registerOutParameter(parameterName, (Integer) value);
					break;
				case registerOutParameter2:
					stmt.registerOutParameter(parameterName, (Integer) value, (Integer) value2);
					break;
				case registerOutParameter3:
					stmt.registerOutParameter(parameterName, (Integer) value, (String) value2);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * SQL strings added since the last clear or execute, in the order they were added, so
	 * renew(Connection) can rebuild the pending batch. It is null rather than empty when nothing
	 * is pending.
	 */
	ArrayList<String> addBatch = null;
	/**
	 * Last value passed to each setter. Null means the setter was never called, so the replacement
	 * statement keeps the driver default for that setting.
	 */
	String setCursorName = null;
	Boolean setEscapeProcessing = null;
	Integer setFetchDirection = null;
	Integer setFetchSize = null;
	Integer setMaxFieldSize = null;
	Integer setMaxRows = null;
	Integer setQueryTimeout = null;
	
	/**
	 * Result-set options given at construction. createStatement uses them to choose which
	 * createStatement overload builds a replacement; null means the option was not given.
	 */
	Integer resultSetType = null;
	Integer resultSetConcurrency = null;
	Integer resultSetHoldability = null;
	
	/**
	 * The list is synchronized because result sets can be added while killResultSets iterates.
	 * Entries are removed only by killResultSets or close.
	 */
	final List<CETAResultSet> resultSets = Collections.synchronizedList(new ArrayList<CETAResultSet>()); // result sets handed out by this statement
	
	/**
	 * The fields are assigned before the null check, but a null dbStatement makes construction
	 * fail with the cluster's SQLSTATE and error code, so a live wrapper never starts with a null
	 * statement.
	 */
	public CETAStatement(CETAConnection connection, Statement dbStatement) throws SQLException {
		this.connection = connection;
		this.dbStatement = dbStatement;
		
		if (dbStatement == null) {
			throw new SQLException("solidDB Cluster Interal Error: no db statement", CETAConstants.SQLSTATE, CETAConstants.ERRORCODE);
		}
	}
	
	/**
	 * Stores the options after the delegated null check, so a later renew recreates the statement
	 * with the same type and concurrency.
	 */
	public CETAStatement(CETAConnection connection, Statement dbStatement, int resultSetType, int resultSetConcurrency) throws SQLException {
		this(connection, dbStatement);
		this.resultSetType = resultSetType;
		this.resultSetConcurrency = resultSetConcurrency;
		
	}
	
	public CETAStatement(CETAConnection connection, Statement dbStatement, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		this(connection, dbStatement);
		this.resultSetType = resultSetType;
		this.resultSetConcurrency = resultSetConcurrency;
		this.resultSetHoldability = resultSetHoldability;
	}

	/**
	 * The SQL is recorded before it reaches the driver. If the driver call fails, the renewal
	 * replays the whole list including this entry. For example, after addBatch("A") succeeds and
	 * addBatch("B") fails, the replacement statement receives A then B, and the caller still gets
	 * the exception.
	 */
	public void addBatch(final String sql) throws SQLException {
		if (addBatch == null) {
			addBatch = new ArrayList<String>();
		}
		addBatch.add(sql);
		
		try {
			dbStatement.addBatch(sql);
		}
		catch (SQLException e) {
			renew(e);
			throw createRenewException(e);
		}
	}

	public void cancel() throws SQLException {
		try {
			dbStatement.cancel();
		}
		catch (SQLException e) {
			renew(e);
			throw createRenewException(e);
		}
	}

	/**
	 * The recorded batch is dropped first so that a renewal triggered by this call replays
	 * nothing. The replacement statement is then cleared again explicitly before the failure is
	 * rethrown.
	 */
	public void clearBatch() throws SQLException {
		addBatch = null;
		
		try {
			dbStatement.clearBatch();
		}
		catch (SQLException e) {
			renew(e);
			dbStatement.clearBatch();
			throw createRenewException(e);
		}
	}

	public void clearWarnings() throws SQLException {
		try {
			dbStatement.clearWarnings();
		}
		catch (SQLException e) {
			renew(e);
			throw createRenewException(e);
		}
	}

	/**
	 * Closing does not renew on failure; a failing close only wraps the exception. The connection
	 * deregistration and list clearing happen only if the driver close succeeds. Listed result
	 * sets are forgotten, not killed.
	 */
	public void close() throws SQLException {
		
		addBatch = null;
		
		try
        {
			dbStatement.close();
			connection.remove(this);
			resultSets.clear();
        }
        catch (final SQLException e)
        {
            throw createRenewException(e);
        }
	}

	/**
	 * statementStart reports whether profiling is active, and statementEnd runs in finally only
	 * when it did. If statementStart itself throws, the flag stays false, so no end call is made,
	 * and the catch renews as for any driver failure. The same pattern repeats in every execute
	 * and executeUpdate overload.
	 */
	public boolean execute(final String sql) throws SQLException {
		boolean statementProfiling = false;
		
		try
        {
			statementProfiling = connection.statementStart();
            return dbStatement.execute(sql);
        }
        catch (final SQLException e)
        {
        	renew(e);
            throw createRenewException(e);
        }
		finally {
			if (statementProfiling) {
            	connection.statementEnd();
            }
		}
	}

	public boolean execute(final String sql, final int autoGeneratedKeys) throws SQLException {

		boolean statementProfiling = false;
		
		try
        {
			statementProfiling = connection.statementStart();
            return dbStatement.execute(sql, autoGeneratedKeys);
        }
        catch (final SQLException e)
        {
        	renew(e);
            throw createRenewException(e);
        }
		finally {
			if (statementProfiling) {
            	connection.statementEnd();
            }
		}
	}

	public boolean execute(final String sql, final int[] columnIndexes) throws SQLException {

		boolean statementProfiling = false;
		
		try
        {
			statementProfiling = connection.statementStart();
            return dbStatement.execute(sql, columnIndexes);
        }
        catch (final SQLException e)
        {
        	renew(e);
            throw createRenewException(e);
        }
		finally {
			if (statementProfiling) {
            	connection.statementEnd();
            }
		}

	}

	public boolean execute(final String sql, final String[] columnNames) throws SQLException {

		boolean statementProfiling = false;
		
		try
        {
	       	statementProfiling = connection.statementStart();
            return dbStatement.execute(sql, columnNames);
        }
        catch (final SQLException e)
        {
        	renew(e);
            throw createRenewException(e);
        }
		finally {
			if (statementProfiling) {
            	connection.statementEnd();
            }
		}
	}

	/**
	 * The recorded batch is discarded on success and on failure alike. A failed batch is not
	 * re-queued when renew replays settings onto the new statement.
	 */
	public int[] executeBatch() throws SQLException {
		try
        {
            final int[] results = dbStatement.executeBatch();
            addBatch = null;
            
            return results;
        }
        catch (final SQLException e)
        {
        	if (e instanceof SQLWarning ) {
        		//exception in batch
        		addBatch = null;
        	}
        	// Clearing before renew matters because renew replays addBatch. Without it, the
        	// renewed statement would hold the failed batch again.
        	addBatch = null;
        	renew(e);
        	
        	throw createRenewException(e);
        }
	}

	public ResultSet executeQuery(final String sql) throws SQLException {

		boolean statementProfiling = false;
		
		try
        {
			statementProfiling = connection.statementStart();
            // The driver result is wrapped and listed so that renew() can kill it once the
            // statement it came from has been replaced.
            final CETAResultSet resultSet = new CETAResultSet(connection, dbStatement.executeQuery(sql));
            resultSets.add(resultSet);
            
            return resultSet;
        }
        catch (final SQLException e)
        {
        	renew(e);
            throw createRenewException(e);
        }
		finally {
			if (statementProfiling) {
            	connection.statementEnd();
            }
		}
	}

	public int executeUpdate(final String sql) throws SQLException {

		boolean statementProfiling = false;

		try
        {
			statementProfiling = connection.statementStart();
            return dbStatement.executeUpdate(sql);
        }
        catch (final SQLException e)
        {
        	renew(e);
            throw createRenewException(e);
        }
		finally {
			if (statementProfiling) {
            	connection.statementEnd();
            }
		}
	}

	public int executeUpdate(final String sql, final int autoGeneratedKeys) throws SQLException {
		
		boolean statementProfiling = false;

		try
        {
			statementProfiling = connection.statementStart();
            return dbStatement.executeUpdate(sql, autoGeneratedKeys);
        }
        catch (final SQLException e)
        {
        	renew(e);
            throw createRenewException(e);
        }
		finally {
			if (statementProfiling) {
            	connection.statementEnd();
            }
		}

	}

	public int executeUpdate(final String sql, final int[] columnIndexes) throws SQLException {

		boolean statementProfiling = false;
		
		try
        {
			statementProfiling = connection.statementStart();
            return dbStatement.executeUpdate(sql, columnIndexes);
        }
        catch (final SQLException e)
        {
        	renew(e);
            throw createRenewException(e);
        }
		finally {
			if (statementProfiling) {
            	connection.statementEnd();
            }
		}
		
	}

	public int executeUpdate(final String sql, final String[] columnNames)
			throws SQLException {

		boolean statementProfiling = false;
		
		try
        {
			statementProfiling = connection.statementStart();
            return dbStatement.executeUpdate(sql, columnNames);
        }
        catch (final SQLException e)
        {
        	renew(e);
            throw createRenewException(e);
        }
		finally {
			if (statementProfiling) {
            	connection.statementEnd();
            }
		}
		
	}

	/**
	 * Returns the wrapper rather than the underlying JDBC connection, so callers stay on the
	 * renewable layer.
	 */
	public Connection getConnection() throws SQLException {
		return connection;
	}

	public int getFetchDirection() throws SQLException {
		try {
			return dbStatement.getFetchDirection();
		}
		catch (final SQLException e)
        {
            renew(e);
            throw createRenewException(e);
        }
	}

	public int getFetchSize() throws SQLException {
		try {
			return dbStatement.getFetchSize();
		}
		catch (final SQLException e)
        {
            renew(e);
            throw createRenewException(e);
        }
	}

	/**
	 * Generated keys are wrapped and listed like query results so a later renewal also kills them.
	 */
	public ResultSet getGeneratedKeys() throws SQLException {
		try {
			final CETAResultSet resultSet =  new CETAResultSet(connection, dbStatement.getGeneratedKeys());
			resultSets.add(resultSet);
			
			return resultSet;
		}
		catch (final SQLException e)
        {
            renew(e);
            throw createRenewException(e);
        }
	}

	public int getMaxFieldSize() throws SQLException {
		try {
			return dbStatement.getMaxFieldSize();
		}
		catch (final SQLException e)
        {
            renew(e);
            throw createRenewException(e);
        }
	}

	public int getMaxRows() throws SQLException {
		try {
			return dbStatement.getMaxRows();
		}
		catch (final SQLException e)
        {
            renew(e);
            throw createRenewException(e);
        }
	}

	public boolean getMoreResults() throws SQLException {
		try {
			return dbStatement.getMoreResults();
		}
		catch (final SQLException e)
        {
            renew(e);
            throw createRenewException(e);
        }
	}

	public boolean getMoreResults(final int current) throws SQLException {
		try {
			return dbStatement.getMoreResults(current);
		}
		catch (final SQLException e)
        {
            renew(e);
            throw createRenewException(e);
        }
	}

	public int getQueryTimeout() throws SQLException {
		try {
			return dbStatement.getQueryTimeout();
		}
		catch (final SQLException e)
        {
            renew(e);
            throw createRenewException(e);
        }
	}

	public ResultSet getResultSet() throws SQLException {

		try
        {
			final ResultSet rs = dbStatement.getResultSet();
			
			// A null result, meaning no current result set, is returned as is and nothing is added
			// to resultSets.
			if (rs == null) return null;
			
			final CETAResultSet resultSet = new CETAResultSet(connection, rs);
			resultSets.add(resultSet);
			return resultSet;
        }
        catch (final SQLException e)
        {
        	renew(e);
            throw createRenewException(e);
        }
	}

	public int getResultSetConcurrency() throws SQLException {
		try {
			return dbStatement.getResultSetConcurrency();
		}
		catch (final SQLException e)
        {
            renew(e);
            throw createRenewException(e);
        }
	}

	public int getResultSetHoldability() throws SQLException {
		try {
			return dbStatement.getResultSetHoldability();
        }
		catch (final SQLException e)
        {
            renew(e);
            throw createRenewException(e);
        }
	}

	public int getResultSetType() throws SQLException {
		try {
			return dbStatement.getResultSetType();
		}
		catch (final SQLException e)
        {
            renew(e);
            throw createRenewException(e);
        }
	}

	public int getUpdateCount() throws SQLException {
		try {
			return dbStatement.getUpdateCount();
		}
		catch (final SQLException e)
        {
            renew(e);
            throw createRenewException(e);
        }
	}

	public SQLWarning getWarnings() throws SQLException {
		try {
			return dbStatement.getWarnings();
		}
		catch (final SQLException e)
        {
            renew(e);
            throw createRenewException(e);
        }
	}

	/**
	 * The setting methods here and below record the value before calling the driver. On failure
	 * they renew, apply the value once more to the replacement statement, and then still throw the
	 * wrapped exception. If that second call also fails, its raw SQLException escapes instead of
	 * the wrapped one.
	 */
	public void setCursorName(final String name) throws SQLException {

		setCursorName = name;
		
		try {
			dbStatement.setCursorName(name);
		}
		catch (final SQLException e)
        {
            renew(e);
            dbStatement.setCursorName(name);
            throw createRenewException(e);
        }
	}

	public void setEscapeProcessing(final boolean enable) throws SQLException {

		setEscapeProcessing = enable;
		
		try {
			dbStatement.setEscapeProcessing(enable);
		}
		catch (final SQLException e)
        {
            renew(e);
            dbStatement.setEscapeProcessing(enable);
            throw createRenewException(e);
        }
	}

	public void setFetchDirection(final int direction) throws SQLException {
		
		setFetchDirection = direction;
		
		try {
			dbStatement.setFetchDirection(direction);
		}
		catch (final SQLException e)
        {
            renew(e);
            dbStatement.setFetchDirection(direction);
            throw createRenewException(e);
        }
	}

	public void setFetchSize(final int rows) throws SQLException {
		setFetchSize = rows;
		
		try {
			dbStatement.setFetchSize(rows);
		}
		catch (final SQLException e)
        {
            renew(e);
            dbStatement.setFetchSize(rows);
            throw createRenewException(e);
        }
	}

	public void setMaxFieldSize(final int max) throws SQLException {
		setMaxFieldSize = max;
		
		try {
			dbStatement.setMaxFieldSize(max);
		}
		catch (final SQLException e)
        {
            renew(e);
            dbStatement.setMaxFieldSize(max);
            throw createRenewException(e);
        }
	}

	/**
	 * setMaxRows is recorded even when the driver rejects it, so the renewal replays it onto the
	 * replacement statement.
	 */
	public void setMaxRows(final int max) throws SQLException {
		setMaxRows = max;
		
		try {
			dbStatement.setMaxRows(max);
		}
		catch (final SQLException e)
        {
			if (e instanceof SQLWarning) {
				setMaxRows = max;
			}
			
            renew(e);
            dbStatement.setMaxRows(max);
            throw createRenewException(e);
        }
	}

	public void setQueryTimeout(final int seconds) throws SQLException {
		setQueryTimeout = seconds;
		
		try {
			dbStatement.setQueryTimeout(seconds);
		}
		catch (final SQLException e)
        {
            renew(e);
            dbStatement.setQueryTimeout(seconds);
            throw createRenewException(e);
        }
	}

	/**
	 * Asks the owning connection to renew everything it manages, passing the failure that caused
	 * it. An SQLException from the renewal propagates unchanged, so the caller's
	 * createRenewException is never reached in that case.
	 */
	protected void renew(final SQLException cause) throws SQLException {
		try {
			connection.renewAll(cause);
		}
		catch (final SQLException e)
        {
            throw e ;
        }
	}
	
	/**
	 * Rebuilds this wrapper on the connection's current JDBC connection. The order is: create the
	 * statement, reject null, replay recorded state, then kill old result sets. If creation or
	 * replay throws, dbStatement may already point at the new statement while the old result sets
	 * are still listed and alive.
	 */
	public void renew() throws SQLException {
		
		try {

			final Connection con = connection.getDBConnection();
			
			dbStatement = createStatement( con );

			if (dbStatement == null) {
				throw new SQLException("solidDB Cluster Interal Error: no db statement", CETAConstants.SQLSTATE, CETAConstants.ERRORCODE);
			}

			renew(con);
			
			killResultSets();
		}
		catch (final SQLException e)
        {
            throw e ;
        }
	}

	/**
	 * Chooses the overload from which options are set. With type and concurrency but no
	 * holdability it uses the two-argument form. With all three it uses the three-argument form.
	 * In every other case, including a wrapper made by the two-argument constructor where all
	 * three are null, it uses the plain no-argument form.
	 */
	private Statement createStatement(final Connection con) throws SQLException {
		if (resultSetType != null && resultSetConcurrency != null && resultSetHoldability == null)
			return con.createStatement(resultSetType, resultSetConcurrency);
		else if (resultSetType != null && resultSetConcurrency != null
						&& resultSetHoldability != null)
			return con.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
		else 
			return con.createStatement();
	}
	/*
	 * All non-transactional operations should be restored here
	 */
	protected void renew(final Connection con) throws SQLException{
		
		// Batch entries are re-added in their original order before any setting is applied. Each
		// setting below is replayed only when non-null, that is, only if the caller set it on this
		// wrapper.
		if (addBatch != null) {
			for(final String s : addBatch) {
				dbStatement.addBatch(s);
			}
		}
		
		if (setCursorName != null) dbStatement.setCursorName(setCursorName);
		if (setEscapeProcessing != null)  dbStatement.setEscapeProcessing(setEscapeProcessing);
		if (setFetchDirection != null) dbStatement.setFetchDirection(setFetchDirection);
		if (setFetchSize != null) dbStatement.setFetchSize(setFetchSize);
		if (setMaxFieldSize != null) dbStatement.setMaxFieldSize(setMaxFieldSize);
		if (setMaxRows != null) dbStatement.setMaxRows(setMaxRows);
		if (setQueryTimeout != null) dbStatement.setQueryTimeout(setQueryTimeout);
	}
	
	/**
	 * Holds the list's own lock while iterating, as a synchronized list requires for traversal, so
	 * no add can interleave. Each listed result set is killed, then the list is emptied so the
	 * same set is not killed twice by a later renewal.
	 */
	private void killResultSets() {
		synchronized(resultSets) {
			for(int i = 0, s = resultSets.size(); i < s; i++) {
				resultSets.get(i).kill();
			}
			resultSets.clear();
		}
	}
	
	/**
	 * Delegates to the connection's static factory so every exception this wrapper throws after a
	 * failure has the same form. Being protected, subclasses can route through their own version.
	 */
	protected SQLException createRenewException(final SQLException e) {
		
		return CETAConnection.createRenewException(e);
	}

	/**
	 * This method and those below forward directly with no renewal on failure. closeOnCompletion
	 * and setPoolable are not recorded, so a renewed statement does not carry them over.
	 */
	public void closeOnCompletion() throws SQLException {
		dbStatement.closeOnCompletion();
	}

	public boolean isCloseOnCompletion() throws SQLException {
		return dbStatement.isCloseOnCompletion();
	}

	public boolean isClosed() throws SQLException {
		return dbStatement.isClosed();
	}

	public boolean isPoolable() throws SQLException {
		return dbStatement.isPoolable();
	}

	/**
	 * isWrapperFor and unwrap answer for the underlying driver statement, not for this wrapper
	 * class, and return whatever dbStatement currently is.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return dbStatement.isWrapperFor(iface);
	}

	public void setPoolable(boolean poolable) throws SQLException {
		dbStatement.setPoolable(poolable);
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		return dbStatement.unwrap(iface);
	}
}
