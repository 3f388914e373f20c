/*
 * Starts the stats MBean server. It parses its flags, creates an MBean server, starts the naming
 * service on the JMX port and registers five stats MBeans under the CETA domain. It then exposes
 * them through an RMI JMX connector at the URL built by JMXConnectorUtil. All five MBeans receive
 * the same Properties, which carry the catalog endpoints and the polling interval as strings. When
 * a JAAS login configuration system property is set, the connector authenticates each client by
 * passing its user and password through a UserPasswordCredentialGenerator to a keystore login
 * authenticator.
 */
package com.ibm.agent.stats.server;

import com.ibm.agent.security.LoggingKeyStoreLoginAuthenticator;
import com.ibm.agent.stats.admin.impl.StatsAdmin;
import com.ibm.agent.stats.examon.impl.ExaMonStats;
import com.ibm.agent.stats.jdbc.impl.JDBCStats;
import com.ibm.agent.stats.jvmmon.impl.JvmMonStats;
import com.ibm.agent.stats.perfmon.impl.PerfMonStats;
import com.ibm.websphere.objectgrid.security.plugins.builtins.UserPasswordCredentialGenerator;

import java.util.HashMap;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.security.auth.Subject;

public class StatsServer {
	public static void main(String[] args) throws Exception {
		String catalogServerAddresses = "localhost:2809";
		String namingHost = "localhost";
		String interval = "5000";
		int namingPort = 1199;
		
		// Parsing stops at the first argument that does not start with '-', and unknown flags are
		// skipped. A flag that takes a value throws if it is the last argument.
		for(int i=0;i<args.length;i++) {
			if(args[i].charAt(0)=='-') {
				if("-catalogServiceEndpoints".equals(args[i])) {
					catalogServerAddresses = args[++i];
				}
				else if("-interval".equals(args[i])) {
					// The interval is kept as a string because it goes straight into the
					// Properties. The default is 5000.
					interval = args[++i];
				}
				else if("-JMXServiceHost".equals(args[i])) {
					namingHost = args[++i];
				}
				else if("-JMXServicePort".equals(args[i])) {
					namingPort = Integer.parseInt(args[++i]);
				}
			}
			else {
				break;
			}
		}
		MBeanServer server = MBeanServerFactory.createMBeanServer();
		// The naming service is started before the connector server, because the connector URL
		// points at the RMI registry on namingPort.
		JMXConnectorUtil.startNamingService(server, namingPort);

    	final Properties props = new Properties();
    	props.setProperty("catalog", catalogServerAddresses);
    	props.setProperty("interval", interval);
    	final PerfMonStats perfmon = new PerfMonStats(props);
		ObjectName perfmonName = ObjectName.getInstance("CETA:type=PerfMonStats");
		server.registerMBean(perfmon, perfmonName);

    	final ExaMonStats examon = new ExaMonStats(props);
		ObjectName examonName = ObjectName.getInstance("CETA:type=ExaMonStats");
		server.registerMBean(examon, examonName);

    	final JvmMonStats jvmmon = new JvmMonStats(props);
		ObjectName jvmmonName = ObjectName.getInstance("CETA:type=JvmMonStats");
		server.registerMBean(jvmmon, jvmmonName);

    	final JDBCStats jdbcstats = new JDBCStats(props);
		ObjectName jdbcstatsName = ObjectName.getInstance("CETA:type=JDBCStats");
		server.registerMBean(jdbcstats, jdbcstatsName);

    	final StatsAdmin statsadmin = new StatsAdmin(props);
		ObjectName statsadminName = ObjectName.getInstance("CETA:type=StatsAdmin");
		server.registerMBean(statsadmin, statsadminName);

		String connectorURLString = JMXConnectorUtil.getServiceURL(namingHost, namingPort, "/CETA/MBeanServer");
		JMXServiceURL connectorURL = new JMXServiceURL(connectorURLString);
		
		// The environment stays null when no JAAS configuration is set, so the connector server is
		// then created without an authenticator.
		HashMap<String, Object> environment = null;
		if(System.getProperty("java.security.auth.login.config") != null) {
			environment = new HashMap<String, Object>();
			final LoggingKeyStoreLoginAuthenticator authenticator = new LoggingKeyStoreLoginAuthenticator();
			authenticator.setLog(true);
			JMXAuthenticator jmxauthenticator = new JMXAuthenticator() {
				public Subject authenticate(Object credentials) {
					try {
						// The authenticator expects the String[] {user, password} that StatsClient
						// sends. Any failure, including a different credential type or a rejected
						// login, is turned into a bare SecurityException.
						String user = ((String[]) credentials)[0];
						String password = ((String[]) credentials)[1];
						UserPasswordCredentialGenerator cc = new UserPasswordCredentialGenerator(user, password);
						return authenticator.authenticate(cc.getCredential());
					} catch (Exception e) {
						throw new SecurityException();
					}
				}
			};
			environment.put(JMXConnectorServer.AUTHENTICATOR, jmxauthenticator);
		}
    	JMXConnectorServer connectorServer = JMXConnectorServerFactory
	    		.newJMXConnectorServer(connectorURL,environment,server);
    	connectorServer.start();
		System.out.println("MBean server up and running with URL \"" + connectorURLString + "\".");

	}

}
