/*
 * Every DataSource method forwards to the proxy field, so setDataSourceImplClass or setReference
 * must run first; until then, any call throws NullPointerException. getReference builds a
 * Reference naming this class and ProxyDataSourceFactory, and getAddress writes the settings into
 * it. The factory later calls setReference, where setAddress reads those settings back and returns
 * the target data source.
 */
package com.ibm.traja.jdbc.proxy;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.sql.DataSource;

public class ProxySimpleDataSource extends ProxyAbstractDataSource implements DataSource, Referenceable {
	/**
	 * This is null until setDataSourceImplClass or setReference runs.
	 */
	protected DataSource proxy;

	public Connection getConnection() throws SQLException {
		return proxy.getConnection();
	}

	public Connection getConnection(String user, String password) throws SQLException {
		return proxy.getConnection(user, password);
	}

	public PrintWriter getLogWriter() throws SQLException {
		return proxy.getLogWriter();
	}

	public int getLoginTimeout() throws SQLException {
		return proxy.getLoginTimeout();
	}

	public void setLogWriter(PrintWriter out) throws SQLException {
		proxy.setLogWriter(out);
	}

	public void setLoginTimeout(int seconds) throws SQLException {
		proxy.setLoginTimeout(seconds);
	}

	/**
	 * The throws clause is narrower than the other methods', matching the interface's
	 * SQLFeatureNotSupportedException.
	 */
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return proxy.getParentLogger();
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		return proxy.unwrap(iface);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return proxy.isWrapperFor(iface);
	}

	public Reference getReference() throws NamingException {
		// A null factory location means the factory class is loaded from the local class path.
		final Reference ref = new Reference(ProxySimpleDataSource.class.getName(), ProxyDataSourceFactory.class.getName(), null);
		getAddress(ref);
		return ref;
	}

	void setReference(final Reference ref) {
		proxy = (DataSource) setAddress(ref);
	}

	public void setDataSourceImplClass(final String dataSourceImplClass) throws SQLException {
		proxy = (DataSource) setDataSourceImplClass(new Class[] {DataSource.class}, dataSourceImplClass);
	}
}
