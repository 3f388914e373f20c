package com.ibm.traja.jdbc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.Referenceable;
import javax.naming.spi.NamingManager;

/**
 * Test-only JNDI provider: every InitialContext of the JVM becomes one in-memory name space that
 * keeps a Referenceable's Reference on bind and rebuilds the object through the Reference's own
 * factory on lookup, as a naming server does. Names with a URL scheme (rmi://...) still go to that
 * scheme's context.
 */
public final class MemoryNaming {
	private static final Map<String, Object> bindings = new ConcurrentHashMap<String, Object>();
	private static boolean installed;

	public static synchronized void install() throws NamingException {
		if (!installed) {
			NamingManager.setInitialContextFactoryBuilder(env -> e -> context(e));
			installed = true;
		}
	}

	private static Context context(Hashtable<?, ?> env) {
		return (Context) Proxy.newProxyInstance(MemoryNaming.class.getClassLoader(), new Class[] { Context.class }, (p, m, a) -> {
			String name = a != null && a.length > 0 && a[0] != null ? a[0].toString() : "";
			if (name.matches("[A-Za-z][A-Za-z0-9+.-]*:.*")) {
				try {
					return m.invoke(NamingManager.getURLContext(name.substring(0, name.indexOf(':')), env), a);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			}
			switch (m.getName()) {
			case "bind":
			case "rebind":
				bindings.put(a[0].toString(), a[1] instanceof Referenceable ? ((Referenceable) a[1]).getReference() : a[1]);
				return null;
			case "lookup":
				return NamingManager.getObjectInstance(bindings.get(a[0].toString()), null, null, env);
			case "close":
				return null;
			default:
				throw new OperationNotSupportedException(m.getName());
			}
		});
	}
}
