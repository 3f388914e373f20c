/*
 * Wraps one driver connection as a JDBC PooledConnection whose events reach the pool manager and
 * any other listeners. The constructor opens the physical connection through DriverManager and
 * links it back to this object. getConnection then hands out that same instance each time after
 * resetting it, and close detaches it, closes it and deregisters this object. The package-private
 * connectionClosed and connectionErrorOccurred send a ConnectionEvent to every registered
 * listener. Once closed, listener changes are ignored and getConnection or close throw SQLState
 * 08003.
 */
package com.ibm.agent.soliddb.jdbc.impl;

import com.ibm.agent.config.Log;
import com.ibm.agent.soliddb.jdbc.datasource.CETAConnectionPoolManager;
import com.ibm.traja.jdbc.DriverCatalog;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

public class CETADSPooledConnection
  implements PooledConnection
{
  private static final String COMPONENT = CETADSPooledConnection.class.getName();
  /**
   * Listeners in registration order; when a manager is given, it is the first entry, added by the
   * constructor.
   */
  private final ArrayList<ConnectionEventListener> listeners = new ArrayList();
  private CETAConnection connection;
  private boolean closed = false;
  private final Properties info;
  /**
   * Snapshot taken at construction, while info stays the caller's own object, so later edits to
   * info show through getProperty but not through getOriginalProperty.
   */
  private final Properties originalInfo;
  private final CETAConnectionPoolManager manager;
  
  public CETADSPooledConnection(String url, Properties info, CETAConnectionPoolManager manager)
    throws SQLException
  {
    // Logs a copy of the properties with the password key removed.
    Log.info("CET99999X", COMPONENT, "<init>", new Object[] { "url = " + url + ", info = " + withoutPassword(info) });
    this.info = info;
    originalInfo = ((Properties)info.clone());
    this.manager = manager;
    // A null manager is allowed: no listener is registered and close skips deregistration.
    if (manager != null) {
      addConnectionEventListener(manager);
    }
    DriverCatalog.loadDriver(url);
    // The cast assumes the URL resolves to a driver that returns CETAConnection. Any other driver
    // makes this throw ClassCastException. The driver gets a copy, so the server name it writes
    // back does not change info, which is the key of this connection's pool.
    connection = ((CETAConnection)DriverManager.getConnection(url, (Properties)info.clone()));
    connection.setPooledConnection(this);
  }
  
  public void addConnectionEventListener(ConnectionEventListener listener)
  {
    Log.info("CET99999X", COMPONENT, "addConnectionEventListener", new Object[] { "" });
    if (closed) {
      return;
    }
    listeners.add(listener);
  }
  
  public void removeConnectionEventListener(ConnectionEventListener listener)
  {
    Log.info("CET99999X", COMPONENT, "removeConnectionEventListener", new Object[] { "" });
    if (closed) {
      return;
    }
    listeners.remove(listener);
  }
  
  public void addStatementEventListener(StatementEventListener statementEventListener)
  {
    throw new UnsupportedOperationException("addStatementEventListener");
  }
  
  public void removeStatementEventListener(StatementEventListener statementEventListener)
  {
    throw new UnsupportedOperationException("removeStatementEventListener");
  }
  
  public Connection getConnection()
    throws SQLException
  {
    Log.info("CET99999X", COMPONENT, "getConnection", new Object[] { "" });
    if (closed) {
      throw new SQLException("Connection is closed", "08003", CETAConstants.ERRORCODE);
    }
    // Every caller gets the same physical connection, so it is reset before each hand-out.
    connection.reset();
    return connection;
  }
  
  public void close()
    throws SQLException
  {
    Log.info("CET99999X", COMPONENT, "close", new Object[] { "" });
    if (closed) {
      throw new SQLException("Connection is closed", "08003", CETAConstants.ERRORCODE);
    }
    // Detaching before closing means the connection no longer points at this object while its own
    // close runs; the connection's monitor is held for both steps.
    synchronized(connection)
    {
      connection.setPooledConnection(null);
      connection.close();
    }
    connection = null;
    listeners.clear();
    if (manager != null) {
      manager.removePooledConnection(this);
    }
    // Set last, so if an earlier step throws, the object stays open and close can be called again.
    closed = true;
  }
  
  void connectionClosed()
  {
    Log.info("CET99999X", COMPONENT, "connectionClosed", new Object[] { "" });
    if (closed) {
      return;
    }
    if (listeners.isEmpty()) {
      return;
    }
    // One event object is shared by all listeners.
    ConnectionEvent event = new ConnectionEvent(this);
    Iterator iter = listeners.iterator();
    while (iter.hasNext())
    {
      ConnectionEventListener listener = (ConnectionEventListener)iter.next();
      listener.connectionClosed(event);
    }
  }
  
  void connectionErrorOccurred(Exception e)
  {
    Log.info("CET99999X", COMPONENT, "connectionErrorOccurred", e);
    if (closed) {
      return;
    }
    if (listeners.isEmpty()) {
      return;
    }
    // ConnectionEvent carries only SQLExceptions, so any other exception is wrapped with itself as
    // the cause.
    ConnectionEvent event = new ConnectionEvent(this, e instanceof SQLException ? (SQLException)e : new SQLException(e));
    Iterator iter = listeners.iterator();
    while (iter.hasNext())
    {
      ConnectionEventListener listener = (ConnectionEventListener)iter.next();
      listener.connectionErrorOccurred(event);
    }
  }
  
  public Properties getProperty()
  {
    // Returns the live object, not a copy.
    return info;
  }
  
  public Properties getOriginalProperty()
  {
    return originalInfo;
  }
  
  private static Properties withoutPassword(Properties p)
  {
    Properties copy = (Properties)p.clone();
    copy.remove("password");
    return copy;
  }
}
