/*
 * Adds XADataSource to the pool data source by building the proxy over both interfaces, so the
 * inherited proxy field can also be cast to XADataSource.
 */
package com.ibm.traja.jdbc.proxy;

import java.sql.SQLException;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.XAConnection;
import javax.sql.XADataSource;

public class ProxyConnectionPoolXADataSource extends ProxyConnectionPoolDataSource implements XADataSource {

	public XAConnection getXAConnection() throws SQLException {
		// The cast holds only when the proxy was built by this class's setDataSourceImplClass,
		// which lists XADataSource among its interfaces.
		return ((XADataSource) proxy).getXAConnection();
	}

	public XAConnection getXAConnection(String user, String password) throws SQLException {
		return ((XADataSource) proxy).getXAConnection(user, password);
	}

	public Reference getReference() throws NamingException {
		// Uses this class name, so the factory recreates the XA variant and not the plain pool
		// data source.
		final Reference ref = new Reference(ProxyConnectionPoolXADataSource.class.getName(), ProxyDataSourceFactory.class.getName(), null);
		getAddress(ref);
		return ref;
	}

	public void setDataSourceImplClass(final String dataSourceImplClass) throws SQLException {
		proxy = (ConnectionPoolDataSource) setDataSourceImplClass(new Class[] {ConnectionPoolDataSource.class, XADataSource.class}, dataSourceImplClass);
	}
}
