/*
 * Exposes a ConnectionPoolDataSource whose calls are forwarded to a logging proxy over the chosen
 * implementation class. The proxy is set either by setDataSourceImplClass or, when rebuilt from a
 * JNDI Reference, by setReference; every delegating method needs one of them to have run first.
 */
package com.ibm.traja.jdbc.proxy;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

public class ProxyConnectionPoolDataSource extends ProxyAbstractDataSource implements ConnectionPoolDataSource, Referenceable {
	/**
	 * Proxy over the implementation instance; protected so the XA subclass can cast it to
	 * XADataSource.
	 */
	protected ConnectionPoolDataSource proxy;

	public PrintWriter getLogWriter() throws SQLException {
		return proxy.getLogWriter();
	}

	public int getLoginTimeout() throws SQLException {
		return proxy.getLoginTimeout();
	}

	public PooledConnection getPooledConnection() throws SQLException {
		return proxy.getPooledConnection();
	}

	public PooledConnection getPooledConnection(String user, String password) throws SQLException {
		return proxy.getPooledConnection(user, password);
	}

	public void setLogWriter(PrintWriter out) throws SQLException {
		proxy.setLogWriter(out);
	}

	public void setLoginTimeout(int seconds) throws SQLException {
		proxy.setLoginTimeout(seconds);
    }

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return proxy.getParentLogger();
	}

	public Reference getReference() throws NamingException {
		// Names ProxyDataSourceFactory as the factory, so a JNDI lookup of this Reference goes
		// through that class.
		final Reference ref = new Reference(ProxyConnectionPoolDataSource.class.getName(), ProxyDataSourceFactory.class.getName(), null);
		getAddress(ref);
		return ref;
	}

	void setReference(final Reference ref) {
		proxy = (ConnectionPoolDataSource) setAddress(ref);
	}

	public void setDataSourceImplClass(final String dataSourceImplClass) throws SQLException {
		// The proxy implements only ConnectionPoolDataSource, so the implementation class must
		// implement it too.
		proxy = (ConnectionPoolDataSource) setDataSourceImplClass(new Class[] {ConnectionPoolDataSource.class}, dataSourceImplClass);
	}
}
