/*
 * Moves values between Java objects and JDBC according to the SQLParamTypes codes. setParameter
 * binds a value to a PreparedStatement. getValue reads a ResultSet column as a boxed object.
 * StringToObject parses text into the classes that setParameter casts to, so parsed values can be
 * bound with the same code. SystemParam binds its value through setParameter.
 */
package com.ibm.agent.soliddb.loader;

import com.ibm.agent.config.Log;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;
import javax.sql.rowset.serial.SerialException;

public class SQLStatementHelper {
	private static final String COMPONENT = SQLStatementHelper.class.getName();

	/**
	 * The driver picks the SQL type from the runtime class of param.
	 */
	public static void setParameter(PreparedStatement pstmt, int idx, Object param) throws SQLException {
		pstmt.setObject(idx, param);
	}

	/**
	 * Most types turn a null param into setNull with a matching java.sql.Types value. BLOB, BYTES,
	 * CLOB and OBJECT pass null straight to their setter. The casts need the exact boxed class:
	 * for _INT, a Long throws ClassCastException. DOUBLE and SHORT accept any Number. An unknown
	 * code is only logged and nothing is bound.
	 */
	public static void setParameter(PreparedStatement pstmt, int idx, Object param, int type) throws SQLException {
		switch (type) {
		case SQLParamTypes._BIGINT:
		case SQLParamTypes._LONG:
			if (param == null) pstmt.setNull(idx, Types.BIGINT);
			else pstmt.setLong(idx, (Long) param);
			break;

		case SQLParamTypes._BLOB:
			pstmt.setBlob(idx, (Blob) param);
			break;

		case SQLParamTypes._BOOLEAN:
			if (param == null) pstmt.setNull(idx, Types.BOOLEAN);
			else pstmt.setBoolean(idx, (Boolean) param);
			break;

		case SQLParamTypes._BYTE:
			if (param == null) pstmt.setNull(idx, Types.TINYINT);
			else pstmt.setByte(idx, (Byte) param);
			break;

		case SQLParamTypes._BYTES:
			pstmt.setBytes(idx, (byte[]) param);
			break;

		case SQLParamTypes._CLOB:
			pstmt.setClob(idx, (Clob) param);
			break;

		case SQLParamTypes._DATE:
			if (param == null) pstmt.setNull(idx, Types.DATE);
			else pstmt.setDate(idx, (java.sql.Date) param);
			break;

		case SQLParamTypes._DOUBLE:
			if (param == null) pstmt.setNull(idx, Types.DOUBLE);
			else pstmt.setDouble(idx, ((Number) param).doubleValue());
			break;

		case SQLParamTypes._FLOAT:
			if (param == null) pstmt.setNull(idx, Types.FLOAT);
			else pstmt.setObject(idx, param);
			break;

		case SQLParamTypes._INT:
			if (param == null) pstmt.setNull(idx, Types.INTEGER);
			else pstmt.setInt(idx, (Integer) param);
			break;

		case SQLParamTypes._SHORT:
			// A SHORT is bound through setInt, using Number.intValue.
			if (param == null) pstmt.setNull(idx, Types.SMALLINT);
			else pstmt.setInt(idx, ((Number) param).intValue());
			break;

		case SQLParamTypes._STRING:
		case SQLParamTypes._CHAR:
			// STRING and CHAR share one case, so a null for either is sent as Types.CHAR.
			if (param == null) pstmt.setNull(idx, Types.CHAR);
			else pstmt.setString(idx, (String) param);
			break;

		case SQLParamTypes._TIME:
			if (param == null) pstmt.setNull(idx, Types.TIME);
			else pstmt.setTime(idx, (Time) param);
			break;

		case SQLParamTypes._TIMESTAMP:
			if (param == null) pstmt.setNull(idx, Types.TIMESTAMP);
			else pstmt.setTimestamp(idx, (Timestamp) param);
			break;

		case SQLParamTypes._DECIMAL:
			if (param == null) pstmt.setNull(idx, Types.DECIMAL);
			else pstmt.setBigDecimal(idx, (BigDecimal) param);
			break;

		case SQLParamTypes._OBJECT:
			pstmt.setObject(idx, param);
			break;

		default:
			Log.error("CET00060E", COMPONENT, "setParameter", idx, type);
		}
	}

	/**
	 * For the primitive getters, getObject is checked first, because getLong, getInt and the
	 * others return 0 or false for SQL NULL. For a NULL BIGINT this returns null instead of 0L.
	 * The object getters such as getString and getDate already return null.
	 */
	public static Object getValue(ResultSet rset, int index, int type) throws SQLException {
		Object v;
		switch (type) {
		case SQLParamTypes._BIGINT:
		case SQLParamTypes._LONG:
			v = rset.getObject(index);
			if (v == null)
				return null;
			else
				return rset.getLong(index);

		case SQLParamTypes._BLOB:
			return rset.getBlob(index);

		case SQLParamTypes._BOOLEAN:
			v = rset.getObject(index);
			if (v == null)
				return null;
			else
				return rset.getBoolean(index);

		case SQLParamTypes._BYTE:
			v = rset.getObject(index);
			if (v == null)
				return null;
			else
				return rset.getByte(index);

		case SQLParamTypes._BYTES:
			return rset.getBytes(index);

		case SQLParamTypes._CLOB:
			return rset.getClob(index);

		case SQLParamTypes._DATE:
			return rset.getDate(index);

		case SQLParamTypes._DOUBLE:
			v = rset.getObject(index);
			if (v == null)
				return null;
			else
				return rset.getDouble(index);

		case SQLParamTypes._FLOAT:
			v = rset.getObject(index);
			if (v == null)
				return null;
			else
				return rset.getFloat(index);

		case SQLParamTypes._INT:
			v = rset.getObject(index);
			if (v == null)
				return null;
			else
				return rset.getInt(index);

		case SQLParamTypes._SHORT:
			v = rset.getObject(index);
			if (v == null)
				return null;
			else
				return rset.getShort(index);

		case SQLParamTypes._STRING:
		case SQLParamTypes._CHAR:
			return rset.getString(index);

		case SQLParamTypes._TIME:
			return rset.getTime(index);

		case SQLParamTypes._TIMESTAMP:
			return rset.getTimestamp(index);

		case SQLParamTypes._DECIMAL:
			v = rset.getObject(index);
			if (v == null)
				return null;
			else
				return rset.getBigDecimal(index);

		case SQLParamTypes._OBJECT:
			return rset.getObject(index);
			
		}

		// An unknown type code also yields null, the same as a NULL column.
		return null;
	}

	/**
	 * Parse errors surface as NumberFormatException or IllegalArgumentException. Date.valueOf
	 * expects yyyy-[m]m-[d]d, Time.valueOf expects hh:mm:ss, and Timestamp.valueOf expects
	 * yyyy-mm-dd hh:mm:ss[.f...]. Boolean.parseBoolean gives false for any text other than "true"
	 * in any case.
	 */
	@SuppressWarnings("deprecation")
	public static Object StringToObject(String s, int type) throws SerialException, SQLException {
		switch (type) {
		case SQLParamTypes._BIGINT:
		case SQLParamTypes._LONG:

			return Long.parseLong(s);

		case SQLParamTypes._BLOB:
			// getBytes encodes with the platform default charset, so the blob contents depend on
			// that setting.
			return new SerialBlob(s.getBytes());

		case SQLParamTypes._BOOLEAN:
			return Boolean.parseBoolean(s);

		case SQLParamTypes._BYTE:
			return Byte.parseByte(s);

		case SQLParamTypes._BYTES:
			return s.getBytes();

		case SQLParamTypes._CLOB:
			// Copies the string into a char array, the same result as s.toCharArray().
			char[] ch = new char[s.length()];
			for (int i = 0; i < ch.length; i++) {
				ch[i] = s.charAt(i);
			}
			return new SerialClob(ch);

		case SQLParamTypes._DATE:
			return Date.valueOf(s);

		case SQLParamTypes._DOUBLE:
			return Double.parseDouble(s);

		case SQLParamTypes._FLOAT:
			return Float.parseFloat(s);

		case SQLParamTypes._INT:
			return Integer.parseInt(s);

		case SQLParamTypes._SHORT:
			return Short.parseShort(s);

		case SQLParamTypes._STRING:
		case SQLParamTypes._CHAR:
			return s;

		case SQLParamTypes._TIME:
			return Time.valueOf(s);

		case SQLParamTypes._TIMESTAMP:
			return Timestamp.valueOf(s);

		case SQLParamTypes._DECIMAL:
			return new BigDecimal(s);

		case SQLParamTypes._OBJECT:
			return s;

		}

		// An unknown type code gives null rather than an exception.
		return null;
	}

}
