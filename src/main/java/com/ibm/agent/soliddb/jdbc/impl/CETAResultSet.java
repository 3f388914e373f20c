/*
 * Wraps a driver ResultSet so that every JDBC call on it can be cut off once the wrapper is
 * killed, and so that driver failures are reported to the owning CETAConnection. Each public
 * method except isClosed first runs checkAlive, then forwards to the wrapped result set with its
 * arguments unchanged. In the methods above the internal section, a driver SQLException goes to
 * connection.renewAll and is replaced by the exception from CETAConnection.createRenewException;
 * the methods after that section let driver exceptions pass straight through. Metadata wrappers
 * handed out by getMetaData are recorded so that kill can disable them together with this object.
 * After construction, the isAlive flag, the closed message and that list change only in kill and
 * getMetaData.
 */
package com.ibm.agent.soliddb.jdbc.impl;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.sql.NClob;
import java.sql.RowId;
import java.sql.SQLXML;

/**
 * ResultSet still declares deprecated members, such as getBigDecimal with a scale and
 * getUnicodeStream, and this class has to implement them, so deprecation warnings are suppressed
 * for the whole class.
 */
@SuppressWarnings("deprecation")
public class CETAResultSet implements ResultSet {
//========================================================================================
  private final CETAConnection connection;
  /**
   * Driver result set that every call is forwarded to; it is never null after construction because
   * the constructor throws on null. Streams, LOBs, statements and other objects it returns are
   * handed out without wrapping, so kill does not reach them.
   */
  private final ResultSet resultSet;
  /**
   * Holds every metadata wrapper returned by getMetaData, one entry per call even when the method
   * is called repeatedly, so that kill can disable them all. Only kill removes entries, by
   * clearing the whole list.
   */
  private final List<CETAResultSetMetaData> rsMetadataList = new ArrayList<CETAResultSetMetaData>();

  /**
   * True from construction until the first kill. checkAlive reads it before each forwarded call,
   * and isClosed reports its negation without asking the driver.
   */
  private boolean isAlive;
  /**
   * Base text of the exception thrown by checkAlive after kill. kill appends its reason exactly
   * once, so a wrapper closed by the user reports "CETA: already closed by close()", and one
   * disabled through kill() reports "CETA: already closed by renew".
   */
  private String closeExceptionMessage = "CETA: already closed";

//========================================================================================

  CETAResultSet(CETAConnection connection, ResultSet resultSet) throws SQLException {
    this.connection = connection;
    this.resultSet = resultSet;
    this.isAlive = true;

    // The fields are assigned before this check, but the constructor throws with
    // CETAConstants.SQLSTATE and ERRORCODE, so no caller can obtain a wrapper around a null driver
    // result set.
    if (resultSet == null) {
      throw new SQLException("solidDB Cluster Interal Error: null db resultset",
          CETAConstants.SQLSTATE, CETAConstants.ERRORCODE);
    }
  }

//========================================================================================
// ResultSet methods
//========================================================================================

  @Override
  public boolean absolute(int row) throws SQLException {
    // Pattern shared by every method down to wasNull: checkAlive rejects a killed wrapper before
    // the driver is touched, and the call is forwarded unchanged. A driver SQLException is first
    // handed to connection.renewAll, and the caller then receives what createRenewException builds
    // from it, not the driver's exception object.
    checkAlive();
    try {
      // The row number is passed through untouched. Under JDBC, a negative value counts from the
      // end, so -1 selects the last row, and 0 moves before the first row; the driver decides what
      // happens for a forward-only cursor.
      return resultSet.absolute(row);
    } catch (SQLException e) {
      // renewAll runs before the rethrow, so whatever it does to the connection has finished by
      // the time the caller sees the error.
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void afterLast() throws SQLException {
    checkAlive();
    try {
      // Positioning only. This wrapper keeps no record of the cursor, so isAfterLast, getRow and
      // the other position queries ask the driver each time.
      resultSet.afterLast();
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void beforeFirst() throws SQLException {
    checkAlive();
    try {
      resultSet.beforeFirst();
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void cancelRowUpdates() throws SQLException {
    checkAlive();
    try {
      // Discards pending updateXxx changes held by the driver for the current row. Nothing is
      // buffered in this wrapper, so there is no local state to reset.
      resultSet.cancelRowUpdates();
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void clearWarnings() throws SQLException {
    checkAlive();
    try {
      // Clearing warnings also requires a live wrapper, so after kill this throws the closed
      // exception instead of doing nothing.
      resultSet.clearWarnings();
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void close() throws SQLException {
    // Because checkAlive runs first, a second close on the same wrapper throws the closed
    // exception instead of returning quietly.
    checkAlive();
    try {
      resultSet.close();
      // kill runs only after the driver close has succeeded. If resultSet.close throws, isAlive
      // stays true and the failure takes the renew path below. The suffix makes later checkAlive
      // messages read "CETA: already closed by close()".
      kill(" by close()");

    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void deleteRow() throws SQLException {
    checkAlive();
    try {
      // Deletes the current row through the driver. Any rejection, for example on a read-only
      // result set, is routed through renewAll like every other failure in this group.
      resultSet.deleteRow();
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public int findColumn(String columnName) throws SQLException {
    checkAlive();
    try {
      // The name lookup is done entirely by the driver. The returned 1-based index is valid for
      // the index-based getters and updaters of this wrapper because they forward to the same
      // result set.
      return resultSet.findColumn(columnName);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public boolean first() throws SQLException {
    checkAlive();
    try {
      return resultSet.first();
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public Array getArray(int columnIndex) throws SQLException {
    checkAlive();
    try {
      // The Array comes straight from the driver and is not added to rsMetadataList, so a later
      // kill of this wrapper does not disable it.
      return resultSet.getArray(columnIndex);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public Array getArray(String columnName) throws SQLException {
    checkAlive();
    try {
      return resultSet.getArray(columnName);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public InputStream getAsciiStream(int columnIndex) throws SQLException {
    checkAlive();
    try {
      // The returned stream is the driver's own object. Reads on it do not pass through
      // checkAlive, so the stream is not cut off by kill.
      return resultSet.getAsciiStream(columnIndex);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public InputStream getAsciiStream(String columnName) throws SQLException {
    checkAlive();
    try {
      return resultSet.getAsciiStream(columnName);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
    checkAlive();
    try {
      return resultSet.getBigDecimal(columnIndex);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public BigDecimal getBigDecimal(String columnName) throws SQLException {
    checkAlive();
    try {
      return resultSet.getBigDecimal(columnName);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
    checkAlive();
    try {
      // Deprecated JDBC form. The scale is handed to the driver as given, and this wrapper does no
      // rounding of its own.
      return resultSet.getBigDecimal(columnIndex, scale);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {
    checkAlive();
    try {
      return resultSet.getBigDecimal(columnName, scale);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public InputStream getBinaryStream(int columnIndex) throws SQLException {
    checkAlive();
    try {
      return resultSet.getBinaryStream(columnIndex);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public InputStream getBinaryStream(String columnName) throws SQLException {
    checkAlive();
    try {
      return resultSet.getBinaryStream(columnName);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public Blob getBlob(int columnIndex) throws SQLException {
    checkAlive();
    try {
      return resultSet.getBlob(columnIndex);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public Blob getBlob(String columnName) throws SQLException {
    checkAlive();
    try {
      return resultSet.getBlob(columnName);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public boolean getBoolean(int columnIndex) throws SQLException {
    checkAlive();
    try {
      // As with the other primitive getters, the driver decides what an SQL NULL yields (false
      // here under JDBC); call wasNull afterwards to tell a NULL from a real false.
      return resultSet.getBoolean(columnIndex);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public boolean getBoolean(String columnName) throws SQLException {
    checkAlive();
    try {
      return resultSet.getBoolean(columnName);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public byte getByte(int columnIndex) throws SQLException {
    checkAlive();
    try {
      return resultSet.getByte(columnIndex);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public byte getByte(String columnName) throws SQLException {
    checkAlive();
    try {
      return resultSet.getByte(columnName);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public byte[] getBytes(int columnIndex) throws SQLException {
    checkAlive();
    try {
      // The byte array is returned exactly as the driver produced it, with no copying in this
      // wrapper.
      return resultSet.getBytes(columnIndex);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public byte[] getBytes(String columnName) throws SQLException {
    checkAlive();
    try {
      return resultSet.getBytes(columnName);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public Reader getCharacterStream(int columnIndex) throws SQLException {
    checkAlive();
    try {
      return resultSet.getCharacterStream(columnIndex);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public Reader getCharacterStream(String columnName) throws SQLException {
    checkAlive();
    try {
      return resultSet.getCharacterStream(columnName);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public Clob getClob(int columnIndex) throws SQLException {
    checkAlive();
    try {
      return resultSet.getClob(columnIndex);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public Clob getClob(String columnName) throws SQLException {
    checkAlive();
    try {
      return resultSet.getClob(columnName);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public int getConcurrency() throws SQLException {
    checkAlive();
    try {
      // Concurrency mode is a fixed property of the driver result set; it is read back on each
      // call and is not cached here.
      return resultSet.getConcurrency();
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public String getCursorName() throws SQLException {
    checkAlive();
    try {
      return resultSet.getCursorName();
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public Date getDate(int columnIndex) throws SQLException {
    checkAlive();
    try {
      return resultSet.getDate(columnIndex);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public Date getDate(String columnName) throws SQLException {
    checkAlive();
    try {
      return resultSet.getDate(columnName);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public Date getDate(int columnIndex, Calendar cal) throws SQLException {
    checkAlive();
    try {
      // The Calendar is passed to the driver untouched, and the driver uses its time zone to build
      // the Date. The same holds for the Time and Timestamp variants below.
      return resultSet.getDate(columnIndex, cal);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public Date getDate(String columnName, Calendar cal) throws SQLException {
    checkAlive();
    try {
      return resultSet.getDate(columnName, cal);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public double getDouble(int columnIndex) throws SQLException {
    checkAlive();
    try {
      return resultSet.getDouble(columnIndex);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public double getDouble(String columnName) throws SQLException {
    checkAlive();
    try {
      return resultSet.getDouble(columnName);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public int getFetchDirection() throws SQLException {
    checkAlive();
    try {
      // Reports the driver's current fetch direction, including any value set earlier through
      // setFetchDirection on this wrapper.
      return resultSet.getFetchDirection();
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public int getFetchSize() throws SQLException {
    checkAlive();
    try {
      // The fetch size is read from the driver, so it reflects setFetchSize calls made through
      // this wrapper.
      return resultSet.getFetchSize();
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public float getFloat(int columnIndex) throws SQLException {
    checkAlive();
    try {
      return resultSet.getFloat(columnIndex);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public float getFloat(String columnName) throws SQLException {
    checkAlive();
    try {
      return resultSet.getFloat(columnName);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public int getInt(int columnIndex) throws SQLException {
    checkAlive();
    try {
      return resultSet.getInt(columnIndex);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public int getInt(String columnName) throws SQLException {
    checkAlive();
    try {
      return resultSet.getInt(columnName);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public long getLong(int columnIndex) throws SQLException {
    checkAlive();
    try {
      return resultSet.getLong(columnIndex);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public long getLong(String columnName) throws SQLException {
    checkAlive();
    try {
      return resultSet.getLong(columnName);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public ResultSetMetaData getMetaData() throws SQLException {
    checkAlive();
    try {
      // A new CETAResultSetMetaData is built on every call, even for the same result set, so three
      // calls add three list entries, and each of them is later killed together with this wrapper.
      // If the driver's getMetaData throws, nothing is added.
      CETAResultSetMetaData crsmd = new CETAResultSetMetaData(connection, resultSet.getMetaData());
      // Registering the wrapper before returning it means that every metadata wrapper a caller can
      // hold is reachable by kill.
      rsMetadataList.add(crsmd);
      return crsmd;
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public Object getObject(int columnIndex) throws SQLException {
    checkAlive();
    try {
      return resultSet.getObject(columnIndex);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public Object getObject(String columnName) throws SQLException {
    checkAlive();
    try {
      return resultSet.getObject(columnName);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public Object getObject(int columnIndex, Map<String, Class<?>> typeMap) throws SQLException {
    checkAlive();
    try {
      // The type map is handed to the driver unchanged; mapping user-defined types to classes
      // happens entirely there.
      return resultSet.getObject(columnIndex, typeMap);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public Object getObject(String columnName, Map<String, Class<?>> typeMap) throws SQLException {
    checkAlive();
    try {
      return resultSet.getObject(columnName, typeMap);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public Ref getRef(int columnIndex) throws SQLException {
    checkAlive();
    try {
      return resultSet.getRef(columnIndex);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public Ref getRef(String columnName) throws SQLException {
    checkAlive();
    try {
      return resultSet.getRef(columnName);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public int getRow() throws SQLException {
    checkAlive();
    try {
      // Under JDBC this returns 0 when the cursor is on no row. The value comes from the driver on
      // each call.
      return resultSet.getRow();
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public short getShort(int columnIndex) throws SQLException {
    checkAlive();
    try {
      return resultSet.getShort(columnIndex);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public short getShort(String columnName) throws SQLException {
    checkAlive();
    try {
      return resultSet.getShort(columnName);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public Statement getStatement() throws SQLException {
    checkAlive();
    try {
      // Returns the driver's statement object as is, with no wrapping or lookup in this class.
      return resultSet.getStatement();
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public String getString(int columnIndex) throws SQLException {
    checkAlive();
    try {
      return resultSet.getString(columnIndex);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public String getString(String columnName) throws SQLException {
    checkAlive();
    try {
      return resultSet.getString(columnName);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public Time getTime(int columnIndex) throws SQLException {
    checkAlive();
    try {
      return resultSet.getTime(columnIndex);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public Time getTime(String columnName) throws SQLException {
    checkAlive();
    try {
      return resultSet.getTime(columnName);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public Time getTime(int columnIndex, Calendar cal) throws SQLException {
    checkAlive();
    try {
      return resultSet.getTime(columnIndex, cal);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public Time getTime(String columnName, Calendar cal) throws SQLException {
    checkAlive();
    try {
      return resultSet.getTime(columnName, cal);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public Timestamp getTimestamp(int columnIndex) throws SQLException {
    checkAlive();
    try {
      return resultSet.getTimestamp(columnIndex);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public Timestamp getTimestamp(String columnName) throws SQLException {
    checkAlive();
    try {
      return resultSet.getTimestamp(columnName);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
    checkAlive();
    try {
      return resultSet.getTimestamp(columnIndex, cal);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException {
    checkAlive();
    try {
      return resultSet.getTimestamp(columnName, cal);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public int getType() throws SQLException {
    checkAlive();
    try {
      return resultSet.getType();
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public URL getURL(int columnIndex) throws SQLException {
    checkAlive();
    try {
      return resultSet.getURL(columnIndex);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public URL getURL(String columnName) throws SQLException {
    checkAlive();
    try {
      return resultSet.getURL(columnName);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public InputStream getUnicodeStream(int columnIndex) throws SQLException {
    checkAlive();
    try {
      // Deprecated JDBC stream getter, forwarded like the rest; the stream itself is not tracked
      // by this wrapper.
      return resultSet.getUnicodeStream(columnIndex);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public InputStream getUnicodeStream(String columnName) throws SQLException {
    checkAlive();
    try {
      return resultSet.getUnicodeStream(columnName);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public SQLWarning getWarnings() throws SQLException {
    checkAlive();
    try {
      // Warnings come from the driver. Nothing here adds to the chain or filters it.
      return resultSet.getWarnings();
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void insertRow() throws SQLException {
    checkAlive();
    try {
      // Must follow moveToInsertRow and the updateXxx calls that fill the insert row. That order
      // is enforced by the driver, not here.
      resultSet.insertRow();
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public boolean isAfterLast() throws SQLException {
    checkAlive();
    try {
      return resultSet.isAfterLast();
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public boolean isBeforeFirst() throws SQLException {
    checkAlive();
    try {
      return resultSet.isBeforeFirst();
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public boolean isFirst() throws SQLException {
    checkAlive();
    try {
      return resultSet.isFirst();
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public boolean isLast() throws SQLException {
    checkAlive();
    try {
      return resultSet.isLast();
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public boolean last() throws SQLException {
    checkAlive();
    try {
      return resultSet.last();
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void moveToCurrentRow() throws SQLException {
    checkAlive();
    try {
      // Returns from the insert row to the remembered cursor position. Nothing is tracked locally,
      // so this depends only on the driver's state.
      resultSet.moveToCurrentRow();
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void moveToInsertRow() throws SQLException {
    checkAlive();
    try {
      resultSet.moveToInsertRow();
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public boolean next() throws SQLException {
    checkAlive();
    try {
      // Returns false once the cursor moves past the last row. A failure during iteration goes
      // through renewAll like any other call.
      return resultSet.next();
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public boolean previous() throws SQLException {
    checkAlive();
    try {
      return resultSet.previous();
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void refreshRow() throws SQLException {
    checkAlive();
    try {
      resultSet.refreshRow();
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public boolean relative(int rows) throws SQLException {
    checkAlive();
    try {
      // relative(0) keeps the current row and relative(-2) moves two rows back; the count goes to
      // the driver unchanged.
      return resultSet.relative(rows);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public boolean rowDeleted() throws SQLException {
    checkAlive();
    try {
      // Row status flags depend on whether the driver can detect changes; this wrapper reports its
      // answer as is.
      return resultSet.rowDeleted();
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public boolean rowInserted() throws SQLException {
    checkAlive();
    try {
      return resultSet.rowInserted();
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public boolean rowUpdated() throws SQLException {
    checkAlive();
    try {
      return resultSet.rowUpdated();
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void setFetchDirection(int direction) throws SQLException {
    checkAlive();
    try {
      // Fetch hints are applied to the driver only. The wrapper keeps no copy, so
      // getFetchDirection reads them back from the driver.
      resultSet.setFetchDirection(direction);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void setFetchSize(int rows) throws SQLException {
    checkAlive();
    try {
      // A zero or negative value is passed through; the driver applies the JDBC rules for it.
      resultSet.setFetchSize(rows);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void updateArray(int columnIndex, Array x) throws SQLException {
    checkAlive();
    try {
      // Update methods change only the driver's current or insert row. Nothing reaches the
      // database until updateRow or insertRow is called.
      resultSet.updateArray(columnIndex, x);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void updateArray(String columnName, Array x) throws SQLException {
    checkAlive();
    try {
      resultSet.updateArray(columnName, x);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
    checkAlive();
    try {
      // Int-length form, which takes the renew path. The long-length and length-free forms further
      // down do not go through renewAll.
      resultSet.updateAsciiStream(columnIndex, x, length);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void updateAsciiStream(String columnName, InputStream x, int length) throws SQLException {
    checkAlive();
    try {
      resultSet.updateAsciiStream(columnName, x, length);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
    checkAlive();
    try {
      resultSet.updateBigDecimal(columnIndex, x);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void updateBigDecimal(String columnName, BigDecimal x) throws SQLException {
    checkAlive();
    try {
      resultSet.updateBigDecimal(columnName, x);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
    checkAlive();
    try {
      resultSet.updateBinaryStream(columnIndex, x, length);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void updateBinaryStream(String columnName, InputStream x, int length) throws SQLException {
    checkAlive();
    try {
      resultSet.updateBinaryStream(columnName, x, length);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void updateBlob(int columnIndex, Blob x) throws SQLException {
    checkAlive();
    try {
      resultSet.updateBlob(columnIndex, x);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void updateBlob(String columnName, Blob x) throws SQLException {
    checkAlive();
    try {
      resultSet.updateBlob(columnName, x);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void updateBoolean(int columnIndex, boolean x) throws SQLException {
    checkAlive();
    try {
      // Forwarded like the other typed updaters in this group; the value is not checked or
      // converted here.
      resultSet.updateBoolean(columnIndex, x);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void updateBoolean(String columnName, boolean x) throws SQLException {
    checkAlive();
    try {
      resultSet.updateBoolean(columnName, x);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void updateByte(int columnIndex, byte x) throws SQLException {
    checkAlive();
    try {
      resultSet.updateByte(columnIndex, x);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void updateByte(String columnName, byte x) throws SQLException {
    checkAlive();
    try {
      resultSet.updateByte(columnName, x);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void updateBytes(int columnIndex, byte[] x) throws SQLException {
    checkAlive();
    try {
      resultSet.updateBytes(columnIndex, x);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void updateBytes(String columnName, byte[] x) throws SQLException {
    checkAlive();
    try {
      resultSet.updateBytes(columnName, x);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
    checkAlive();
    try {
      resultSet.updateCharacterStream(columnIndex, x, length);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void updateCharacterStream(String columnName, Reader reader, int length) throws SQLException {
    checkAlive();
    try {
      resultSet.updateCharacterStream(columnName, reader, length);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void updateClob(int columnIndex, Clob x) throws SQLException {
    checkAlive();
    try {
      resultSet.updateClob(columnIndex, x);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void updateClob(String columnName, Clob x) throws SQLException {
    checkAlive();
    try {
      resultSet.updateClob(columnName, x);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void updateDate(int columnIndex, Date x) throws SQLException {
    checkAlive();
    try {
      resultSet.updateDate(columnIndex, x);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void updateDate(String columnName, Date x) throws SQLException {
    checkAlive();
    try {
      resultSet.updateDate(columnName, x);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void updateDouble(int columnIndex, double x) throws SQLException {
    checkAlive();
    try {
      resultSet.updateDouble(columnIndex, x);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void updateDouble(String columnName, double x) throws SQLException {
    checkAlive();
    try {
      resultSet.updateDouble(columnName, x);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void updateFloat(int columnIndex, float x) throws SQLException {
    checkAlive();
    try {
      resultSet.updateFloat(columnIndex, x);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void updateFloat(String columnName, float x) throws SQLException {
    checkAlive();
    try {
      resultSet.updateFloat(columnName, x);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void updateInt(int columnIndex, int x) throws SQLException {
    checkAlive();
    try {
      resultSet.updateInt(columnIndex, x);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void updateInt(String columnName, int x) throws SQLException {
    checkAlive();
    try {
      resultSet.updateInt(columnName, x);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void updateLong(int columnIndex, long x) throws SQLException {
    checkAlive();
    try {
      resultSet.updateLong(columnIndex, x);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void updateLong(String columnName, long x) throws SQLException {
    checkAlive();
    try {
      resultSet.updateLong(columnName, x);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void updateNull(int columnIndex) throws SQLException {
    checkAlive();
    try {
      // Sets the column of the pending row to SQL NULL; this is the only updater that carries no
      // value.
      resultSet.updateNull(columnIndex);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void updateNull(String columnName) throws SQLException {
    checkAlive();
    try {
      resultSet.updateNull(columnName);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void updateObject(int columnIndex, Object x) throws SQLException {
    checkAlive();
    try {
      resultSet.updateObject(columnIndex, x);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void updateObject(String columnName, Object x) throws SQLException {
    checkAlive();
    try {
      resultSet.updateObject(columnName, x);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void updateObject(int columnIndex, Object x, int scale) throws SQLException {
    checkAlive();
    try {
      // The scale is forwarded as given; under JDBC it matters for DECIMAL and NUMERIC values.
      resultSet.updateObject(columnIndex, x, scale);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void updateObject(String columnName, Object x, int scale) throws SQLException {
    checkAlive();
    try {
      resultSet.updateObject(columnName, x, scale);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void updateRef(int columnIndex, Ref x) throws SQLException {
    checkAlive();
    try {
      resultSet.updateRef(columnIndex, x);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void updateRef(String columnName, Ref x) throws SQLException {
    checkAlive();
    try {
      resultSet.updateRef(columnName, x);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void updateRow() throws SQLException {
    checkAlive();
    try {
      // Writes the pending column changes. If the driver rejects them, renewAll still runs before
      // the caller sees the error.
      resultSet.updateRow();
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void updateShort(int columnIndex, short x) throws SQLException {
    checkAlive();
    try {
      resultSet.updateShort(columnIndex, x);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void updateShort(String columnName, short x) throws SQLException {
    checkAlive();
    try {
      resultSet.updateShort(columnName, x);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void updateString(int columnIndex, String x) throws SQLException {
    checkAlive();
    try {
      resultSet.updateString(columnIndex, x);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void updateString(String columnName, String x) throws SQLException {
    checkAlive();
    try {
      resultSet.updateString(columnName, x);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void updateTime(int columnIndex, Time x) throws SQLException {
    checkAlive();
    try {
      resultSet.updateTime(columnIndex, x);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void updateTime(String columnName, Time x) throws SQLException {
    checkAlive();
    try {
      resultSet.updateTime(columnName, x);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
    checkAlive();
    try {
      resultSet.updateTimestamp(columnIndex, x);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public void updateTimestamp(String columnName, Timestamp x) throws SQLException {
    checkAlive();
    try {
      resultSet.updateTimestamp(columnName, x);
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

  @Override
  public boolean wasNull() throws SQLException {
    checkAlive();
    try {
      // Refers to the last column read through any getter of this wrapper, because all getters
      // read from the same driver result set, so call it right after the getter in question.
      return resultSet.wasNull();
    } catch (SQLException e) {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }

//========================================================================================
// Internal methods
//========================================================================================

  private void checkAlive() throws SQLException {
    // Every public method except isClosed calls this first, so any use after kill fails with SQLState 08506 and
    // vendor code 99997. The message carries the reason suffix added by kill.
    if (!isAlive) {
      throw new SQLException(closeExceptionMessage, CETAConstants.KILLED_BY_RENEW_SQLSTATE, CETAConstants.KILLED_BY_RENEW_ERRORCODE);
    }
  }

  /**
   * Package-visible way to disable this wrapper from outside, tagging the closed message with " by
   * renew". If close() has already killed the wrapper, this does nothing because of the isAlive
   * guard.
   */
  void kill() {
    kill(" by renew");
  }

  private void kill(String message) {
    // The isAlive guard makes kill take effect only once: later calls neither touch the metadata
    // list nor append a second suffix, so the message never becomes "... by close() by renew".
    if (isAlive) {
      // The flag is cleared before the metadata wrappers are killed, so any call on this object
      // from this point on fails in checkAlive.
      isAlive = false;
    
      // kill the nested meta data objects
      for (int index = 0, size = rsMetadataList.size(); index < size; index++) {
        // The size is read once before the loop. The list changes only at the clear below, so the
        // cached size stays correct for every iteration.
        CETAResultSetMetaData rsMetadata = rsMetadataList.get(index);
        // Each metadata wrapper handed out by getMetaData is disabled together with this result
        // set, so a caller holding one cannot keep reading driver metadata after kill.
        rsMetadata.kill();
      }
    
      // Dropping the references lets the killed metadata wrappers be collected. The list gets no
      // new entries, because getMetaData fails in checkAlive from now on.
      rsMetadataList.clear();
      
      // Appended only once; for example "CETA: already closed" becomes "CETA: already closed by
      // renew".
      closeExceptionMessage += message;    
    }
  }
  
//========================================================================================

  public int getHoldability() throws SQLException {
    // From here on, each method only runs checkAlive and forwards. A driver SQLException reaches
    // the caller unchanged, and renewAll is not called for it.
    checkAlive();
    return resultSet.getHoldability();
  }

  public Reader getNCharacterStream(String columnLabel) throws SQLException {
    checkAlive();
    // The national-character reader comes straight from the driver and, like the other returned
    // streams, is not tracked for kill.
    return resultSet.getNCharacterStream(columnLabel);
  }

  public Reader getNCharacterStream(int columnIndex) throws SQLException {
    checkAlive();
    return resultSet.getNCharacterStream(columnIndex);
  }

  public NClob getNClob(String columnLabel) throws SQLException {
    checkAlive();
    // The NClob is the driver's object, so a later kill of this wrapper does not affect it.
    return resultSet.getNClob(columnLabel);
  }

  public NClob getNClob(int columnIndex) throws SQLException {
    checkAlive();
    return resultSet.getNClob(columnIndex);
  }

  public String getNString(String columnLabel) throws SQLException {
    checkAlive();
    // Only the live check is added here; the driver decides how national-character data is
    // converted to a String.
    return resultSet.getNString(columnLabel);
  }

  public String getNString(int columnIndex) throws SQLException {
    checkAlive();
    return resultSet.getNString(columnIndex);
  }

  public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
    checkAlive();
    // Converting the value to the requested class is left entirely to the driver.
    return resultSet.getObject(columnLabel, type);
  }

  public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
    checkAlive();
    return resultSet.getObject(columnIndex, type);
  }

  public RowId getRowId(String columnLabel) throws SQLException {
    checkAlive();
    // The RowId is returned without wrapping; whether row ids are supported is up to the driver.
    return resultSet.getRowId(columnLabel);
  }

  public RowId getRowId(int columnIndex) throws SQLException {
    checkAlive();
    return resultSet.getRowId(columnIndex);
  }

  public SQLXML getSQLXML(String columnLabel) throws SQLException {
    checkAlive();
    // The SQLXML object comes from the driver and is not registered anywhere in this class.
    return resultSet.getSQLXML(columnLabel);
  }

  public SQLXML getSQLXML(int columnIndex) throws SQLException {
    checkAlive();
    return resultSet.getSQLXML(columnIndex);
  }

  public boolean isClosed() throws SQLException {
    // This is the only public method that skips checkAlive, so it can be called after kill: it
    // then returns true without touching the driver. A live wrapper reports the driver's own
    // closed state, which can be true while checkAlive still passes.
    if (!isAlive) {
      return true;
    }
    return resultSet.isClosed();
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    checkAlive();
    // The answer comes from the driver alone, so only interfaces the driver object reports are
    // recognised.
    return resultSet.isWrapperFor(iface);
  }

  public <T> T unwrap(Class<T> iface) throws SQLException {
    checkAlive();
    // Delegated like isWrapperFor. Calls made on an object obtained this way go straight to the
    // driver, with no checkAlive.
    return resultSet.unwrap(iface);
  }

  public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
    checkAlive();
    // Length-free stream updater; the driver reads the stream when it needs the data, and failures
    // skip renewAll.
    resultSet.updateAsciiStream(columnLabel, x);
  }

  public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
    checkAlive();
    resultSet.updateAsciiStream(columnIndex, x);
  }

  public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
    checkAlive();
    // Long-length form of updateAsciiStream. Unlike the int-length form above, a failure here is
    // not routed through renewAll.
    resultSet.updateAsciiStream(columnLabel, x, length);
  }

  public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
    checkAlive();
    resultSet.updateAsciiStream(columnIndex, x, length);
  }

  public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
    checkAlive();
    // Forwarded as is; the stream is owned by the caller and is not closed by this wrapper.
    resultSet.updateBinaryStream(columnLabel, x);
  }

  public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
    checkAlive();
    resultSet.updateBinaryStream(columnIndex, x);
  }

  public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
    checkAlive();
    resultSet.updateBinaryStream(columnLabel, x, length);
  }

  public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
    checkAlive();
    resultSet.updateBinaryStream(columnIndex, x, length);
  }

  public void updateBlob(String columnLabel, InputStream x) throws SQLException {
    checkAlive();
    // Fills a BLOB column from a stream instead of a Blob object; the driver decides how much of
    // the stream to read.
    resultSet.updateBlob(columnLabel, x);
  }

  public void updateBlob(int columnIndex, InputStream x) throws SQLException {
    checkAlive();
    resultSet.updateBlob(columnIndex, x);
  }

  public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException {
    checkAlive();
    // The length tells the driver how many bytes to take from the stream, under JDBC rules.
    resultSet.updateBlob(columnLabel, x, length);
  }

  public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
    checkAlive();
    resultSet.updateBlob(columnIndex, x, length);
  }

  public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException {
    checkAlive();
    // Reader-based updater without a length; the same live check applies and driver errors pass
    // through.
    resultSet.updateCharacterStream(columnLabel, reader);
  }

  public void updateCharacterStream(int columnIndex, Reader reader) throws SQLException {
    checkAlive();
    resultSet.updateCharacterStream(columnIndex, reader);
  }

  public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
    checkAlive();
    resultSet.updateCharacterStream(columnLabel, reader, length);
  }

  public void updateCharacterStream(int columnIndex, Reader reader, long length) throws SQLException {
    checkAlive();
    resultSet.updateCharacterStream(columnIndex, reader, length);
  }

  public void updateClob(String columnLabel, Reader reader) throws SQLException {
    checkAlive();
    // Fills a CLOB column from a Reader; conversion is done by the driver.
    resultSet.updateClob(columnLabel, reader);
  }

  public void updateClob(int columnIndex, Reader reader) throws SQLException {
    checkAlive();
    resultSet.updateClob(columnIndex, reader);
  }

  public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
    checkAlive();
    resultSet.updateClob(columnLabel, reader, length);
  }

  public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
    checkAlive();
    resultSet.updateClob(columnIndex, reader, length);
  }

  public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
    checkAlive();
    // National-character stream updater, forwarded with no renew handling.
    resultSet.updateNCharacterStream(columnLabel, reader);
  }

  public void updateNCharacterStream(int columnIndex, Reader reader) throws SQLException {
    checkAlive();
    resultSet.updateNCharacterStream(columnIndex, reader);
  }

  public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
    checkAlive();
    resultSet.updateNCharacterStream(columnLabel, reader, length);
  }

  public void updateNCharacterStream(int columnIndex, Reader reader, long length) throws SQLException {
    checkAlive();
    resultSet.updateNCharacterStream(columnIndex, reader, length);
  }

  public void updateNClob(String columnLabel, Reader reader) throws SQLException {
    checkAlive();
    // Reader form of the NClob updater; the NClob-object form follows.
    resultSet.updateNClob(columnLabel, reader);
  }

  public void updateNClob(String columnLabel, NClob x) throws SQLException {
    checkAlive();
    resultSet.updateNClob(columnLabel, x);
  }

  public void updateNClob(int columnIndex, Reader reader) throws SQLException {
    checkAlive();
    resultSet.updateNClob(columnIndex, reader);
  }

  public void updateNClob(int columnIndex, NClob x) throws SQLException {
    checkAlive();
    resultSet.updateNClob(columnIndex, x);
  }

  public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
    checkAlive();
    resultSet.updateNClob(columnLabel, reader, length);
  }

  public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
    checkAlive();
    resultSet.updateNClob(columnIndex, reader, length);
  }

  public void updateNString(String columnLabel, String value) throws SQLException {
    checkAlive();
    // The value is passed unchanged; a null value is left for the driver to handle.
    resultSet.updateNString(columnLabel, value);
  }

  public void updateNString(int columnIndex, String value) throws SQLException {
    checkAlive();
    resultSet.updateNString(columnIndex, value);
  }

  public void updateRowId(String columnLabel, RowId x) throws SQLException {
    checkAlive();
    // Sets a ROWID column in the pending row; support depends on the driver.
    resultSet.updateRowId(columnLabel, x);
  }

  public void updateRowId(int columnIndex, RowId x) throws SQLException {
    checkAlive();
    resultSet.updateRowId(columnIndex, x);
  }

  public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
    checkAlive();
    // Like the other updaters in this section, this changes only the driver's pending row, and a
    // driver failure here is not reported to the connection.
    resultSet.updateSQLXML(columnLabel, x);
  }

  public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
    checkAlive();
    resultSet.updateSQLXML(columnIndex, x);
  }
}
