/*
 * Command-line JMX client that either tells the stats server to stop or prints per-module figures
 * from its PerfMonStats and JDBCStats MBeans, optionally repeating on a timer. main parses the
 * flags and builds the same service URL the server uses through JMXConnectorUtil. It connects with
 * the given user and password, creates a typed proxy for each MBean it needs by object name, and
 * hands the proxies to showPerfmon and showJDBCStats. Those two methods walk the TabularData that
 * each MBean returns.
 */
package com.ibm.agent.stats.server;

import com.ibm.agent.stats.admin.StatsAdminMBean;
import com.ibm.agent.stats.jdbc.JDBCStatsMBean;
import com.ibm.agent.stats.perfmon.PerfMonStatsMBean;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.TabularData;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public class StatsClient {
	public static void main(String[] args) throws Exception {
		String namingHost = "localhost";
		int namingPort = 1199;
		int interval = 0;

		boolean stop = false;
		boolean perfmon = false;
		boolean jdbcstats = false;
		String user=null, password = null;
		
		// Flags are read until the first argument that does not start with '-', and unknown flags
		// are ignored. A flag that takes a value consumes the next argument, so leaving that value
		// off at the end throws ArrayIndexOutOfBoundsException.
		for(int i=0;i<args.length;i++) {
			if(args[i].charAt(0)=='-') {
				if("-JMXServiceHost".equals(args[i])) {
					namingHost = args[++i];
				}
				else if("-JMXServicePort".equals(args[i])) {
					namingPort = Integer.parseInt(args[++i]);
				}
				else if("-interval".equals(args[i])) {
					// Seconds are converted to milliseconds, so -interval 5 gives 5000. The
					// default of 0 means the figures print once and the client exits.
					interval = Integer.parseInt(args[++i])*1000;
				}
				else if("-stop".equals(args[i])) {
					stop = true;
				}
				else if("-perfmon".equals(args[i])) {
					perfmon = true;
				}
				else if("-jdbcstats".equals(args[i])) {
					jdbcstats = true;
				}
				else if("-user".equals(args[i])) {
					user = args[++i];
				}
				else if("-password".equals(args[i])) {
					password = args[++i];
				}
			}
			else {
				break;
			}
		}
		// When neither -perfmon nor -jdbcstats is given, both sets of figures are shown.
		if(perfmon==false && jdbcstats==false) {
			jdbcstats = true;
			perfmon = true;
		}
		String connectorURLString = JMXConnectorUtil.getServiceURL(namingHost, namingPort, "/CETA/MBeanServer");
		JMXServiceURL connectorURL = new JMXServiceURL(connectorURLString);
		
		HashMap<String, Object> environment = null;
		environment = new HashMap<String, Object>();
		// Credentials are sent as the two-element String array that the server's authenticator
		// casts to. Either entry is null when its flag is absent.
		String[] credentials = new String[] {user, password};
	    environment.put(JMXConnector.CREDENTIALS, credentials);
		JMXConnector connector = JMXConnectorFactory.connect(connectorURL,environment);

		MBeanServerConnection connection = connector.getMBeanServerConnection();

		// -stop takes precedence over the display flags: it invokes stopStatsServer and returns
		// without printing anything.
		if(stop==true) {
			ObjectName statsadminName = ObjectName.getInstance("CETA:type=StatsAdmin");
	    	StatsAdminMBean statsadminMBean = MBeanServerInvocationHandler.newProxyInstance(connection,
		    		statsadminName, StatsAdminMBean.class, true);
	    	statsadminMBean.stopStatsServer();
	    	return;
		}
		PerfMonStatsMBean perfmonMBean = null;
		if(perfmon==true) {
			ObjectName perfmonName = ObjectName.getInstance("CETA:type=PerfMonStats");
	    	perfmonMBean = MBeanServerInvocationHandler.newProxyInstance(connection,
		    		perfmonName, PerfMonStatsMBean.class, true);
		}
		JDBCStatsMBean jdbcstatsMBean = null;
		if(jdbcstats==true) {
			ObjectName jdbcstatsName = ObjectName.getInstance("CETA:type=JDBCStats");
	    	jdbcstatsMBean = MBeanServerInvocationHandler.newProxyInstance(connection,
		    		jdbcstatsName, JDBCStatsMBean.class, true);
		}
		if(perfmonMBean!=null) {
			showPerfmon(perfmonMBean);
		}
		if(jdbcstatsMBean!=null) {
			showJDBCStats(jdbcstatsMBean);
		}
	   	// With a positive interval this loop never ends on its own. Only an exception or the
	   	// process being terminated stops it.
	   	while(interval>0) {
	    	Thread.sleep(interval);
			if(perfmonMBean!=null) {
				showPerfmon(perfmonMBean);
			}
			if(jdbcstatsMBean!=null) {
				showJDBCStats(jdbcstatsMBean);
			}
    	}
   }
	
	private static void showPerfmon(PerfMonStatsMBean perfmonMBean) {
		System.out.println("PerfMonStats");
		TabularData modules = perfmonMBean.getStatsModules();
		Set keySet = modules.keySet();
		Iterator i = keySet.iterator();
		while(i.hasNext()) {
			// Each TabularData key is a List of index values. It is turned into an array for get,
			// and its first element names the module in the output line.
			Object[] key = ((List<?>) i.next()).toArray();
			CompositeData module = modules.get(key);
			System.out.println(key[0]+": "+module.get("SQLExecute"));
		}
	}

	private static void showJDBCStats(JDBCStatsMBean jdbcstatsMBean) {
		System.out.println("JDBCStats");
		TabularData modules = jdbcstatsMBean.getStatsModules();
		Set keySet = modules.keySet();
		Iterator i = keySet.iterator();
		while(i.hasNext()) {
			Object[] key = ((List<?>) i.next()).toArray();
			CompositeData module = modules.get(key);
			// Only the StatementTime item of each module is printed, just as showPerfmon prints
			// only SQLExecute.
			System.out.println(key[0]+": "+module.get("StatementTime"));
		}
	}
}
