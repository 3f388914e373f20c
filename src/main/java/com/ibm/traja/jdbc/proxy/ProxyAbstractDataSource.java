/*
 * Creates a data source implementation by reflection from a class name, remembers string
 * properties and pushes them onto that instance through its bean setters, then wraps it in a
 * logging proxy for the given interfaces. setDataSourceImplClass introspects the class, caches its
 * property setters and getters, creates the instance, replays the remembered properties and builds
 * the proxy that subclasses keep. getAddress writes the interfaces, class name and properties into
 * a JNDI Reference, and setAddress reads them back in the same order to rebuild the data source.
 * Setter calls made before an implementation class is set are only remembered, because the setter
 * map is still empty, and they are applied once the instance exists.
 */
package com.ibm.traja.jdbc.proxy;

import com.ibm.traja.util.proxy.LoggingProxyCallback;
import com.ibm.traja.util.proxy.ProxyCallback;
import com.ibm.traja.util.proxy.ProxyFactory;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.naming.BinaryRefAddr;
import javax.naming.Reference;
import javax.naming.StringRefAddr;

public abstract class ProxyAbstractDataSource implements ProxyDataSource {
	/**
	 * Matches class names under java.sql. or javax.sql., for example javax.sql.DataSource.
	 */
	private static final Pattern JDBC_PACKAGES = Pattern.compile("javax?\\.sql\\..*");
	/**
	 * Static, so every data source of every subclass shares this one callback.
	 */
	private static final ProxyCallback proxyCallback = new LoggingProxyCallback();
	private static final String INTERFACES = "interfaces";
	/**
	 * Interfaces the proxy exposes; getAddress reads its length, so it must be set before a
	 * Reference is built.
	 */
	private Class[] interfaces;
	private static final String DATASOURCE_IMPLCLASS = "dataSourceImplClass";
	private String dataSourceImplClass;
	private static final String PROPERTIES = "properties";
	/**
	 * String values of every property set through this class, kept so they can be replayed onto a
	 * new instance and written into a Reference.
	 */
	private final Properties properties = new Properties();
	/**
	 * The implementation instance that setters and getters are invoked on.
	 */
	private Object ds;
	/**
	 * Property name to write Method, from bean introspection; a property without a setter maps to
	 * null.
	 */
	private final HashMap setters = new HashMap();
	/**
	 * Property name to read Method; a write-only property maps to null.
	 */
	private final HashMap getters = new HashMap();
	
	/**
	 * Returns the proxy over a fresh implementation instance; any failure (unknown class, no
	 * public no-argument constructor, introspection error) is printed and rethrown as an
	 * SQLException without a message, after the interfaces and class name fields have already been
	 * overwritten.
	 */
	protected final Object setDataSourceImplClass(final Class[] interfaces, final String dataSourceImplClass) throws SQLException {
		Object proxy = null;
		try {
			this.interfaces = interfaces;

			this.dataSourceImplClass = dataSourceImplClass;
			Class dataSourceImplClassClass = Class.forName(dataSourceImplClass);

			// Clearing keeps methods of an earlier implementation class from being invoked on the
			// new instance.
			setters.clear();
			getters.clear();
			
			final PropertyDescriptor[] propertyDescriptors = Introspector.getBeanInfo(dataSourceImplClassClass).getPropertyDescriptors();
			for (int i=0; i<propertyDescriptors.length; i++) {
				PropertyDescriptor propertyDescriptor = propertyDescriptors[i];
				final String name = propertyDescriptor.getName();
				setters.put(name, propertyDescriptor.getWriteMethod());
				getters.put(name, propertyDescriptor.getReadMethod());
			}

			ds = dataSourceImplClassClass.newInstance();
			// Must come after the instance exists, since every setter is invoked on ds.
			setProperties();
			
			proxy = ProxyFactory.getProxy(interfaces, ds, proxyCallback, JDBC_PACKAGES);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new SQLException();
		}
		
		return proxy;
	}

	/**
	 * Replays every remembered property onto the current instance; remember is false because the
	 * values are already in the map.
	 */
	private final void setProperties() {
		final Iterator iter = properties.entrySet().iterator();
		while (iter.hasNext()) {
			final Map.Entry entry = (Map.Entry) iter.next();
			final String name = (String) entry.getKey();
			// Checked only when the JVM runs with assertions enabled.
			assert !name.equals(ProxyAbstractDataSource.DATASOURCE_IMPLCLASS) : 
				"Error: properties should not contain " + ProxyAbstractDataSource.DATASOURCE_IMPLCLASS + ". " + 
				"It should be set by calling setDataSourceImplClass method.";
			setProperty(name, (String) entry.getValue(), false);
		}
	}
	
	/**
	 * Replaces the remembered set rather than merging into it, then applies the new values to the
	 * current instance, if one exists.
	 */
	public final void setProperties(final Properties properties) throws SQLException {
		this.properties.clear();
		this.properties.putAll(properties);

		setProperties();
	}
	
	/**
	 * Adds three addresses: the interface names as a serialized String array, the implementation
	 * class name as a string, and the properties serialized as a Properties object. An IOException
	 * is printed and swallowed, which can leave the Reference holding only some of them.
	 */
	protected void getAddress(final Reference ref) {
		try {
			final String[] interfacesString = new String[interfaces.length];
			for (int i=0; i<interfaces.length; i++) {
				interfacesString[i] = interfaces[i].getName();
			}
			
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(interfacesString);
			oos.close();
			final BinaryRefAddr binaryRefAddr = new BinaryRefAddr(ProxyAbstractDataSource.INTERFACES, baos.toByteArray());
			ref.add(binaryRefAddr);
			
			final StringRefAddr stringRefAddr = new StringRefAddr(ProxyAbstractDataSource.DATASOURCE_IMPLCLASS, dataSourceImplClass);
			ref.add(stringRefAddr);

			final ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
			final ObjectOutputStream oos1 = new ObjectOutputStream(baos1);
			oos1.writeObject(properties);
			oos1.close();
			final BinaryRefAddr binaryRefAddr1 = new BinaryRefAddr(ProxyAbstractDataSource.PROPERTIES, baos1.toByteArray());
			ref.add(binaryRefAddr1);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * The order is needed: interfaces first, then the implementation class, which uses them, then
	 * properties, so they land on the new instance. A missing address throws an uncaught
	 * NullPointerException. Other failures are printed and rethrown as a RuntimeException.
	 */
	protected Object setAddress(final Reference ref) {
		Object proxy = null;
		try {
			final BinaryRefAddr binaryRefAddr = (BinaryRefAddr) ref.get(ProxyAbstractDataSource.INTERFACES);
			final byte[] ba = (byte[]) binaryRefAddr.getContent();
			final ByteArrayInputStream bais = new ByteArrayInputStream(ba);
			final ObjectInputStream ois = new ObjectInputStream(bais);
			final String[] interfacesString = (String[]) ois.readObject();
			// Each name is resolved with Class.forName, so every interface must be loadable here
			// or a ClassNotFoundException ends the rebuild.
			this.interfaces = new Class[interfacesString.length];
			for (int i=0; i<interfacesString.length; i++) {
				this.interfaces[i] = Class.forName(interfacesString[i]);
			}
			
			final StringRefAddr stringRefAddr = (StringRefAddr) ref.get(ProxyAbstractDataSource.DATASOURCE_IMPLCLASS);
			final String dataSourceImplClass = (String) stringRefAddr.getContent();
			// Builds the instance and proxy using whatever properties are in memory now, before
			// the stored ones are read.
			proxy = setDataSourceImplClass(interfaces, dataSourceImplClass);
			
			final BinaryRefAddr binaryRefAddr1 = (BinaryRefAddr) ref.get(ProxyAbstractDataSource.PROPERTIES);
			final byte[] ba1 = (byte[]) binaryRefAddr1.getContent();
			final ByteArrayInputStream bais1 = new ByteArrayInputStream(ba1);
			final ObjectInputStream ois1 = new ObjectInputStream(bais1);
			final Properties properties = (Properties) ois1.readObject();
			// Replaces the remembered properties with the stored ones and applies them to the
			// instance just created.
			setProperties(properties);
		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex);
		} catch (SQLException ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex);
		} catch (IOException ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}
		
		return proxy;
	}
	
	abstract void setReference(final Reference ref);
	
	/**
	 * With remember false the value is only pushed to the instance. A value for a primitive setter
	 * is parsed through its wrapper, so "50000" for an int setter becomes Integer 50000; a char
	 * setter takes the first character; any other parameter type receives the String unchanged.
	 */
	private void setProperty(final String name, final String value, final boolean remember) {
		if (remember) {
			properties.setProperty(name, value);
		}
		
		// Without a setter the value is only remembered, not applied.
		final Method setter = (Method) setters.get(name);
		if (setter != null) {
			Object valueObject = value;
			final Class paramType = setter.getParameterTypes()[0];
			if (paramType.isPrimitive()) {
				if (paramType.equals(int.class)) {
					// An unparseable value, for example "abc" or null, throws
					// NumberFormatException here, since this is outside the try block.
					valueObject = new Integer(value);
				} else if (paramType.equals(boolean.class)) {
					valueObject = new Boolean(value);
				} else if (paramType.equals(float.class)) {
					valueObject = new Float(value);
				} else if (paramType.equals(short.class)) {
					valueObject = new Short(value);
				} else if (paramType.equals(byte.class)) {
					valueObject = new Byte(value);
				} else if (paramType.equals(char.class)) {
					valueObject = new Character(value.charAt(0));
				} else if (paramType.equals(long.class)) {
					valueObject = new Long(value);
				} else if (paramType.equals(double.class)) {
					valueObject = new Double(value);
				}
			}
			
			try {
				// A setter that throws is printed and ignored, leaving the remembered value in
				// place.
				setter.invoke(ds, valueObject);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads the live value from the instance, not from the remembered map; returns null when there
	 * is no getter or the getter fails.
	 */
	private Object getProperty(final String name) {
		Object value = null;
		final Method getter = (Method) getters.get(name);
		if (getter != null) {
			try {
				value = getter.invoke(ds, null);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return value;
	}
	
	public String getDataSourceImplClass() {
		return dataSourceImplClass;
	}

	/**
	 * @see ProxyDataSource#setDatabaseName(String)
	 */
	public void setDatabaseName(final String databaseName) {
		setProperty(ProxyDataSource.DATABASE_NAME, databaseName, true);
	}

	/**
	 * @see ProxyDataSource#getDatabaseName()
	 */
	public String getDatabaseName() {
		return (String) getProperty(ProxyDataSource.DATABASE_NAME);
	}

	public void setDataSourceName(final String dataSourceName) {
		setProperty(ProxyDataSource.DATASOURCE_NAME, dataSourceName, true);
	}
	
	public String getDataSourceName() {
		return (String) getProperty(ProxyDataSource.DATASOURCE_NAME);
	}
	
	public void setDescription(final String description) {
		setProperty(ProxyDataSource.DESCRIPTION, description, true);
	}
	
	public String getDescription() {
		return (String) getProperty(ProxyDataSource.DESCRIPTION);
	}
	
	public void setPortNumber(final int portNumber) {
		// Stored as a decimal string and parsed back to int by setProperty.
		setProperty(ProxyDataSource.PORT_NUMBER, String.valueOf(portNumber), true);
	}

	public int getPortNumber() {
		// Reflection boxes the int result of the getter as an Integer, which is unboxed here.
		return ((Integer) getProperty(ProxyDataSource.PORT_NUMBER)).intValue();
	}
	
	public void setServerName(final String serverName) {
		setProperty(ProxyDataSource.SERVER_NAME, serverName, true);
	}
	
	public String getServerName() {
		return (String) getProperty(ProxyDataSource.SERVER_NAME);
	}
	
	public void setUser(final String user) {
		setProperty(ProxyDataSource.USER, user, true);
	}
	
	public String getUser() {
		return (String) getProperty(ProxyDataSource.USER);
	}

	public void setPassword(final String password) {
		// There is no matching getter, but the value is still remembered and so is written into a
		// Reference.
		setProperty(ProxyDataSource.PASSWORD, password, true);
	}
	
	public void setDriverType(final int driverType) {
		setProperty(ProxyDataSource.DRIVER_TYPE, String.valueOf(driverType), true);
	}
	
	public int getDriverType() {
		return ((Integer) getProperty(ProxyDataSource.DRIVER_TYPE)).intValue();
	}
	
	public void setURL(final String url) {
		// The key "URL" matches the name bean introspection gives a setURL and getURL pair, since
		// a name starting with two capitals keeps its case.
		setProperty(ProxyDataSource.URL, url, true);
	}
	
	public String getURL() {
		return (String) getProperty(ProxyDataSource.URL);
	}
	
	public void setConfig(final String config) {
		setProperty(ProxyDataSource.CONFIG, config, true);
	}
	
	public String getConfig() {
		return (String) getProperty(ProxyDataSource.CONFIG);
	}
	
	public void setRegion(final String region) {
		setProperty(ProxyDataSource.REGION, region, true);
	}
	
	public String getRegion() {
		return (String) getProperty(ProxyDataSource.REGION);
	}
}
