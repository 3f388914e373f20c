/*
 * Builds the JMX service URL that the stats server and client share, and starts the mx4j naming
 * service on a given port.
 */
package com.ibm.agent.stats.server;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import mx4j.tools.naming.NamingService;

public abstract class JMXConnectorUtil {
	private static final String serverProtocol = "rmi";
	private static final String namingNameString = "naming:type=rmi";

	public static String getServiceURL(String namingHost, int namingPort, String jndiPath) throws Exception {
		String serverHost = "";
		return "service:jmx:rmi://"+serverHost+"/jndi/"+serverProtocol+"://"+namingHost+":"+namingPort+jndiPath;
	}
    
	public static void startNamingService(MBeanServer server, int namingPort)
			throws Exception
	{
		ObjectName.getInstance(namingNameString);
		NamingService naming = new NamingService();
	    naming.setPort(namingPort);
	    naming.start();
	}
}
