/*
 * Tracks the JDBC connections one transaction uses, one per data source name, and finishes them
 * together. A connection from the primary data source is kept apart and committed first, after
 * ConnectionLock.accessPrimary allows it. The other connections are then committed in
 * first-request order between lock.enter and lock.exit, or all rolled back if the primary commit
 * failed. release hands every connection back to the DataSourcePool and clears the per-transaction
 * state. No method here is synchronized.
 */
package com.ibm.agent.impl;

import com.ibm.agent.config.Log;
import com.ibm.agent.manager.DataSourcePool;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

public class JDBCConnectionManagerImpl implements JDBCConnectionManager {

    private static final String COMPONENT = JDBCConnectionManagerImpl.class.getName();

    /**
     * When true, commit always takes the rollback path, as if accessPrimary had refused.
     */
    private static final boolean commitFailTest = false;
    
    private final DataSourcePool dataSourcePool;

    /**
     * Repeated requests for a data source name return the same connection until release clears the
     * map.
     */
    private Map<String, Connection> connections = new HashMap<String, Connection>(10);

    /**
     * Set by the first commit or rollback so later calls return SUCCESS at once; release does not
     * reset it.
     */
    private boolean completed = false; // non-sync

    /**
     * Non-primary connections in first-request order; the primary connection is never added here.
     */
    private ArrayList<Connection> orderedList = new ArrayList<Connection>(10); // used to commit

    private String primaryDataSourceName = null;

    private Connection primaryConn = null;
    
    /**
     * Created on the first failure and sized to the connection count. Null means no failure was
     * recorded, and release sets it back to null.
     */
    private ArrayList<Exception> exceptions = null; // non-sync
    
    private final ConnectionLock lock;

    public JDBCConnectionManagerImpl(final DataSourcePool dataSourcePool, final ConnectionLock lock) {
        this.dataSourcePool = dataSourcePool;
        this.lock = lock;
    }

    public void setPrimaryDataSourceName(final String ds) {
        primaryDataSourceName = ds;
    }

    @Override
    public List<Exception> getExceptions() {
        return exceptions;
    }

    @Override
    public Connection getConnection(final int partitionID, final String dsName) throws NamingException, SQLException {
        if (Log.debugEnabled()) {
            Log.debug(partitionID, "CET00032D", COMPONENT, "getConnection", new Object[]{dataSourcePool, dsName});
        }
        Connection conn = connections.get(dsName);
        if (conn == null) {
            conn = dataSourcePool.getConnection(partitionID, dsName);
            connections.put(dsName, conn);
            // The primary is matched by name when the connection is first requested, so
            // setPrimaryDataSourceName must be called before then or that connection is treated as
            // an ordinary one.
            if (dsName.equals(primaryDataSourceName)) {
                primaryConn = conn;
            } else {
                orderedList.add(conn);
            }
        }
        return conn;
    }

    @Override
    public int commit(final boolean release) {
        try {
            if (completed) {
                return JDBCConnectionManager.SUCCESS;
            }
    
            completed = true;
            boolean primaryRollbacked = false;
    
            int state = JDBCConnectionManager.SUCCESS;
            if (primaryConn != null) {
                try {
                    // If access to the primary is refused, nothing is committed. completed is
                    // cleared so rollback does not return early, every connection is rolled back,
                    // and the result is WARNING whatever rollback reported.
                    if (commitFailTest || !lock.accessPrimary()) {
                        // let rollback run instead of returning as already completed
                        completed = false;
                        rollback(release);
                        return JDBCConnectionManager.WARNING;
                    }
                    primaryConn.commit();
                } catch (final Exception e) {
                    e.printStackTrace();
                    if (exceptions == null) {
                        exceptions = new ArrayList<Exception>(connections.size());
                    }
                    exceptions.add(e);
                    // After a failed primary commit the other connections are rolled back rather
                    // than committed, so they do not commit without the primary.
                    primaryRollbacked = true;
                    state = JDBCConnectionManager.WARNING;
                }
            }
    
            // A primary failure alone gives WARNING; any failure among the other connections gives
            // FATAL. Example: the primary commit fails and one other rollback fails, so the result
            // is FATAL.
            if (primaryRollbacked) {
                final int st = rollbackOtherConn();
                if (st == JDBCConnectionManager.FATAL) {
                    state = JDBCConnectionManager.FATAL;
                }
            } else {
                final int st = commitOtherConn();
                if (st != JDBCConnectionManager.SUCCESS) {
                    state = JDBCConnectionManager.FATAL;
                }
            }
            return state;
        } finally {
            if (release) {
                release();
            }
        }
    }

    private int commitOtherConn() {
        int state =JDBCConnectionManager.SUCCESS;
        // enter and exit bracket all non-primary commits, and exit receives SUCCESS or FATAL so
        // the lock learns the outcome.
        lock.enter();
        // A failing commit does not stop the loop; the remaining connections are still committed.
        for (final Iterator<Connection> it = orderedList.iterator(); it.hasNext();) {
            final Connection conn = it.next();
            try {
                conn.commit();
                if (Log.debugEnabled()) {
                    Log.debug("CET00033D", COMPONENT, "commit", conn);
                }
            } catch (final SQLException e) {
                e.printStackTrace();
                if (exceptions == null) {
                    exceptions = new ArrayList<Exception>(connections.size());
                }
                exceptions.add(e);
                state = JDBCConnectionManager.FATAL;
            }
        }
        lock.exit(state);
        return state;
    }

    @Override
    public int rollback(final boolean release) {
        try {
            if (completed) {
                return JDBCConnectionManager.SUCCESS;
            }
    
            completed = true;
    
            int state = JDBCConnectionManager.SUCCESS;
            if (primaryConn != null) {
                try {
                    primaryConn.rollback();
                } catch (final SQLException e) {
                    e.printStackTrace();
                    if (exceptions == null) {
                        exceptions = new ArrayList<Exception>(connections.size());
                    }
                    exceptions.add(e);
                    state = JDBCConnectionManager.WARNING;
                }
            }
    
            // Non-primary rollbacks run even when the primary rollback failed. A primary failure
            // alone yields WARNING; any other failure yields FATAL.
            final int st = rollbackOtherConn();
            if (st != JDBCConnectionManager.SUCCESS) {
                state = JDBCConnectionManager.FATAL;
            }
            return state;
        } finally {
            if (release) {
                release();
            }
        }
    }

    private int rollbackOtherConn() {
        int state = JDBCConnectionManager.SUCCESS;
        for (final Iterator<Connection> it = orderedList.iterator(); it.hasNext();) {
            final Connection conn = it.next();
            try {
                conn.rollback();
            } catch (final SQLException e) {
                e.printStackTrace();
                if (exceptions == null) {
                    exceptions = new ArrayList<Exception>(connections.size());
                }
                exceptions.add(e);
                state = JDBCConnectionManager.FATAL;
            }
        }
        return state;
    }

    /**
     * Hands every connection back to the pool without closing it and clears the per-transaction
     * state so the object can collect connections again. It logs an error first if neither commit
     * nor rollback has run.
     */
    private void release() {
        if (!completed) {
            Log.error("CET00067E", COMPONENT, "release");
        }
        if (primaryConn != null) {
            try {
                dataSourcePool.close(primaryConn);
            } catch (final SQLException e) {
                e.printStackTrace();
            }
        }
        for (final Iterator<Connection> it = orderedList.iterator(); it.hasNext();) {
            final Connection conn = it.next();
            try {
                dataSourcePool.close(conn);
            } catch (final SQLException e) {
                e.printStackTrace();
            }
        }
        // reset
        connections.clear();
        orderedList.clear();
        primaryConn = null;
        primaryDataSourceName = null;
        exceptions = null;
        Log.debug("CET00034D", COMPONENT, "release");
    }

}
