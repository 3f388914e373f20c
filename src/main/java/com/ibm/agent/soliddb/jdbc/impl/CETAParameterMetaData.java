/*
 * Wraps a driver's ParameterMetaData and forwards each query to it. When a forwarded call throws
 * SQLException, the owning connection is asked to renew with that exception, and the caller gets
 * the exception built by CETAConnection.createRenewException instead. renew, from the Renewable
 * interface, replaces the wrapped object with fresh metadata from the prepared statement, so later
 * calls go to the new delegate.
 */
package com.ibm.agent.soliddb.jdbc.impl;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

public class CETAParameterMetaData
  implements ParameterMetaData, Renewable
{
  private final CETAConnection connection;
  private final CETAPreparedStatement preparedStatement;
  /**
   * Not final, because renew swaps it.
   */
  private ParameterMetaData pMetaData;
  
  CETAParameterMetaData(CETAConnection connection, CETAPreparedStatement preparedStatement, ParameterMetaData pMetaData)
    throws SQLException
  {
    this.connection = connection;
    this.preparedStatement = preparedStatement;
    this.pMetaData = pMetaData;
    // The fields are assigned before this check, but when it fails the constructor throws and no
    // object is returned.
    if (pMetaData == null) {
      throw new SQLException("solidDB Cluster Interal Error: null parameter metadata", CETAConstants.SQLSTATE, CETAConstants.ERRORCODE);
    }
  }
  
  public String getParameterClassName(int param)
    throws SQLException
  {
    try
    {
      return pMetaData.getParameterClassName(param);
    }
    catch (SQLException e)
    {
      // Renewal is attempted before the exception is thrown; the failed call itself is not
      // repeated here.
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }
  
  public int getParameterCount()
    throws SQLException
  {
    try
    {
      return pMetaData.getParameterCount();
    }
    catch (SQLException e)
    {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }
  
  public int getParameterMode(int param)
    throws SQLException
  {
    try
    {
      return pMetaData.getParameterMode(param);
    }
    catch (SQLException e)
    {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }
  
  public int getParameterType(int param)
    throws SQLException
  {
    try
    {
      return pMetaData.getParameterType(param);
    }
    catch (SQLException e)
    {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }
  
  public String getParameterTypeName(int param)
    throws SQLException
  {
    try
    {
      return pMetaData.getParameterTypeName(param);
    }
    catch (SQLException e)
    {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }
  
  public int getPrecision(int param)
    throws SQLException
  {
    try
    {
      return pMetaData.getPrecision(param);
    }
    catch (SQLException e)
    {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }
  
  public int getScale(int param)
    throws SQLException
  {
    try
    {
      return pMetaData.getScale(param);
    }
    catch (SQLException e)
    {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }
  
  public int isNullable(int param)
    throws SQLException
  {
    try
    {
      return pMetaData.isNullable(param);
    }
    catch (SQLException e)
    {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }
  
  public boolean isSigned(int param)
    throws SQLException
  {
    try
    {
      return pMetaData.isSigned(param);
    }
    catch (SQLException e)
    {
      connection.renewAll(e);
      throw CETAConnection.createRenewException(e);
    }
  }
  
  public <T> T unwrap(Class<T> iface)
    throws SQLException
  {
    // Throws the unchecked UnsupportedOperationException rather than SQLException, as isWrapperFor
    // does.
    throw new UnsupportedOperationException("unwrap");
  }
  
  public boolean isWrapperFor(Class<?> iface)
    throws SQLException
  {
    throw new UnsupportedOperationException("isWrapperFor");
  }
  
  public void renew()
    throws SQLException
  {
    // If fetching the new metadata throws, the SQLException leaves renew and the old delegate
    // stays in place.
    pMetaData = preparedStatement.getParameterMetaData();
  }
}
