/*
 * Turns calls on an MBean interface into remote JMX requests on one named MBean: getProxy wraps
 * the connection and name in a dynamic proxy, and invoke sends each call as an attribute read or
 * an operation.
 */
package com.ibm.agent.soliddb.admin.objectgrid;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

public class JMXProxy implements InvocationHandler {
	
    public static Object getProxy(MBeanServerConnection conn, ObjectName objectName, Class<?> intf) {
        JMXProxy proxy = new JMXProxy(conn, objectName);
        Class<?>[] interfaces = {intf};
        return Proxy.newProxyInstance(JMXProxy.class.getClassLoader(), interfaces, proxy);
    }

    MBeanServerConnection connection;
    ObjectName name;

    private JMXProxy(MBeanServerConnection conn, ObjectName objectName) {
        this.connection = conn;
        this.name = objectName;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String[] argTypes = null;
        if (args == null) {
            argTypes = new String[0];
        } else {
            argTypes = new String[args.length];
        }

        // The signature comes from the declared parameter class names; a no-argument call arrives
        // with null args, hence the empty array.
        for (int i = 0; i < argTypes.length; i++) {
            argTypes[i] = method.getParameterTypes()[i].getName();
        }

        // Any name starting with get becomes an attribute read with its arguments ignored:
        // getServerName reads attribute ServerName.
        if (method.getName().startsWith("get")) {
            return connection.getAttribute(name, method.getName().substring(3));
        } else {
            return connection.invoke(name, method.getName(), args, argTypes);
        }
    }
}
