/*
 * Hands out JDBC connections for named data sources. It keeps one ConnectionPool of idle
 * connections per data source and opens new connections through DriverManager when a pool is
 * empty. getConnection looks up the configuration, loads each driver class once, creates the pool
 * on first use, and records in reverseTable which pool each handed-out connection belongs to.
 * close uses that table to put the connection back into its pool's idle list. Every returned
 * connection has auto-commit switched off, so callers must commit or roll back themselves. The two
 * connection methods are synchronized on the instance, which guards the maps and every pool's
 * list.
 */
package com.ibm.agent.impl;

import com.ibm.agent.config.Log;
import com.ibm.agent.manager.DataSourceInfo;
import com.ibm.agent.manager.DataSourcePool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingException;

/**
 * Data source pool based on JDBC DriverManager
 */
public class DriverManagerDataSourcePool implements DataSourcePool {

    /**
     * Class name passed as the component to every log call.
     */
    private static final String COMPONENT = DriverManagerDataSourcePool.class.getName();

    /**
     * Idle connections for one URL, user and password. It has no locking of its own; the outer
     * class calls it from its synchronized methods.
     */
    static class ConnectionPool {
        /**
         * release appends to the tail and getConnection takes from the head, so the connection
         * that has been idle longest is reused first.
         */
        LinkedList<Connection> pool = new LinkedList<Connection>();

        String url;

        /**
         * When user is null, connections are opened with the URL alone and password is not passed.
         */
        String user = null;

        String password = null;

        ConnectionPool(String url, String user, String password) {
            this.url = url;
            this.user = user;
            this.password = password;
        }

        /**
         * Returns the head idle connection, or opens a new one when none is idle. A reused
         * connection is probed by switching auto-commit off. If that throws, it is closed and
         * replaced with a freshly opened connection. Any SQLException that escapes is logged with
         * the URL and user, with the password masked as asterisks, and then rethrown.
         */
        Connection getConnection(int pid) throws SQLException {
            try {
                Connection conn;
                if (pool.isEmpty()) {
                    if (user != null) {
                        conn = DriverManager.getConnection(url, user, password);
                    } else {
                        conn = DriverManager.getConnection(url);
                    }
                    // manage commit
                    setManualCommit(conn);
                    return conn;
                }

                // Taking the head matches the peekFirst in the outer getConnection, which has
                // already dropped this same connection's reverseTable entry.
                conn = pool.removeFirst();

                // connection check
                try {
                    // Acts as a liveness check and also resets the commit mode for the next
                    // transaction.
                    conn.setAutoCommit(false);
                } catch (SQLException e) {
                    Log.warning(pid, "CET00011W", COMPONENT, "getConnection", new Object[]{e});
                    try {
                        conn.close();
                    } catch (SQLException closeError) {
                        // already unusable
                    }
                    // reopen connection
                    if (user != null) {
                        conn = DriverManager.getConnection(url, user, password);
                    } else {
                        conn = DriverManager.getConnection(url);
                    }
                    // manage commit
                    setManualCommit(conn);
                }
                return conn;
            } catch (SQLException e) {
                Log.error(pid, "CET00020E", COMPONENT, "getConnection", new Object[]{url, user, password == null ? null : "********"});
                throw e;
            }
        }

        /** A fresh connection whose commit mode cannot be set is closed before the error is rethrown. */
        private static void setManualCommit(Connection conn) throws SQLException {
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
        }

        void release(Connection conn) {
            pool.add(conn);
        }

        /**
         * Empties the idle list without calling close on the connections.
         */
        void reset() {
            pool.clear();
        }
    }

    /**
     * Data source configurations keyed by lookup name, held as passed to the constructor.
     */
    private final Map<String, DataSourceInfo> dataSourceInfos;

    /**
     * Driver class names already loaded, so Class.forName runs once per driver for this instance.
     */
    private Set<String> loadedDrivers = new HashSet<String>();

    /**
     * Keyed by DataSourceInfo.getName() rather than by the lookup name passed to getConnection.
     */
    private HashMap<String, ConnectionPool> pools = new HashMap<String, ConnectionPool>();

    /**
     * Maps each handed-out connection to the pool it came from, so close() can return it without
     * knowing the data source name. An idle connection's entry is dropped when it is taken from
     * its pool and put back only if that connection is handed out again.
     */
    private HashMap<Connection, ConnectionPool> reverseTable = new HashMap<Connection, ConnectionPool>();

    public DriverManagerDataSourcePool(Map<String, DataSourceInfo> dataSourceInfos) throws Exception {
        super();
        this.dataSourceInfos = dataSourceInfos;
    }

    @Override
    public synchronized Connection getConnection(int pid, String name) throws NamingException, SQLException {

        DataSourceInfo dsInfo = dataSourceInfos.get(name);
        // An unknown name is logged and reported as a NamingException.
        if (dsInfo == null) {
            Log.error(pid, "CET00022E", COMPONENT, "getConnection", new Object[]{name});
            throw new NamingException("No such JDBC datasource: " + name);
        }

        String driver = dsInfo.getDriver();

        if (!loadedDrivers.contains(driver)) {
            try {
                // A failed load is not recorded, so the next request retries it.
                // ClassNotFoundException surfaces as an unchecked IllegalStateException.
                Class.forName(driver);
                loadedDrivers.add(driver);
                Log.info(pid, "CET00064I", COMPONENT, "getConnection", new Object[]{driver});

            } catch (ClassNotFoundException e) {
                Log.error(pid, "CET00021E", COMPONENT, "getConnection", new Object[]{driver});
                throw new IllegalStateException("JDBC driver class was not found: " + driver);
            }
        }

        // The pool copies the URL and credentials at creation, so later changes to the
        // DataSourceInfo do not reach an existing pool.
        if (!pools.containsKey(dsInfo.getName())) {
            pools.put(dsInfo.getName(), new ConnectionPool(dsInfo.getUrl(), dsInfo.getUser(), dsInfo.getPassword()));
            // log
            Log.info(pid, "CET00065I", COMPONENT, "getConnection", new Object[]{dsInfo.getName(), dsInfo.getUrl(), dsInfo.getUser(), dsInfo.getPassword() == null ? null : "********", driver});
        }
        ConnectionPool pool = pools.get(dsInfo.getName());
        if (Log.debugEnabled()) {
            Log.debug(pid, "CET00031D", COMPONENT, "getConnection", new Object[]{dsInfo.getName(), pools});
        }
        // Drops the reverseTable entry of the connection that pool.getConnection is about to take.
        // If that connection then fails its check and is replaced, the discarded one leaves no
        // entry behind; the put below maps whichever connection is returned.
        Connection idle = pool.pool.peekFirst();
        if (idle != null) {
            reverseTable.remove(idle);
        }
        Connection conn = pool.getConnection(pid);
        reverseTable.put(conn, pool);
        return conn;
    }

    @Override
    public synchronized void close(Connection conn) throws SQLException {
        // The connection must have come from this object's getConnection, or no pool is found. It
        // stays open and is handed out again by a later getConnection for the same data source.
        ConnectionPool pool = reverseTable.get(conn);
        pool.release(conn);
    }

    @Override
    public String getPassword(String name) {
        // Each of the four accessors looks up the name and, if it is unknown, logs and throws a
        // bare RuntimeException. None of them loads a driver or opens a connection.
        DataSourceInfo dsInfo = dataSourceInfos.get(name);
        if (dsInfo == null) {
            Log.error("CET00022E", COMPONENT, "getPassword", new Object[]{name});
            throw new RuntimeException();
        }
        return dsInfo.getPassword();
    }

    @Override
    public String getUser(String name) {
        DataSourceInfo dsInfo = dataSourceInfos.get(name);
        if (dsInfo == null) {
            Log.error("CET00022E", COMPONENT, "getUser", new Object[]{name});
            throw new RuntimeException();
        }
        return dsInfo.getUser();
    }

    @Override
    public String getUrl(String name) {
        DataSourceInfo dsInfo = dataSourceInfos.get(name);
        if (dsInfo == null) {
            Log.error("CET00022E", COMPONENT, "getUrl", new Object[]{name});
            throw new RuntimeException();
        }
        return dsInfo.getUrl();
    }

    @Override
    public String getDriver(String name) {
        DataSourceInfo dsInfo = dataSourceInfos.get(name);
        if (dsInfo == null) {
            Log.error("CET00022E", COMPONENT, "getDriver", new Object[]{name});
            throw new RuntimeException();
        }
        return dsInfo.getDriver();
    }
}
