/*
 * Wraps a driver CallableStatement held in dbStatement so callers use it through the JDBC
 * interface, while failures are handed to the owning connection for renewal. Getters forward to
 * the driver statement. On SQLException they call renew(e) and throw the exception built by
 * createRenewException, and they do not retry the read. Setters and registerOutParameter first
 * append a Param describing the call to preparedParam, then forward. On failure they renew, repeat
 * the call on whatever dbStatement refers to afterwards, and still throw. renew() rebuilds the
 * driver statement with prepareCall from the stored SQL and result set options, and the JDBC 4
 * methods near the end forward directly with no recording and no renewal.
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
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;
import java.sql.NClob;
import java.sql.RowId;
import java.sql.SQLXML;

/**
 * Every delegating method casts dbStatement to CallableStatement, so the field must hold a
 * callable statement whenever they run; renew() keeps that by assigning only what prepareCall
 * returns.
 */
public class CETACallableStatement extends CETAPreparedStatement implements
		CallableStatement {

	/**
	 * Each constructor passes its arguments straight to CETAPreparedStatement; the three forms
	 * line up with the three prepareCall overloads that renew() chooses between.
	 */
	public CETACallableStatement(CETAConnection con, Statement dbStatement,
			String sql) throws SQLException {
		super(con, dbStatement, sql);
	}

	/**
	 * Adds the result set type and concurrency to what reaches the superclass; renew() later reads
	 * resultSetType and resultSetConcurrency to pick its prepareCall overload.
	 */
	public CETACallableStatement(CETAConnection con, Statement dbStatement,
			String sql, int resultSetType, int resultSetConcurrency)
			throws SQLException {
		super(con, dbStatement, sql, resultSetType, resultSetConcurrency);
	}

	/**
	 * Full form with holdability, the counterpart of the three-option prepareCall branch in
	 * renew().
	 */
	public CETACallableStatement(CETAConnection con, Statement dbStatement,
			String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException {
		super(con, dbStatement, sql, resultSetType, resultSetConcurrency,
				resultSetHoldability);
	}

	public @Override
	Array getArray(int parameterIndex) throws SQLException {
		// The read is not retried after renew(e): the caller always gets an exception for this
		// read and must read again, this time from whatever statement dbStatement holds after the
		// renewal.
		try {
			return ((java.sql.CallableStatement) dbStatement)
					.getArray(parameterIndex);
		} catch (SQLException e) {
			// If renew itself throws, that SQLException escapes here and createRenewException is
			// never reached, so the caller sees the renewal failure rather than the original one.
			renew(e);
			// The wrapped exception is built from e, the driver's original failure, not from
			// anything renew produced.
			throw createRenewException(e);
		}
	}

	/**
	 * Removes this statement from the connection before the superclass closes the driver
	 * statement, so the removal has already happened even when super.close() throws.
	 */
	public @Override
	void close() throws SQLException {
		connection.remove(this);
		super.close();
	}

	/**
	 * Named form of getArray; the name reaches the driver unchanged and failures take the same
	 * renew-then-throw path as the indexed form.
	 */
	public @Override
	Array getArray(String parameterName) throws SQLException {
		try {
			return ((java.sql.CallableStatement) dbStatement)
					.getArray(parameterName);
		} catch (SQLException e) {
			renew(e);
			throw createRenewException(e);
		}
	}

	public @Override
	BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
		// Same pattern as getArray: a failed read is followed by renewal and an exception, never
		// by a second read.
		try {
			return ((java.sql.CallableStatement) dbStatement)
					.getBigDecimal(parameterIndex);
		} catch (SQLException e) {
			renew(e);
			throw createRenewException(e);
		}
	}

	public @Override
	BigDecimal getBigDecimal(String parameterName) throws SQLException {
		try {
			return ((java.sql.CallableStatement) dbStatement)
					.getBigDecimal(parameterName);
		} catch (SQLException e) {
			renew(e);
			throw createRenewException(e);
		}
	}

	/**
	 * Scale overload of getBigDecimal, deprecated in JDBC; scale is forwarded unchanged and not
	 * checked here.
	 */
	public @Override
	BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
		try {
			return ((java.sql.CallableStatement) dbStatement).getBigDecimal(
					parameterIndex, scale);
		} catch (SQLException e) {
			renew(e);
			throw createRenewException(e);
		}
	}

	public @Override
	Blob getBlob(int parameterIndex) throws SQLException {
		try {
			return ((java.sql.CallableStatement) dbStatement)
					.getBlob(parameterIndex);
		} catch (SQLException e) {
			renew(e);
			throw createRenewException(e);
		}
	}

	public @Override
	Blob getBlob(String parameterName) throws SQLException {
		try {
			return ((java.sql.CallableStatement) dbStatement)
					.getBlob(parameterName);
		} catch (SQLException e) {
			renew(e);
			throw createRenewException(e);
		}
	}

	/**
	 * For primitive getters such as this one, JDBC returns false, 0 or 0.0 for SQL NULL; wasNull()
	 * on this wrapper forwards to the same driver statement to tell the two apart.
	 */
	public @Override
	boolean getBoolean(int parameterIndex) throws SQLException {
		try {
			return ((java.sql.CallableStatement) dbStatement)
					.getBoolean(parameterIndex);
		} catch (SQLException e) {
			renew(e);
			throw createRenewException(e);
		}
	}

	public @Override
	boolean getBoolean(String parameterName) throws SQLException {
		try {
			return ((java.sql.CallableStatement) dbStatement)
					.getBoolean(parameterName);
		} catch (SQLException e) {
			renew(e);
			throw createRenewException(e);
		}
	}

	public @Override
	byte getByte(int parameterIndex) throws SQLException {
		try {
			return ((java.sql.CallableStatement) dbStatement)
					.getByte(parameterIndex);
		} catch (SQLException e) {
			renew(e);
			throw createRenewException(e);
		}
	}

	public @Override
	byte getByte(String parameterName) throws SQLException {
		try {
			return ((java.sql.CallableStatement) dbStatement)
					.getByte(parameterName);
		} catch (SQLException e) {
			renew(e);
			throw createRenewException(e);
		}
	}

	/**
	 * The byte array comes straight from the driver; this wrapper adds no handling of its own, so
	 * a SQL NULL parameter yields whatever the driver returns.
	 */
	public @Override
	byte[] getBytes(int parameterIndex) throws SQLException {
		try {
			return ((java.sql.CallableStatement) dbStatement)
					.getBytes(parameterIndex);
		} catch (SQLException e) {
			renew(e);
			throw createRenewException(e);
		}
	}

	public @Override
	byte[] getBytes(String parameterName) throws SQLException {
		try {
			return ((java.sql.CallableStatement) dbStatement)
					.getBytes(parameterName);
		} catch (SQLException e) {
			renew(e);
			throw createRenewException(e);
		}
	}

	/**
	 * Large object getters return the driver's Clob or Blob object directly, so it belongs to the
	 * driver statement that produced it.
	 */
	public @Override
	Clob getClob(int parameterIndex) throws SQLException {
		try {
			return ((java.sql.CallableStatement) dbStatement)
					.getClob(parameterIndex);
		} catch (SQLException e) {
			renew(e);
			throw createRenewException(e);
		}
	}

	public @Override
	Clob getClob(String parameterName) throws SQLException {
		try {
			return ((java.sql.CallableStatement) dbStatement)
					.getClob(parameterName);
		} catch (SQLException e) {
			renew(e);
			throw createRenewException(e);
		}
	}

	public @Override
	Date getDate(int parameterIndex) throws SQLException {
		try {
			return ((java.sql.CallableStatement) dbStatement)
					.getDate(parameterIndex);
		} catch (SQLException e) {
			renew(e);
			throw createRenewException(e);
		}
	}

	public @Override
	Date getDate(String parameterName) throws SQLException {
		try {
			return ((java.sql.CallableStatement) dbStatement)
					.getDate(parameterName);
		} catch (SQLException e) {
			renew(e);
			throw createRenewException(e);
		}
	}

	/**
	 * The Calendar is passed through unchanged; the driver uses it to build the date, and a null
	 * cal is left to the driver.
	 */
	public @Override
	Date getDate(int parameterIndex, Calendar cal) throws SQLException {
		try {
			return ((java.sql.CallableStatement) dbStatement).getDate(
					parameterIndex, cal);
		} catch (SQLException e) {
			renew(e);
			throw createRenewException(e);
		}
	}

	public @Override
	Date getDate(String parameterName, Calendar cal) throws SQLException {
		try {
			return ((java.sql.CallableStatement) dbStatement).getDate(
					parameterName, cal);
		} catch (SQLException e) {
			renew(e);
			throw createRenewException(e);
		}
	}

	/**
	 * Floating point values come back as the driver reports them; no rounding or conversion
	 * happens in this wrapper.
	 */
	public @Override
	double getDouble(int parameterIndex) throws SQLException {
		try {
			return ((java.sql.CallableStatement) dbStatement)
					.getDouble(parameterIndex);
		} catch (SQLException e) {
			renew(e);
			throw createRenewException(e);
		}
	}

	public @Override
	double getDouble(String parameterName) throws SQLException {
		try {
			return ((java.sql.CallableStatement) dbStatement)
					.getDouble(parameterName);
		} catch (SQLException e) {
			renew(e);
			throw createRenewException(e);
		}
	}

	public @Override
	float getFloat(int parameterIndex) throws SQLException {
		try {
			return ((java.sql.CallableStatement) dbStatement)
					.getFloat(parameterIndex);
		} catch (SQLException e) {
			renew(e);
			throw createRenewException(e);
		}
	}

	public @Override
	float getFloat(String parameterName) throws SQLException {
		try {
			return ((java.sql.CallableStatement) dbStatement)
					.getFloat(parameterName);
		} catch (SQLException e) {
			renew(e);
			throw createRenewException(e);
		}
	}

	public @Override
	int getInt(int parameterIndex) throws SQLException {
		try {
			return ((java.sql.CallableStatement) dbStatement)
					.getInt(parameterIndex);
		} catch (SQLException e) {
			renew(e);
			throw createRenewException(e);
		}
	}

	public @Override
	int getInt(String parameterName) throws SQLException {
		try {
			return ((java.sql.CallableStatement) dbStatement)
					.getInt(parameterName);
		} catch (SQLException e) {
			renew(e);
			throw createRenewException(e);
		}
	}

	public @Override
	long getLong(int parameterIndex) throws SQLException {
		try {
			return ((java.sql.CallableStatement) dbStatement)
					.getLong(parameterIndex);
		} catch (SQLException e) {
			renew(e);
			throw createRenewException(e);
		}
	}

	public @Override
	long getLong(String parameterName) throws SQLException {
		try {
			return ((java.sql.CallableStatement) dbStatement)
					.getLong(parameterName);
		} catch (SQLException e) {
			renew(e);
			throw createRenewException(e);
		}
	}

	/**
	 * Returns the driver's default Java mapping of the OUT parameter, chosen by the driver from
	 * the registered SQL type.
	 */
	public @Override
	Object getObject(int parameterIndex) throws SQLException {
		try {
			return ((java.sql.CallableStatement) dbStatement)
					.getObject(parameterIndex);
		} catch (SQLException e) {
			renew(e);
			throw createRenewException(e);
		}
	}

	public @Override
	Object getObject(String parameterName) throws SQLException {
		try {
			return ((java.sql.CallableStatement) dbStatement)
					.getObject(parameterName);
		} catch (SQLException e) {
			renew(e);
			throw createRenewException(e);
		}
	}

	/**
	 * The type map goes to the driver unchanged; an empty or null map is the driver's concern, not
	 * checked here.
	 */
	public @Override
	Object getObject(int parameterIndex, Map<String, Class<?>> map)
			throws SQLException {
		try {
			return ((java.sql.CallableStatement) dbStatement).getObject(
					parameterIndex, map);
		} catch (SQLException e) {
			renew(e);
			throw createRenewException(e);
		}
	}

	public @Override
	Object getObject(String parameterName, Map<String, Class<?>> map)
			throws SQLException {
		try {
			return ((java.sql.CallableStatement) dbStatement).getObject(
					parameterName, map);
		} catch (SQLException e) {
			renew(e);
			throw createRenewException(e);
		}
	}

	public @Override
	Ref getRef(int parameterIndex) throws SQLException {
		try {
			return ((java.sql.CallableStatement) dbStatement)
					.getRef(parameterIndex);
		} catch (SQLException e) {
			renew(e);
			throw createRenewException(e);
		}
	}

	public @Override
	Ref getRef(String parameterName) throws SQLException {
		try {
			return ((java.sql.CallableStatement) dbStatement)
					.getRef(parameterName);
		} catch (SQLException e) {
			renew(e);
			throw createRenewException(e);
		}
	}

	public @Override
	short getShort(int parameterIndex) throws SQLException {
		try {
			return ((java.sql.CallableStatement) dbStatement)
					.getShort(parameterIndex);
		} catch (SQLException e) {
			renew(e);
			throw createRenewException(e);
		}
	}

	public @Override
	short getShort(String parameterName) throws SQLException {
		try {
			return ((java.sql.CallableStatement) dbStatement)
					.getShort(parameterName);
		} catch (SQLException e) {
			renew(e);
			throw createRenewException(e);
		}
	}

	/**
	 * String results pass through as is; a SQL NULL yields whatever the driver returns for it.
	 */
	public @Override
	String getString(int parameterIndex) throws SQLException {
		try {
			return ((java.sql.CallableStatement) dbStatement)
					.getString(parameterIndex);
		} catch (SQLException e) {
			renew(e);
			throw createRenewException(e);
		}
	}

	public @Override
	String getString(String parameterName) throws SQLException {
		try {
			return ((java.sql.CallableStatement) dbStatement)
					.getString(parameterName);
		} catch (SQLException e) {
			renew(e);
			throw createRenewException(e);
		}
	}

	public @Override
	Time getTime(int parameterIndex) throws SQLException {
		try {
			return ((java.sql.CallableStatement) dbStatement)
					.getTime(parameterIndex);
		} catch (SQLException e) {
			renew(e);
			throw createRenewException(e);
		}
	}

	public @Override
	Time getTime(String parameterName) throws SQLException {
		try {
			return ((java.sql.CallableStatement) dbStatement)
					.getTime(parameterName);
		} catch (SQLException e) {
			renew(e);
			throw createRenewException(e);
		}
	}

	public @Override
	Time getTime(int parameterIndex, Calendar cal) throws SQLException {
		try {
			return ((java.sql.CallableStatement) dbStatement).getTime(
					parameterIndex, cal);
		} catch (SQLException e) {
			renew(e);
			throw createRenewException(e);
		}
	}

	public @Override
	Time getTime(String parameterName, Calendar cal) throws SQLException {
		try {
			return ((java.sql.CallableStatement) dbStatement).getTime(
					parameterName, cal);
		} catch (SQLException e) {
			renew(e);
			throw createRenewException(e);
		}
	}

	/**
	 * Timestamp getters follow the same read-once path; after a failure the value must be read
	 * again by the caller.
	 */
	public @Override
	Timestamp getTimestamp(int parameterIndex) throws SQLException {
		try {
			return ((java.sql.CallableStatement) dbStatement)
					.getTimestamp(parameterIndex);
		} catch (SQLException e) {
			renew(e);
			throw createRenewException(e);
		}
	}

	public @Override
	Timestamp getTimestamp(String parameterName) throws SQLException {
		try {
			return ((java.sql.CallableStatement) dbStatement)
					.getTimestamp(parameterName);
		} catch (SQLException e) {
			renew(e);
			throw createRenewException(e);
		}
	}

	public @Override
	Timestamp getTimestamp(int parameterIndex, Calendar cal)
			throws SQLException {
		try {
			return ((java.sql.CallableStatement) dbStatement).getTimestamp(
					parameterIndex, cal);
		} catch (SQLException e) {
			renew(e);
			throw createRenewException(e);
		}
	}

	public @Override
	Timestamp getTimestamp(String parameterName, Calendar cal)
			throws SQLException {
		try {
			return ((java.sql.CallableStatement) dbStatement).getTimestamp(
					parameterName, cal);
		} catch (SQLException e) {
			renew(e);
			throw createRenewException(e);
		}
	}

	/**
	 * URL conversion is done by the driver; a malformed value surfaces as the SQLException that
	 * triggers renewal.
	 */
	public @Override
	URL getURL(int parameterIndex) throws SQLException {
		try {
			return ((java.sql.CallableStatement) dbStatement)
					.getURL(parameterIndex);
		} catch (SQLException e) {
			renew(e);
			throw createRenewException(e);
		}
	}

	public @Override
	URL getURL(String parameterName) throws SQLException {
		try {
			return ((java.sql.CallableStatement) dbStatement)
					.getURL(parameterName);
		} catch (SQLException e) {
			renew(e);
			throw createRenewException(e);
		}
	}

	/**
	 * Registration follows the setter pattern rather than the getter pattern: it is recorded and,
	 * after a failure, repeated.
	 */
	public @Override
	void registerOutParameter(int parameterIndex, int sqlType)
			throws SQLException {
		// Appended before the driver call, so the list holds this registration even if the driver
		// rejects it; each call adds another entry, so registering index 1 twice leaves two
		// entries in call order.
		preparedParam
				.add(new Param(registerOutParameter, parameterIndex,
						sqlType));
		// Only the driver call sits inside the try, so a failure in preparedParam.add is not
		// renewed.
		try {
			((java.sql.CallableStatement) dbStatement).registerOutParameter(
					parameterIndex, sqlType);
		} catch (SQLException e) {
			// After renew(e) the same registration is issued again against dbStatement, which may
			// now be another object; if this repeat throws, its exception propagates and
			// createRenewException is not reached.
			renew(e);
			((java.sql.CallableStatement) dbStatement).registerOutParameter(
					parameterIndex, sqlType);
			// Thrown even when the repeat succeeded, so a caller always learns that the first
			// attempt failed.
			throw createRenewException(e);
		}
	}

	/**
	 * Uses the same registerOutParameter tag as the indexed form; the Param constructor gets the
	 * name in place of the index.
	 */
	public @Override
	void registerOutParameter(String parameterName, int sqlType)
			throws SQLException {
		preparedParam.add(new Param(registerOutParameter,
				parameterName, sqlType));
		try {
			((java.sql.CallableStatement) dbStatement).registerOutParameter(
					parameterName, sqlType);
		} catch (SQLException e) {
			renew(e);
			((java.sql.CallableStatement) dbStatement).registerOutParameter(
					parameterName, sqlType);
			throw createRenewException(e);
		}
	}

	/**
	 * Tag registerOutParameter2 marks the scale overload, e.g. registerOutParameter(2,
	 * Types.DECIMAL, 4) is recorded with index 2, the DECIMAL type code and scale 4.
	 */
	public @Override
	void registerOutParameter(int parameterIndex, int sqlType, int scale)
			throws SQLException {
		preparedParam.add(new Param(registerOutParameter2,
				parameterIndex, sqlType, scale));
		try {
			((java.sql.CallableStatement) dbStatement).registerOutParameter(
					parameterIndex, sqlType, scale);
		} catch (SQLException e) {
			renew(e);
			((java.sql.CallableStatement) dbStatement).registerOutParameter(
					parameterIndex, sqlType, scale);
			throw createRenewException(e);
		}
	}

	public @Override
	void registerOutParameter(String parameterName, int sqlType, int scale)
			throws SQLException {
		preparedParam.add(new Param(registerOutParameter2,
				parameterName, sqlType, scale));
		try {
			((java.sql.CallableStatement) dbStatement).registerOutParameter(
					parameterName, sqlType, scale);
		} catch (SQLException e) {
			renew(e);
			((java.sql.CallableStatement) dbStatement).registerOutParameter(
					parameterName, sqlType, scale);
			throw createRenewException(e);
		}
	}

	/**
	 * Tag registerOutParameter3 marks the overload carrying a user-defined type name alongside the
	 * SQL type code.
	 */
	public @Override
	void registerOutParameter(int paramIndex, int sqlType, String typeName)
			throws SQLException {
		preparedParam.add(new Param(registerOutParameter3, paramIndex,
				sqlType, typeName));
		try {
			((java.sql.CallableStatement) dbStatement).registerOutParameter(
					paramIndex, sqlType, typeName);
		} catch (SQLException e) {
			renew(e);
			((java.sql.CallableStatement) dbStatement).registerOutParameter(
					paramIndex, sqlType, typeName);
			throw createRenewException(e);
		}
	}

	/**
	 * Named counterpart of the typeName registration, recorded under the same
	 * registerOutParameter3 tag.
	 */
	public @Override
	void registerOutParameter(String parameterName, int sqlType, String typeName)
			throws SQLException {
		preparedParam.add(new Param(registerOutParameter3,
				parameterName, sqlType, typeName));
		try {
			((java.sql.CallableStatement) dbStatement).registerOutParameter(
					parameterName, sqlType, typeName);
		} catch (SQLException e) {
			renew(e);
			((java.sql.CallableStatement) dbStatement).registerOutParameter(
					parameterName, sqlType, typeName);
			throw createRenewException(e);
		}
	}

	/**
	 * This int-length form is recorded in preparedParam; the long-length and no-length
	 * setAsciiStream forms near the end are not.
	 */
	public @Override
	void setAsciiStream(String parameterName, InputStream x, int length)
			throws SQLException {
		preparedParam
				.add(new Param(setAsciiStream, parameterName, x, length));
		try {
			((java.sql.CallableStatement) dbStatement).setAsciiStream(
					parameterName, x, length);
		} catch (SQLException e) {
			// The repeat passes the same stream x again; nothing here rewinds it, so whatever the
			// failed first call read from it is not read again.
			renew(e);
			((java.sql.CallableStatement) dbStatement).setAsciiStream(
					parameterName, x, length);
			throw createRenewException(e);
		}
	}

	/**
	 * A null x is passed to both the Param and the driver unchanged; this method adds no null
	 * check.
	 */
	public @Override
	void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
		preparedParam.add(new Param(setBigDecimal, parameterName, x));
		try {
			((java.sql.CallableStatement) dbStatement).setBigDecimal(
					parameterName, x);
		} catch (SQLException e) {
			renew(e);
			((java.sql.CallableStatement) dbStatement).setBigDecimal(
					parameterName, x);
			throw createRenewException(e);
		}
	}

	/**
	 * Recorded with the stream and its int length under the setBinaryStream tag, then forwarded
	 * with the same pair.
	 */
	public @Override
	void setBinaryStream(String parameterName, InputStream x, int length)
			throws SQLException {
		preparedParam.add(new Param(setBinaryStream, parameterName, x,
				length));
		try {
			((java.sql.CallableStatement) dbStatement).setBinaryStream(
					parameterName, x, length);
		} catch (SQLException e) {
			renew(e);
			((java.sql.CallableStatement) dbStatement).setBinaryStream(
					parameterName, x, length);
			throw createRenewException(e);
		}
	}

	/**
	 * e.g. setBoolean("flag", true) appends one Param tagged setBoolean with "flag" and true, then
	 * calls the driver's setBoolean("flag", true).
	 */
	public @Override
	void setBoolean(String parameterName, boolean x) throws SQLException {
		preparedParam.add(new Param(setBoolean, parameterName, x));
		try {
			((java.sql.CallableStatement) dbStatement).setBoolean(parameterName,
					x);
		} catch (SQLException e) {
			renew(e);
			((java.sql.CallableStatement) dbStatement).setBoolean(parameterName,
					x);
			throw createRenewException(e);
		}
	}

	public @Override
	void setByte(String parameterName, byte x) throws SQLException {
		preparedParam.add(new Param(setByte, parameterName, x));
		try {
			((java.sql.CallableStatement) dbStatement).setByte(parameterName, x);
		} catch (SQLException e) {
			renew(e);
			((java.sql.CallableStatement) dbStatement).setByte(parameterName, x);
			throw createRenewException(e);
		}
	}

	/**
	 * The same array x goes to both the Param and the driver call, and again to the repeat after a
	 * failure.
	 */
	public @Override
	void setBytes(String parameterName, byte[] x) throws SQLException {
		preparedParam.add(new Param(setBytes, parameterName, x));
		try {
			((java.sql.CallableStatement) dbStatement).setBytes(parameterName, x);
		} catch (SQLException e) {
			renew(e);
			((java.sql.CallableStatement) dbStatement).setBytes(parameterName, x);
			throw createRenewException(e);
		}
	}

	/**
	 * As with the streams above, the repeat reuses reader without resetting it.
	 */
	public @Override
	void setCharacterStream(String parameterName, Reader reader, int length)
			throws SQLException {
		preparedParam.add(new Param(setCharacterStream, parameterName,
				reader, length));
		try {
			((java.sql.CallableStatement) dbStatement).setCharacterStream(
					parameterName, reader, length);
		} catch (SQLException e) {
			renew(e);
			((java.sql.CallableStatement) dbStatement).setCharacterStream(
					parameterName, reader, length);
			throw createRenewException(e);
		}
	}

	public @Override
	void setDate(String parameterName, Date x) throws SQLException {
		preparedParam.add(new Param(setDate, parameterName, x));
		try {
			((java.sql.CallableStatement) dbStatement).setDate(parameterName, x);
		} catch (SQLException e) {
			renew(e);
			((java.sql.CallableStatement) dbStatement).setDate(parameterName, x);
			throw createRenewException(e);
		}
	}

	/**
	 * Tag setDate2 marks the Calendar overload, so the recorded entry keeps cal alongside the
	 * date.
	 */
	public @Override
	void setDate(String parameterName, Date x, Calendar cal)
			throws SQLException {
		preparedParam.add(new Param(setDate2, parameterName, x,
				cal));
		try {
			((java.sql.CallableStatement) dbStatement).setDate(parameterName, x,
					cal);
		} catch (SQLException e) {
			renew(e);
			((java.sql.CallableStatement) dbStatement).setDate(parameterName, x,
					cal);
			throw createRenewException(e);
		}
	}

	public @Override
	void setDouble(String parameterName, double x) throws SQLException {
		preparedParam.add(new Param(setDouble, parameterName, x));
		try {
			((java.sql.CallableStatement) dbStatement).setDouble(parameterName,
					x);
		} catch (SQLException e) {
			renew(e);
			((java.sql.CallableStatement) dbStatement).setDouble(parameterName,
					x);
			throw createRenewException(e);
		}
	}

	public @Override
	void setFloat(String parameterName, float x) throws SQLException {
		preparedParam.add(new Param(setFloat, parameterName, x));
		try {
			((java.sql.CallableStatement) dbStatement).setFloat(parameterName, x);
		} catch (SQLException e) {
			renew(e);
			((java.sql.CallableStatement) dbStatement).setFloat(parameterName, x);
			throw createRenewException(e);
		}
	}

	public @Override
	void setInt(String parameterName, int x) throws SQLException {
		preparedParam.add(new Param(setInt, parameterName, x));
		try {
			((java.sql.CallableStatement) dbStatement).setInt(parameterName, x);
		} catch (SQLException e) {
			renew(e);
			((java.sql.CallableStatement) dbStatement).setInt(parameterName, x);
			throw createRenewException(e);
		}
	}

	public @Override
	void setLong(String parameterName, long x) throws SQLException {
		preparedParam.add(new Param(setLong, parameterName, x));
		try {
			((java.sql.CallableStatement) dbStatement).setLong(parameterName, x);
		} catch (SQLException e) {
			renew(e);
			((java.sql.CallableStatement) dbStatement).setLong(parameterName, x);
			throw createRenewException(e);
		}
	}

	/**
	 * sqlType is a java.sql.Types code forwarded unchecked; an unsupported code is reported by the
	 * driver and takes the renew path.
	 */
	public @Override
	void setNull(String parameterName, int sqlType) throws SQLException {
		preparedParam.add(new Param(setNull, parameterName, sqlType));
		try {
			((java.sql.CallableStatement) dbStatement).setNull(parameterName,
					sqlType);
		} catch (SQLException e) {
			renew(e);
			((java.sql.CallableStatement) dbStatement).setNull(parameterName,
					sqlType);
			throw createRenewException(e);
		}
	}

	/**
	 * Tag setNull2 marks the overload with a user-defined type name.
	 */
	public @Override
	void setNull(String parameterName, int sqlType, String typeName)
			throws SQLException {
		preparedParam.add(new Param(setNull2, parameterName, sqlType,
				typeName));
		try {
			((java.sql.CallableStatement) dbStatement).setNull(parameterName,
					sqlType, typeName);
		} catch (SQLException e) {
			renew(e);
			((java.sql.CallableStatement) dbStatement).setNull(parameterName,
					sqlType, typeName);
			throw createRenewException(e);
		}
	}

	/**
	 * The driver picks the SQL type from the Java class of x; the recorded entry keeps only x and
	 * the name.
	 */
	public @Override
	void setObject(String parameterName, Object x) throws SQLException {
		preparedParam.add(new Param(setObject, parameterName, x));
		try {
			((java.sql.CallableStatement) dbStatement)
					.setObject(parameterName, x);
		} catch (SQLException e) {
			renew(e);
			((java.sql.CallableStatement) dbStatement)
					.setObject(parameterName, x);
			throw createRenewException(e);
		}
	}

	/**
	 * Tag setObject2 marks the overload with an explicit target SQL type.
	 */
	public @Override
	void setObject(String parameterName, Object x, int targetSqlType)
			throws SQLException {
		preparedParam.add(new Param(setObject2,
				parameterName, x, targetSqlType));
		try {
			((java.sql.CallableStatement) dbStatement).setObject(parameterName,
					x, targetSqlType);
		} catch (SQLException e) {
			renew(e);
			((java.sql.CallableStatement) dbStatement).setObject(parameterName,
					x, targetSqlType);
			throw createRenewException(e);
		}
	}

	/**
	 * Tag setObject3 adds the scale, e.g. setObject("amt", v, Types.NUMERIC, 2) records v, the
	 * NUMERIC code and scale 2.
	 */
	public @Override
	void setObject(String parameterName, Object x, int targetSqlType, int scale)
			throws SQLException {
		preparedParam.add(new Param(setObject3,
				parameterName, x, targetSqlType, scale));
		try {
			((java.sql.CallableStatement) dbStatement).setObject(parameterName,
					x, targetSqlType, scale);
		} catch (SQLException e) {
			renew(e);
			((java.sql.CallableStatement) dbStatement).setObject(parameterName,
					x, targetSqlType, scale);
			throw createRenewException(e);
		}
	}

	public @Override
	void setShort(String parameterName, short x) throws SQLException {
		preparedParam.add(new Param(setShort, parameterName, x));
		try {
			((java.sql.CallableStatement) dbStatement).setShort(parameterName, x);
		} catch (SQLException e) {
			renew(e);
			((java.sql.CallableStatement) dbStatement).setShort(parameterName, x);
			throw createRenewException(e);
		}
	}

	/**
	 * Each call appends an entry, so setting the same name twice leaves both values in
	 * preparedParam in call order.
	 */
	public @Override
	void setString(String parameterName, String x) throws SQLException {
		preparedParam.add(new Param(setString, parameterName, x));
		try {
			((java.sql.CallableStatement) dbStatement)
					.setString(parameterName, x);
		} catch (SQLException e) {
			renew(e);
			((java.sql.CallableStatement) dbStatement)
					.setString(parameterName, x);
			throw createRenewException(e);
		}
	}

	public @Override
	void setTime(String parameterName, Time x) throws SQLException {
		preparedParam.add(new Param(setTime, parameterName, x));
		try {
			((java.sql.CallableStatement) dbStatement).setTime(parameterName, x);
		} catch (SQLException e) {
			renew(e);
			((java.sql.CallableStatement) dbStatement).setTime(parameterName, x);
			throw createRenewException(e);
		}
	}

	/**
	 * Tag setTime2 marks the Calendar overload of setTime.
	 */
	public @Override
	void setTime(String parameterName, Time x, Calendar cal)
			throws SQLException {
		preparedParam.add(new Param(setTime2, parameterName, x,
				cal));
		try {
			((java.sql.CallableStatement) dbStatement).setTime(parameterName, x,
					cal);
		} catch (SQLException e) {
			renew(e);
			((java.sql.CallableStatement) dbStatement).setTime(parameterName, x,
					cal);
			throw createRenewException(e);
		}
	}

	public @Override
	void setTimestamp(String parameterName, Timestamp x) throws SQLException {
		preparedParam.add(new Param(setTimestamp, parameterName, x));
		try {
			((java.sql.CallableStatement) dbStatement).setTimestamp(
					parameterName, x);
		} catch (SQLException e) {
			renew(e);
			((java.sql.CallableStatement) dbStatement).setTimestamp(
					parameterName, x);
			throw createRenewException(e);
		}
	}

	/**
	 * Tag setTimestamp2 marks the Calendar overload of setTimestamp.
	 */
	public @Override
	void setTimestamp(String parameterName, Timestamp x, Calendar cal)
			throws SQLException {
		preparedParam.add(new Param(setTimestamp2, parameterName,
				x, cal));
		try {
			((java.sql.CallableStatement) dbStatement).setTimestamp(
					parameterName, x, cal);
		} catch (SQLException e) {
			renew(e);
			((java.sql.CallableStatement) dbStatement).setTimestamp(
					parameterName, x, cal);
			throw createRenewException(e);
		}
	}

	/**
	 * Recorded under the setURL tag with the URL object val; the driver converts it.
	 */
	public @Override
	void setURL(String parameterName, URL val) throws SQLException {
		preparedParam.add(new Param(setURL, parameterName, val));
		try {
			((java.sql.CallableStatement) dbStatement).setURL(parameterName, val);
		} catch (SQLException e) {
			renew(e);
			((java.sql.CallableStatement) dbStatement).setURL(parameterName, val);
			throw createRenewException(e);
		}
	}

	public @Override
	boolean wasNull() throws SQLException {
		try {
			// Reports on the last value read from the current driver statement; nothing is
			// recorded, since it changes no parameter.
			return ((java.sql.CallableStatement) dbStatement).wasNull();
		} catch (SQLException e) {
			renew(e);
			throw createRenewException(e);
		}
	}

	@Override
	protected void renew(SQLException sqlException) throws SQLException {
		try {
			connection.renewAll(sqlException);
		} catch (SQLException e) {
			throw e;
		}
	}

	@Override
	public void renew() throws SQLException {
		// Rebuilds the driver statement on the connection returned by getDBConnection, reusing sql
		// and the result set options.
		Connection con = connection.getDBConnection();
		// Holdability is used only when type and concurrency are also set. With type and
		// concurrency set and holdability null, the second branch calls prepareCall(sql, type,
		// concurrency). With only holdability set, the plain prepareCall(sql) is used.
		if (resultSetType != null && resultSetConcurrency != null
				&& resultSetHoldability != null)
			dbStatement = con.prepareCall(sql, resultSetType.intValue(),
					resultSetConcurrency.intValue(),
					resultSetHoldability.intValue());
		else if (resultSetType != null && resultSetConcurrency != null)
			dbStatement = con.prepareCall(sql, resultSetType.intValue(),
					resultSetConcurrency.intValue());

		else
			dbStatement = con.prepareCall(sql);
		// A null from prepareCall ends renewal with an SQLException carrying the CETAConstants
		// state and code, before renew(con) runs.
		if (dbStatement == null)
			throw new SQLException(
					"solidDB Cluster Interal Error: no db statement", CETAConstants.SQLSTATE,
					CETAConstants.ERRORCODE);
		// The superclass overload receives the same connection that prepared the new statement,
		// and it runs only after dbStatement has been replaced.
		renew(con);
	}

	/**
	 * From here on the JDBC 4 methods cast and forward directly: without try/catch, a driver
	 * SQLException reaches the caller unchanged and renew is not called.
	 */
	public Reader getCharacterStream(String parameterName) throws SQLException {
		return ((CallableStatement) dbStatement).getCharacterStream(parameterName);
	}

	public Reader getCharacterStream(int parameterIndex) throws SQLException {
		return ((CallableStatement) dbStatement).getCharacterStream(parameterIndex);
	}

	/**
	 * National character getters follow the same direct path, with no renewal on failure.
	 */
	public Reader getNCharacterStream(String parameterName) throws SQLException {
		return ((CallableStatement) dbStatement).getNCharacterStream(parameterName);
	}

	public Reader getNCharacterStream(int parameterIndex) throws SQLException {
		return ((CallableStatement) dbStatement).getNCharacterStream(parameterIndex);
	}

	/**
	 * Returns the driver's NClob object as is.
	 */
	public NClob getNClob(String parameterName) throws SQLException {
		return ((CallableStatement) dbStatement).getNClob(parameterName);
	}

	public NClob getNClob(int parameterIndex) throws SQLException {
		return ((CallableStatement) dbStatement).getNClob(parameterIndex);
	}

	public String getNString(String parameterName) throws SQLException {
		return ((CallableStatement) dbStatement).getNString(parameterName);
	}

	public String getNString(int parameterIndex) throws SQLException {
		return ((CallableStatement) dbStatement).getNString(parameterIndex);
	}

	/**
	 * Typed getObject from JDBC 4.1; the driver converts the value to type and reports an
	 * unsupported type as an SQLException.
	 */
	public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
		return ((CallableStatement) dbStatement).getObject(parameterName, type);
	}

	public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
		return ((CallableStatement) dbStatement).getObject(parameterIndex, type);
	}

	/**
	 * The RowId object comes straight from the driver.
	 */
	public RowId getRowId(String parameterName) throws SQLException {
		return ((CallableStatement) dbStatement).getRowId(parameterName);
	}

	public RowId getRowId(int parameterIndex) throws SQLException {
		return ((CallableStatement) dbStatement).getRowId(parameterIndex);
	}

	/**
	 * Returns the driver's SQLXML object without renewal on failure.
	 */
	public SQLXML getSQLXML(String parameterName) throws SQLException {
		return ((CallableStatement) dbStatement).getSQLXML(parameterName);
	}

	public SQLXML getSQLXML(int parameterIndex) throws SQLException {
		return ((CallableStatement) dbStatement).getSQLXML(parameterIndex);
	}

	/**
	 * Setters from here are not added to preparedParam, unlike the int-length setAsciiStream
	 * above, so only the recorded setter calls appear in that list.
	 */
	public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
		((CallableStatement) dbStatement).setAsciiStream(parameterName, x);
	}

	/**
	 * The long-length form bypasses the recording done by the int-length overload, even though
	 * both forward to the same driver method family.
	 */
	public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
		((CallableStatement) dbStatement).setAsciiStream(parameterName, x, length);
	}

	/**
	 * A no-length stream setter, forwarded directly with no recorded Param.
	 */
	public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
		((CallableStatement) dbStatement).setBinaryStream(parameterName, x);
	}

	public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
		((CallableStatement) dbStatement).setBinaryStream(parameterName, x, length);
	}

	/**
	 * The InputStream form of setBlob lets the driver read the stream; nothing is recorded or
	 * renewed.
	 */
	public void setBlob(String parameterName, InputStream x) throws SQLException {
		((CallableStatement) dbStatement).setBlob(parameterName, x);
	}

	/**
	 * The Blob form hands the object to the driver unchanged.
	 */
	public void setBlob(String parameterName, Blob x) throws SQLException {
		((CallableStatement) dbStatement).setBlob(parameterName, x);
	}

	public void setBlob(String parameterName, InputStream x, long length) throws SQLException {
		((CallableStatement) dbStatement).setBlob(parameterName, x, length);
	}

	/**
	 * Character stream without a length; forwarded directly, unlike the recorded int-length form.
	 */
	public void setCharacterStream(String parameterName, Reader reader) throws SQLException {
		((CallableStatement) dbStatement).setCharacterStream(parameterName, reader);
	}

	public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
		((CallableStatement) dbStatement).setCharacterStream(parameterName, reader, length);
	}

	/**
	 * The Reader is forwarded for the driver to read; the Clob form below passes an existing Clob
	 * object.
	 */
	public void setClob(String parameterName, Reader reader) throws SQLException {
		((CallableStatement) dbStatement).setClob(parameterName, reader);
	}

	public void setClob(String parameterName, Clob x) throws SQLException {
		((CallableStatement) dbStatement).setClob(parameterName, x);
	}

	public void setClob(String parameterName, Reader reader, long length) throws SQLException {
		((CallableStatement) dbStatement).setClob(parameterName, reader, length);
	}

	/**
	 * National character stream setters are forwarded without recording.
	 */
	public void setNCharacterStream(String parameterName, Reader reader) throws SQLException {
		((CallableStatement) dbStatement).setNCharacterStream(parameterName, reader);
	}

	public void setNCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
		((CallableStatement) dbStatement).setNCharacterStream(parameterName, reader, length);
	}

	/**
	 * NClob from a Reader; the driver reads it, and failures reach the caller unchanged.
	 */
	public void setNClob(String parameterName, Reader reader) throws SQLException {
		((CallableStatement) dbStatement).setNClob(parameterName, reader);
	}

	public void setNClob(String parameterName, NClob x) throws SQLException {
		((CallableStatement) dbStatement).setNClob(parameterName, x);
	}

	public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
		((CallableStatement) dbStatement).setNClob(parameterName, reader, length);
	}

	/**
	 * National string value forwarded directly; no Param is recorded.
	 */
	public void setNString(String parameterName, String value) throws SQLException {
		((CallableStatement) dbStatement).setNString(parameterName, value);
	}

	/**
	 * RowId is forwarded to the driver unchanged.
	 */
	public void setRowId(String parameterName, RowId x) throws SQLException {
		((CallableStatement) dbStatement).setRowId(parameterName, x);
	}

	/**
	 * SQLXML value forwarded directly, like every method from getCharacterStream onward.
	 */
	public void setSQLXML(String parameterName, SQLXML x) throws SQLException {
		((CallableStatement) dbStatement).setSQLXML(parameterName, x);
	}
}
