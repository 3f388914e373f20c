package com.ibm.agent.soliddb;

import com.ibm.agent.config.Log;
import com.ibm.agent.manager.DataSourceInfo;
import com.ibm.agent.manager.DataSourcePool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingException;

/**
 * Implements a simple (but slow) datasource pool that creates a new
 * connection for each request.
 */
public class SolidDBDataSourcePool implements DataSourcePool {
  private static final String COMPONENT =
    SolidDBDataSourcePool.class.getName();

  /**
   * Held by reference; lookups use the exact datasource name.
   */
  private final Map<String, DataSourceInfo> dataSourceInfos;

  /**
   * Constructor
   * @param dataSourceInfos mapping of datasource name to
   *                        datasource information
   */
  public SolidDBDataSourcePool(Map<String, DataSourceInfo> dataSourceInfos)
    throws Exception {
    this.dataSourceInfos = dataSourceInfos;
  }
  
  /**
   * Guarded by the synchronized getConnection. A driver is recorded only after Class.forName
   * succeeds, so a failed load is retried on the next call.
   */
  private Set<String> loadedDrivers = new HashSet<String>();
  
  /**
   * Get a new connection for a datasource. Connections obtained through
   * this call should be closed using the @link{close} method.
   * @param pid partition id, 0 implies a non-partitioned environment
   * @param dataSourceName name of the datasource to get a connection to
   * @return obtained connection, with autocommit set to false
   * @exception NamingException if no datasource with that name exists
   * @exception SQLException if obtaining a connection fails or setting
   *                         autocommit fails
   */
  @Override
  public synchronized Connection getConnection(int pid, String dataSourceName)
    throws NamingException, SQLException {

    // Declared outside the try so the catch blocks can log it; it is still null when the lookup
    // fails.
    String url = null;
    try {
      DataSourceInfo dsInfo = dataSourceInfos.get(dataSourceName);

      if ( dsInfo == null ) {
        Log.error(pid, "CET00022E", COMPONENT, "getConnection",
          new Object[] { dataSourceName });

        throw new NamingException("No such JDBC datasource: " + dataSourceName);
      }

      // Load the JDBC driver
      String driver = dsInfo.getDriver();

      // Loading the class lets a JDBC driver register itself with DriverManager.
      if ( !loadedDrivers.contains(driver) ) {
        try {
          Class.forName(driver);
          loadedDrivers.add(driver);
          Log.info(pid, "CET00064I", COMPONENT, "getConnection",
            new Object[] { driver });
        } catch (ClassNotFoundException e) {
          Log.error(pid, "CET00021E", COMPONENT, "getConnection",
            new Object[] { driver });

          // Unchecked, so it passes the catch blocks below and is not logged as CET00052E.
          throw new IllegalStateException("JDBC driver class was not found: " +
            driver);
        }
      }

      // Get a JDBC Connection using the loaded JDBC driver
      url   = dsInfo.getUrl();
      String user  = dsInfo.getUser();
      String password  = dsInfo.getPassword();

      // Every returned connection has auto-commit off, so callers must commit or roll back before
      // close.
      Connection conn;
      // With no user, the credentials must be in the URL. The password is passed as is, even when
      // null.
      if ( user != null ) {
        conn = DriverManager.getConnection(url, user, password);
      } else {
        conn = DriverManager.getConnection(url);
      }

      // Use manual commit
      try {
        conn.setAutoCommit(false);
      } catch (SQLException e) {
        try {
          conn.close();
        } catch (SQLException ignored) {
          // the original error is rethrown below
        }
        throw e;
      }

      return conn;
    } catch (NamingException ne) {
      Log.error("CET00052E", COMPONENT, "getConnection",
        new Object[] { url, ne.getMessage() });
      // An unknown name is logged twice, as CET00022E and CET00052E.
      throw ne;
    } catch (SQLException se) {
      Log.error("CET00052E", COMPONENT, "getConnection",
        new Object[] { url, se.getMessage() });
      throw se;
    }
  }

  /**
   * Close a connection that was obtained through a @link{getConnection}
   * call.
   * @param conn a connection obtained through a @link{getConnection} call.
   * @exception SQLException from Connection.close()
   */
  @Override
  public synchronized void close(Connection conn) throws SQLException {
    // Synchronized with getConnection, so opening and closing never overlap.
    conn.close();
  }

  /**
   * Get the JDBC password corresponding to a datasource name
   * @param dataSourceName name of the datasource to find the password for
   * @return password if present, null if not
   */
  @Override
  public String getPassword(String dataSourceName) {
    DataSourceInfo dsInfo = dataSourceInfos.get(dataSourceName);

    // Unlike getConnection, an unknown name throws an unchecked RuntimeException with no message.
    if ( dsInfo == null ) {
      Log.error("CET00022E", COMPONENT, "getPassword",
        new Object[] { dataSourceName });
      throw new RuntimeException();
    }

    return dsInfo.getPassword();
  }

  /**
   * Get the JDBC username corresponding to a datasource name
   * @param dataSourceName name of the datasource to find the username for
   * @return username if present, null if not
   */
  @Override
  public String getUser(String dataSourceName) {
    DataSourceInfo dsInfo = dataSourceInfos.get(dataSourceName);

    if ( dsInfo == null ) {
      Log.error("CET00022E", COMPONENT, "getUser",
        new Object[] { dataSourceName });
      throw new RuntimeException();
    }

    return dsInfo.getUser();
  }

  /**
   * Get the JDBC URL corresponding to a datasource
   * @param dataSourceName name of the datasource to find the JDBC URL for
   * @return JDBC URL if present, null if not
   */
  @Override
  public String getUrl(String dataSourceName) {
    DataSourceInfo dsInfo = dataSourceInfos.get(dataSourceName);

    if ( dsInfo == null ) {
      Log.error("CET00022E", COMPONENT, "getUrl",
        new Object[] { dataSourceName });
      throw new RuntimeException();
    }

    return dsInfo.getUrl();
  }

  /**
   * Get the JDBC driver corresponding to a datasource
   * @param dataSourceName name of the datasource to find the JDBC driver
   * @return JDBC driver if present, null if not
   */
  @Override
  public String getDriver(String dataSourceName) {
    DataSourceInfo dsInfo = dataSourceInfos.get(dataSourceName);

    if ( dsInfo == null ) {
      Log.error("CET00022E", COMPONENT, "getDriver",
        new Object[] { dataSourceName });
      throw new RuntimeException();
    }

    return dsInfo.getDriver();
  }
}
