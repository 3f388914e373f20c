/*
 * Records every parameter bound to a JDBC prepared statement and passes those records along when
 * the statement runs or is batched. Each setter first binds the value through the superclass, then
 * appends a parameter bean to the current log entry. The log entry is a copy of the template
 * passed to the constructor. On executeUpdate the entry goes to the connection's addLog; on
 * addBatch it is appended to batchBuffer. After either call, and after clearParameters, a fresh
 * copy of the template replaces the entry, so each execution or batch row gets its own list of
 * recorded parameters.
 */
package com.ibm.agent.soliddb.jdbc.impl;

import com.ibm.agent.soliddb.jdbc.config.CETAPluginStatementInfo;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;

public class CETAPluginPreparedStatement extends CETAPreparedStatement {

	/**
	 * Holds one completed log entry per addBatch call, in the order the rows were added.
	 */
	final ArrayList<CETAPluginStatementInfo> batchBuffer = new ArrayList<CETAPluginStatementInfo>();

	/**
	 * Unfilled statement info that every new log entry is copied from; it is never modified here,
	 * only copied.
	 */
	CETAPluginStatementInfo logTemplate = null;
	/**
	 * Entry that collects parameter beans for the statement currently being built; it is replaced,
	 * never cleared in place, so entries already handed off keep their parameters.
	 */
	CETAPluginStatementInfo log = null;

	/**
	 * The statementInfo argument must not be null, because the constructor calls copy() on it at
	 * once.
	 */
	public CETAPluginPreparedStatement(CETAConnection connection, Statement dbStatement,
			CETAPluginStatementInfo statementInfo, String sql) throws SQLException {
		super(connection, dbStatement, sql);
		this.logTemplate = statementInfo;
		this.log = logTemplate.copy();
	}

	/**
	 * Moves the filled entry into batchBuffer before resetting it, so parameters for the next row
	 * start empty; for example, two rows bound with setInt(1, 5) and then setInt(1, 7) leave two
	 * buffered entries, each holding one bean.
	 */
	@Override
	public void addBatch() throws SQLException {
		batchBuffer.add(log);
		log = logTemplate.copy();
		// This runs after the entry is buffered and replaced, so an exception thrown here still
		// leaves that entry in batchBuffer.
		super.addBatch();
	}

	/**
	 * Resets the recorded parameters along with the driver's, keeping the log consistent with what
	 * is actually bound.
	 */
	@Override
	public void clearParameters() throws SQLException {
		super.clearParameters();
		log = logTemplate.copy();
	}

	/**
	 * Gives the current entry to the connection before the update runs, so the entry is logged
	 * even if super.executeUpdate throws.
	 */
	@Override
	public int executeUpdate() throws SQLException {
		connection.addLog(log);
		// Reset happens before execution, so the next statement's setters never add to an entry
		// already handed to the connection.
		log = logTemplate.copy();
		return super.executeUpdate();
	}

	/**
	 * Every setter below follows one pattern: delegate to the superclass first, then record a bean
	 * with the index, value and type code. If the superclass throws, nothing is recorded for that
	 * call.
	 */
	@Override
	public void setArray(int parameterIndex, Array theArray) throws SQLException {
		super.setArray(parameterIndex, theArray);
		CETAParameterBean paraBean = new CETAParameterBean();
		paraBean.setParaType(CETAParameterBean.ARRAY);
		paraBean.setParaIndex(parameterIndex);
		paraBean.setParaValue(theArray);
		// Setting the same index twice appends a second bean rather than replacing the first, so
		// an entry can hold several beans for one index in call order.
		log.getValueArrayList().add(paraBean);
	}

	/**
	 * The extended bean is used wherever the call carries more than a value, here the stream
	 * length.
	 */
	@Override
	public void setAsciiStream(int parameterIndex, InputStream theInputStream, int length) throws SQLException {
		super.setAsciiStream(parameterIndex, theInputStream, length);
		CETAExtParameterBean paraBean = new CETAExtParameterBean();
		paraBean.setParaIndex(parameterIndex);
		// The stream object itself is stored, not its contents.
		paraBean.setParaValue(theInputStream);
		paraBean.setParaType(CETAParameterBean.ASCIISTREAM);
		paraBean.setLength(length);
		log.getValueArrayList().add(paraBean);

	}

	@Override
	public void setBigDecimal(int parameterIndex, BigDecimal theBigDecimal) throws SQLException {
		// A null BigDecimal is still recorded, with a null value and the BIGDICIMAL type code.
		super.setBigDecimal(parameterIndex, theBigDecimal);
		CETAParameterBean paraBean = new CETAParameterBean();
		paraBean.setParaIndex(parameterIndex);
		paraBean.setParaValue(theBigDecimal);
		paraBean.setParaType(CETAParameterBean.BIGDICIMAL);
		log.getValueArrayList().add(paraBean);

	}

	@Override
	public void setBinaryStream(int parameterIndex, InputStream theInputStream, int length) throws SQLException {
		// As with the ASCII variant, the length is kept alongside the stream reference so the call
		// can be described fully from the bean.
		super.setBinaryStream(parameterIndex, theInputStream, length);
		CETAExtParameterBean paraBean = new CETAExtParameterBean();
		paraBean.setParaIndex(parameterIndex);
		paraBean.setParaValue(theInputStream);
		paraBean.setParaType(CETAParameterBean.BINARYSTREAM);
		paraBean.setLength(length);
		log.getValueArrayList().add(paraBean);

	}

	@Override
	public void setBlob(int parameterIndex, Blob theBlob) throws SQLException {
		super.setBlob(parameterIndex, theBlob);
		CETAParameterBean paraBean = new CETAParameterBean();
		paraBean.setParaIndex(parameterIndex);
		paraBean.setParaValue(theBlob);
		paraBean.setParaType(CETAParameterBean.BLOB);
		log.getValueArrayList().add(paraBean);

	}

	/**
	 * The primitive boolean is autoboxed to Boolean when stored as the bean value; the numeric
	 * setters below box their primitives the same way.
	 */
	@Override
	public void setBoolean(int parameterIndex, boolean theBoolean) throws SQLException {
		super.setBoolean(parameterIndex, theBoolean);
		CETAParameterBean paraBean = new CETAParameterBean();
		paraBean.setParaIndex(parameterIndex);
		paraBean.setParaValue(theBoolean);
		paraBean.setParaType(CETAParameterBean.BOOLEAN);
		log.getValueArrayList().add(paraBean);

	}

	@Override
	public void setByte(int parameterIndex, byte theByte) throws SQLException {
		super.setByte(parameterIndex, theByte);
		CETAParameterBean paraBean = new CETAParameterBean();
		paraBean.setParaIndex(parameterIndex);
		paraBean.setParaValue(theByte);
		paraBean.setParaType(CETAParameterBean.BYTE);
		log.getValueArrayList().add(paraBean);

	}

	/**
	 * The byte array reference is stored as given, so later changes to the caller's array show in
	 * the recorded value.
	 */
	@Override
	public void setBytes(int parameterIndex, byte[] theBytes) throws SQLException {
		super.setBytes(parameterIndex, theBytes);
		CETAParameterBean paraBean = new CETAParameterBean();
		paraBean.setParaIndex(parameterIndex);
		paraBean.setParaValue(theBytes);
		paraBean.setParaType(CETAParameterBean.BYTES);
		log.getValueArrayList().add(paraBean);

	}

	/**
	 * Records the Reader reference and its declared length in an extended bean.
	 */
	@Override
	public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
		super.setCharacterStream(parameterIndex, reader, length);
		CETAExtParameterBean paraBean = new CETAExtParameterBean();
		paraBean.setParaIndex(parameterIndex);
		paraBean.setParaValue(reader);
		paraBean.setParaType(CETAParameterBean.CHARACTERSTREAM);
		paraBean.setLength(length);
		log.getValueArrayList().add(paraBean);

	}

	@Override
	public void setClob(int parameterIndex, Clob theClob) throws SQLException {
		super.setClob(parameterIndex, theClob);
		CETAParameterBean paraBean = new CETAParameterBean();
		paraBean.setParaIndex(parameterIndex);
		paraBean.setParaValue(theClob);
		paraBean.setParaType(CETAParameterBean.CLOB);
		log.getValueArrayList().add(paraBean);

	}

	/**
	 * The plain variant uses DATE; the Calendar variant below uses DATE_CAL, so a reader of the
	 * log can tell which overload was called.
	 */
	@Override
	public void setDate(int parameterIndex, Date theDate) throws SQLException {
		super.setDate(parameterIndex, theDate);
		CETAParameterBean paraBean = new CETAParameterBean();
		paraBean.setParaIndex(parameterIndex);
		paraBean.setParaValue(theDate);
		paraBean.setParaType(CETAParameterBean.DATE);
		log.getValueArrayList().add(paraBean);

	}

	/**
	 * The Calendar is kept in the extended bean because the same Date can bind to a different
	 * value depending on it.
	 */
	@Override
	public void setDate(int parameterIndex, Date theDate, Calendar cal) throws SQLException {
		super.setDate(parameterIndex, theDate, cal);
		CETAExtParameterBean paraBean = new CETAExtParameterBean();
		paraBean.setParaIndex(parameterIndex);
		paraBean.setParaValue(theDate);
		paraBean.setParaType(CETAParameterBean.DATE_CAL);
		paraBean.setCal(cal);
		log.getValueArrayList().add(paraBean);

	}

	@Override
	public void setDouble(int parameterIndex, double theDouble) throws SQLException {
		super.setDouble(parameterIndex, theDouble);
		CETAParameterBean paraBean = new CETAParameterBean();
		paraBean.setParaIndex(parameterIndex);
		paraBean.setParaValue(theDouble);
		paraBean.setParaType(CETAParameterBean.DOUBLE);
		log.getValueArrayList().add(paraBean);

	}

	@Override
	public void setFloat(int parameterIndex, float theFloat) throws SQLException {

		super.setFloat(parameterIndex, theFloat);
		CETAParameterBean paraBean = new CETAParameterBean();
		paraBean.setParaIndex(parameterIndex);
		paraBean.setParaValue(theFloat);
		paraBean.setParaType(CETAParameterBean.FLOAT);
		log.getValueArrayList().add(paraBean);

	}

	@Override
	public void setInt(int parameterIndex, int theInt) throws SQLException {

		super.setInt(parameterIndex, theInt);
		CETAParameterBean paraBean = new CETAParameterBean();
		paraBean.setParaIndex(parameterIndex);
		paraBean.setParaValue(theInt);
		paraBean.setParaType(CETAParameterBean.INT);
		log.getValueArrayList().add(paraBean);

	}

	@Override
	public void setLong(int parameterIndex, long theLong) throws SQLException {

		super.setLong(parameterIndex, theLong);
		CETAParameterBean paraBean = new CETAParameterBean();
		paraBean.setParaIndex(parameterIndex);
		paraBean.setParaValue(theLong);
		paraBean.setParaType(CETAParameterBean.LONG);
		log.getValueArrayList().add(paraBean);

	}

	/**
	 * For a NULL parameter there is no value, so the SQL type code is stored in the value slot;
	 * for example, setNull(3, Types.VARCHAR) records index 3 with the VARCHAR code as its value.
	 */
	@Override
	public void setNull(int parameterIndex, int sqlType) throws SQLException {

		super.setNull(parameterIndex, sqlType);
		CETAParameterBean paraBean = new CETAParameterBean();
		paraBean.setParaIndex(parameterIndex);
		paraBean.setParaValue(sqlType);
		paraBean.setParaType(CETAParameterBean.NULL);
		log.getValueArrayList().add(paraBean);

	}

	/**
	 * Like the two-argument setNull, but also stores the type name in an extended bean under
	 * NULL_TYPENAME.
	 */
	@Override
	public void setNull(int paramIndex, int sqlType, String typeName) throws SQLException {

		super.setNull(paramIndex, sqlType, typeName);
		CETAExtParameterBean paraBean = new CETAExtParameterBean();
		paraBean.setParaIndex(paramIndex);
		paraBean.setParaValue(sqlType);
		paraBean.setParaType(CETAParameterBean.NULL_TYPENAME);
		paraBean.setTypeName(typeName);
		log.getValueArrayList().add(paraBean);

	}

	/**
	 * Records the object with the OBJECT type code only; any conversion the driver performs is not
	 * reflected in the bean.
	 */
	@Override
	public void setObject(int parameterIndex, Object theObject) throws SQLException {

		super.setObject(parameterIndex, theObject);
		CETAParameterBean paraBean = new CETAParameterBean();
		paraBean.setParaIndex(parameterIndex);
		paraBean.setParaValue(theObject);
		paraBean.setParaType(CETAParameterBean.OBJECT);
		log.getValueArrayList().add(paraBean);

	}

	/**
	 * The target SQL type is kept apart from the value so the OBJECT_TARGETSQLTYPE entry can be
	 * told from a plain setObject.
	 */
	@Override
	public void setObject(int parameterIndex, Object theObject, int targetSqlType) throws SQLException {

		super.setObject(parameterIndex, theObject, targetSqlType);
		CETAExtParameterBean paraBean = new CETAExtParameterBean();
		paraBean.setParaIndex(parameterIndex);
		paraBean.setParaValue(theObject);
		paraBean.setParaType(CETAParameterBean.OBJECT_TARGETSQLTYPE);
		paraBean.setTargetSqlType(targetSqlType);
		log.getValueArrayList().add(paraBean);

	}

	/**
	 * Adds the scale to the target type; for example, setObject(1, value, Types.DECIMAL, 2)
	 * records index 1, the value, the DECIMAL code and scale 2.
	 */
	@Override
	public void setObject(int parameterIndex, Object theObject, int targetSqlType, int scale) throws SQLException {

		super.setObject(parameterIndex, theObject, targetSqlType, scale);
		CETAExtParameterBean paraBean = new CETAExtParameterBean();
		paraBean.setParaIndex(parameterIndex);
		paraBean.setParaValue(theObject);
		paraBean.setParaType(CETAParameterBean.OBJECT_TARGETSQLTYPE_SCALE);
		paraBean.setTargetSqlType(targetSqlType);
		paraBean.setScale(scale);
		log.getValueArrayList().add(paraBean);

	}

	@Override
	public void setRef(int parameterIndex, Ref theRef) throws SQLException {

		super.setRef(parameterIndex, theRef);
		CETAParameterBean paraBean = new CETAParameterBean();
		paraBean.setParaIndex(parameterIndex);
		paraBean.setParaValue(theRef);
		paraBean.setParaType(CETAParameterBean.REF);
		log.getValueArrayList().add(paraBean);

	}

	@Override
	public void setShort(int parameterIndex, short theShort) throws SQLException {

		super.setShort(parameterIndex, theShort);
		CETAParameterBean paraBean = new CETAParameterBean();
		paraBean.setParaIndex(parameterIndex);
		paraBean.setParaValue(theShort);
		paraBean.setParaType(CETAParameterBean.SHORT);
		log.getValueArrayList().add(paraBean);

	}

	/**
	 * A null String is recorded as a bean whose value is null, under the STRING code.
	 */
	@Override
	public void setString(int parameterIndex, String theString) throws SQLException {

		super.setString(parameterIndex, theString);
		CETAParameterBean paraBean = new CETAParameterBean();
		paraBean.setParaIndex(parameterIndex);
		paraBean.setParaValue(theString);
		paraBean.setParaType(CETAParameterBean.STRING);
		log.getValueArrayList().add(paraBean);

	}

	/**
	 * Without a Calendar, the TIME code marks the plain overload.
	 */
	@Override
	public void setTime(int parameterIndex, Time theTime) throws SQLException {

		super.setTime(parameterIndex, theTime);
		CETAParameterBean paraBean = new CETAParameterBean();
		paraBean.setParaIndex(parameterIndex);
		paraBean.setParaValue(theTime);
		paraBean.setParaType(CETAParameterBean.TIME);
		log.getValueArrayList().add(paraBean);

	}

	/**
	 * The Calendar variant records TIME_CAL and keeps the Calendar so the call can be told apart
	 * from plain setTime.
	 */
	@Override
	public void setTime(int parameterIndex, Time theTime, Calendar cal) throws SQLException {

		super.setTime(parameterIndex, theTime, cal);
		CETAExtParameterBean paraBean = new CETAExtParameterBean();
		paraBean.setParaIndex(parameterIndex);
		paraBean.setParaValue(theTime);
		paraBean.setParaType(CETAParameterBean.TIME_CAL);
		paraBean.setCal(cal);
		log.getValueArrayList().add(paraBean);

	}

	@Override
	public void setTimestamp(int parameterIndex, Timestamp theTimestamp) throws SQLException {

		super.setTimestamp(parameterIndex, theTimestamp);
		CETAParameterBean paraBean = new CETAParameterBean();
		paraBean.setParaIndex(parameterIndex);
		paraBean.setParaValue(theTimestamp);
		paraBean.setParaType(CETAParameterBean.TIMESTAMP);
		log.getValueArrayList().add(paraBean);

	}

	/**
	 * Same split as for dates and times: TIMESTAMP_CAL plus the Calendar in an extended bean.
	 */
	@Override
	public void setTimestamp(int parameterIndex, Timestamp theTimestamp, Calendar cal) throws SQLException {

		super.setTimestamp(parameterIndex, theTimestamp, cal);
		CETAExtParameterBean paraBean = new CETAExtParameterBean();
		paraBean.setParaIndex(parameterIndex);
		paraBean.setParaValue(theTimestamp);
		paraBean.setParaType(CETAParameterBean.TIMESTAMP_CAL);
		paraBean.setCal(cal);
		log.getValueArrayList().add(paraBean);

	}

	/**
	 * The URL object is stored as the value under the URL type code.
	 */
	@Override
	public void setURL(int parameterIndex, URL theURL) throws SQLException {

		super.setURL(parameterIndex, theURL);
		CETAParameterBean paraBean = new CETAParameterBean();
		paraBean.setParaIndex(parameterIndex);
		paraBean.setParaValue(theURL);
		paraBean.setParaType(CETAParameterBean.URL);
		log.getValueArrayList().add(paraBean);

	}

	/**
	 * Like the other stream setters, this records the stream reference and its length under
	 * UNICODESTREAM after the driver accepts the binding.
	 */
	@Override
	public void setUnicodeStream(int parameterIndex, InputStream theInputStream, int length) throws SQLException {

		super.setUnicodeStream(parameterIndex, theInputStream, length);
		CETAExtParameterBean paraBean = new CETAExtParameterBean();
		paraBean.setParaIndex(parameterIndex);
		paraBean.setParaValue(theInputStream);
		paraBean.setParaType(CETAParameterBean.UNICODESTREAM);
		paraBean.setLength(length);
		log.getValueArrayList().add(paraBean);

	}
}
