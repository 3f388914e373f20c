// Stand-in for the data grid (com.ibm.websphere.objectgrid): the in-process grid and its server.
package com.ibm.websphere.objectgrid.server;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

/** A plug-in of a grid descriptor: a class name and the properties set through its setters. */
public class BeanDef implements Serializable {
	private static final long serialVersionUID = 1L;

	final String className;
	final Map<String, String> properties = new LinkedHashMap<String, String>();

	public BeanDef(String className) {
		this.className = className;
	}

	/** A new instance with each property set through set&lt;Name&gt;(String|int|long|boolean|double). */
	public Object create() throws Exception {
		Class<?> c = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
		Object bean = c.getDeclaredConstructor().newInstance();
		for (Map.Entry<String, String> p : properties.entrySet()) {
			String setter = "set" + Character.toUpperCase(p.getKey().charAt(0)) + p.getKey().substring(1);
			Method found = null;
			for (Method m : c.getMethods()) {
				if (m.getName().equals(setter) && m.getParameterCount() == 1) {
					found = m;
					if (m.getParameterTypes()[0] == String.class) break;
				}
			}
			if (found == null) throw new IllegalArgumentException("no setter " + setter + " on " + className);
			found.invoke(bean, convert(found.getParameterTypes()[0], p.getValue()));
		}
		return bean;
	}

	private static Object convert(Class<?> t, String v) {
		if (t == int.class || t == Integer.class) return Integer.valueOf(v.trim());
		if (t == long.class || t == Long.class) return Long.valueOf(v.trim());
		if (t == boolean.class || t == Boolean.class) return Boolean.valueOf(v.trim());
		if (t == double.class || t == Double.class) return Double.valueOf(v.trim());
		return v;
	}
}
