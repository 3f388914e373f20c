package com.ibm.agent.impl;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import javax.naming.NamingException;

/**
 * Connection Manager for JDBC connections used in a transaction
 *
 */
public interface JDBCConnectionManager {
    /** successful operation */
    static final int SUCCESS = 0;
    /** not executed successfully */
    static final int WARNING = 1;
    /** commit/rollback failed */
    static final int FATAL = 2;

    /**
     * Set the primary data source name
     * 
     * @param ds primary data source name
     */
    void setPrimaryDataSourceName(String ds);
    /**
     * Returns a JDBC connection for the named datasource.
     * 
     * @param pid agent identity
     * @param dsName data source name
     * @return JDBC connection from the named datasource
     * @throws NamingException lookup error for a datasource
     * @throws SQLException database access error
     */
    Connection getConnection(int pid,String dsName) throws NamingException, SQLException;

    /**
     * Commit a transaction.
     * 
     * @param doRelease true if needs to release the connections
     * @return state
     */
    int commit(boolean doRelease);

    /**
     * Rollback a transaction.
     * 
     * @param doRelease true if needs to release the connections
     * @return state
     */
    int rollback(boolean doRelease);

    /**
     * Returns exceptions caused by commit or rollback.
     * 
     * @return exceptions caused by commit or rollback
     */
    List<Exception> getExceptions();

}
