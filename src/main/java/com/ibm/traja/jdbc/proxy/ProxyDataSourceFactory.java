/*
 * Turns a JNDI Reference back into a proxy data source: it loads the class named in the reference,
 * builds it with its no-argument constructor, and lets setReference restore its settings.
 */
package com.ibm.traja.jdbc.proxy;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * Rebuilds a proxy data source from the Reference its getReference wrote.
 */
public class ProxyDataSourceFactory implements ObjectFactory {

	public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable environment) throws Exception {
		if (!(obj instanceof Reference)) {
			return null;
		}
		final Reference ref = (Reference) obj;
		final Class cls = Class.forName(ref.getClassName());
		// Returning null tells JNDI that this factory cannot build the object.
		if (!ProxyAbstractDataSource.class.isAssignableFrom(cls)) {
			return null;
		}
		final ProxyAbstractDataSource ds = (ProxyAbstractDataSource) cls.getDeclaredConstructor().newInstance();
		ds.setReference(ref);
		return ds;
	}
}
