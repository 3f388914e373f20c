/*
 * Wraps a JDBC ResultSetMetaData so that each column query is passed on to a delegate that can be
 * replaced. Every forwarding method first checks an alive flag, so once kill has run, calls fail
 * with a killed-by-renew SQLException. The column getters also catch any SQLException from the
 * delegate, hand it to the connection's renewAll, and then throw the exception built by
 * CETAConnection.createRenewException in place of the original. renew swaps the delegate for fresh
 * metadata from the prepared statement given at construction.
 */
package com.ibm.agent.soliddb.jdbc.impl;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

@SuppressWarnings("squid:S1698")
public class CETAResultSetMetaData implements ResultSetMetaData, Renewable {

	/**
	 * Receives renewAll with the failing exception each time a column getter's delegate call
	 * throws.
	 */
	private final CETAConnection connection;
	/**
	 * Null when built through the two-argument constructor; renew has no source for new metadata
	 * then and throws.
	 */
	private final CETAPreparedStatement preparedStatement;
	/**
	 * Not final because renew replaces it; each getter reads it at call time, so calls after a
	 * renew go to the new metadata.
	 */
	private ResultSetMetaData rsMetadata;
	/**
	 * Starts true; only kill clears it, and nothing in this class sets it back, renew included.
	 */
	private boolean isAlive;

	/**
	 * The fields are assigned before the null check, but a null rsMetadata still aborts
	 * construction with an internal-error SQLException, so every instance that is built starts
	 * with a non-null delegate.
	 */
	CETAResultSetMetaData(CETAConnection connection, CETAPreparedStatement preparedStatement, ResultSetMetaData rsMetadata) throws SQLException {
		this.connection = connection;
		this.preparedStatement = preparedStatement;
		this.rsMetadata = rsMetadata;
		this.isAlive = true;
		if (rsMetadata == null) {
			throw new SQLException("solidDB Cluster Interal Error: null resultset metadata", CETAConstants.SQLSTATE, CETAConstants.ERRORCODE);
		}
	}

	/**
	 * Builds an instance with no prepared statement; calling renew on it always throws.
	 */
	CETAResultSetMetaData(CETAConnection connection, ResultSetMetaData rsMetadata) throws SQLException {
		this(connection, null, rsMetadata);
	}

	/**
	 * Every getter below has this shape: checkAlive, pass the 1-based JDBC column index on
	 * unchanged, and on SQLException pass the same original exception to both renewAll and
	 * createRenewException.
	 */
	public String getCatalogName(int column) throws SQLException {
		checkAlive();
		try {
		    return rsMetadata.getCatalogName(column);
        } catch (SQLException e) {
            // renewAll runs before anything is thrown, so its effects have already happened when
            // the caller sees the failure; this call itself still fails and returns no value.
            connection.renewAll(e);
            throw CETAConnection.createRenewException(e);
        }
	}

    public String getColumnClassName(int column) throws SQLException {
        checkAlive();
        try {
            return rsMetadata.getColumnClassName(column);
        } catch (SQLException e) {
            connection.renewAll(e);
            throw CETAConnection.createRenewException(e);
        }
    }

    /**
     * Takes no column index but follows the same check, forward and renew-on-failure path.
     */
    public int getColumnCount() throws SQLException {
    	checkAlive();
        try {
            return rsMetadata.getColumnCount();
        } catch (SQLException e) {
            connection.renewAll(e);
            throw CETAConnection.createRenewException(e);
        }
    }

	public int getColumnDisplaySize(int column) throws SQLException {
        checkAlive();
        try {
            return rsMetadata.getColumnDisplaySize(column);
        } catch (SQLException e) {
            connection.renewAll(e);
            throw CETAConnection.createRenewException(e);
        }
    }

    public String getColumnLabel(int column) throws SQLException {
        checkAlive();
        try {
            return rsMetadata.getColumnLabel(column);
        } catch (SQLException e) {
            connection.renewAll(e);
            throw CETAConnection.createRenewException(e);
        }
    }

    public String getColumnName(int column) throws SQLException {
        checkAlive();
        try {
            return rsMetadata.getColumnName(column);
        } catch (SQLException e) {
            connection.renewAll(e);
            throw CETAConnection.createRenewException(e);
        }
    }

    public int getColumnType(int column) throws SQLException {
        checkAlive();
        try {
            return rsMetadata.getColumnType(column);
        } catch (SQLException e) {
            connection.renewAll(e);
            throw CETAConnection.createRenewException(e);
        }
    }

    public String getColumnTypeName(int column) throws SQLException {
        checkAlive();
        try {
            return rsMetadata.getColumnTypeName(column);
        } catch (SQLException e) {
            connection.renewAll(e);
            throw CETAConnection.createRenewException(e);
        }
    }

    public int getPrecision(int column) throws SQLException {
        checkAlive();
        try {
            return rsMetadata.getPrecision(column);
        } catch (SQLException e) {
            connection.renewAll(e);
            throw CETAConnection.createRenewException(e);
        }
    }

    public int getScale(int column) throws SQLException {
        checkAlive();
        try {
            return rsMetadata.getScale(column);
        } catch (SQLException e) {
            connection.renewAll(e);
            throw CETAConnection.createRenewException(e);
        }
    }

    public String getSchemaName(int column) throws SQLException {
        checkAlive();
        try {
            return rsMetadata.getSchemaName(column);
        } catch (SQLException e) {
            connection.renewAll(e);
            throw CETAConnection.createRenewException(e);
        }
    }

    public String getTableName(int column) throws SQLException {
        checkAlive();
        try {
            return rsMetadata.getTableName(column);
        } catch (SQLException e) {
            connection.renewAll(e);
            throw CETAConnection.createRenewException(e);
        }
    }

    public boolean isAutoIncrement(int column) throws SQLException {
        checkAlive();
        try {
            return rsMetadata.isAutoIncrement(column);
        } catch (SQLException e) {
            connection.renewAll(e);
            throw CETAConnection.createRenewException(e);
        }
    }

    public boolean isCaseSensitive(int column) throws SQLException {
        checkAlive();
        try {
            return rsMetadata.isCaseSensitive(column);
        } catch (SQLException e) {
            connection.renewAll(e);
            throw CETAConnection.createRenewException(e);
        }
    }

    public boolean isCurrency(int column) throws SQLException {
        checkAlive();
        try {
            return rsMetadata.isCurrency(column);
        } catch (SQLException e) {
            connection.renewAll(e);
            throw CETAConnection.createRenewException(e);
        }
    }

    public boolean isDefinitelyWritable(int column) throws SQLException {
        checkAlive();
        try {
            return rsMetadata.isDefinitelyWritable(column);
        } catch (SQLException e) {
            connection.renewAll(e);
            throw CETAConnection.createRenewException(e);
        }
    }

    public int isNullable(int column) throws SQLException {
        checkAlive();
        try {
            return rsMetadata.isNullable(column);
        } catch (SQLException e) {
            connection.renewAll(e);
            throw CETAConnection.createRenewException(e);
        }
    }

    public boolean isReadOnly(int column) throws SQLException {
        checkAlive();
        try {
            return rsMetadata.isReadOnly(column);
        } catch (SQLException e) {
            connection.renewAll(e);
            throw CETAConnection.createRenewException(e);
        }
    }

    public boolean isSearchable(int column) throws SQLException {
        checkAlive();
        try {
            return rsMetadata.isSearchable(column);
        } catch (SQLException e) {
            connection.renewAll(e);
            throw CETAConnection.createRenewException(e);
        }
    }

    public boolean isSigned(int column) throws SQLException {
        checkAlive();
        try {
            return rsMetadata.isSigned(column);
        } catch (SQLException e) {
            connection.renewAll(e);
            throw CETAConnection.createRenewException(e);
        }
    }

    public boolean isWritable(int column) throws SQLException {
        checkAlive();
        try {
            return rsMetadata.isWritable(column);
        } catch (SQLException e) {
            connection.renewAll(e);
            throw CETAConnection.createRenewException(e);
        }
    }

	/**
	 * Package-private; after it, every getter plus isWrapperFor and unwrap throw from checkAlive
	 * before touching the delegate.
	 */
	void kill() {
		this.isAlive = false;
	}

    /**
     * Raises an SQLException with the KILLED_BY_RENEW SQL state and error code from CETAConstants;
     * the delegate is not called and renewAll is not triggered.
     */
    private void checkAlive() throws SQLException {
        if (!isAlive) {
        	String msg = " by renew";
            String sqlState = CETAConstants.KILLED_BY_RENEW_SQLSTATE;
            int errorCode = CETAConstants.KILLED_BY_RENEW_ERRORCODE;
            throw new SQLException(msg, sqlState, errorCode);
        }
    }

    /**
     * Does not check or reset isAlive, so a killed wrapper stays unusable after renew. If
     * getMetaData throws, the exception propagates and the previous delegate stays in place.
     */
    public void renew() throws SQLException {
        if (preparedStatement != null) {
            this.rsMetadata = preparedStatement.getMetaData(); 
        } else {
            throw new SQLException("solidDB Cluster Interal Error: null preparedstatement", CETAConstants.SQLSTATE, CETAConstants.ERRORCODE);
        }
    }

	/**
	 * isWrapperFor and unwrap check liveness but catch nothing, so a delegate SQLException reaches
	 * the caller unchanged and renewAll is not called; both answer about the delegate, not about
	 * this wrapper.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		checkAlive();
		return rsMetadata.isWrapperFor(iface);
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		checkAlive();
		return rsMetadata.unwrap(iface);
	}
}
