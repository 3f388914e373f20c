package com.ibm.agent.soliddb.admin.objectgrid;

import com.ibm.agent.util.ArgumentParser;
import com.ibm.websphere.objectgrid.management.PlacementServiceMBean;
import com.ibm.websphere.objectgrid.management.ServerMBean;
import com.ibm.websphere.objectgrid.security.plugins.builtins.UserPasswordCredential;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Prints the sizes of the maps of grids, per server and in total, from the management MBeans: the
 * placement service of the catalog names the servers, and each server is asked for its maps.
 * <pre>
 * OGAdmin [-jmx:&lt;catalog JMX service URL&gt;] -grid:&lt;grid&gt;[:&lt;mapset&gt;][,...] [-server:&lt;name&gt;] [-map:&lt;name&gt;]
 *         [-partition:&lt;n&gt;] [-shardtype:&lt;type&gt;[,...]] [-predetermine] [-username: -password:]
 *         [-ssl -trustpath: -trustpassword: -trusttype:] [-interval:&lt;ms&gt;]
 * </pre>
 * Without -interval the sizes are printed once.
 */
public class OGAdmin {
	public static final String DEFAULT_JMX = "service:jmx:rmi:///jndi/rmi://localhost:1099/objectgrid/MBeanServer";
	public static final String DEFAULT_MAPSET = "mapSet";

	/** the command line settings, read by PrintMapSizeTask and JMXQueryThread */
	public static class Options {
		public String gridName;
		public String mapsetName;
		public String filterServerName;
		public String filterMapName;
		public int filterPartition = -1;
		public String filterShardType;
		public boolean predetermine;
		public boolean sslEnabled;
		public String username;
		public String password;
		public String trustPath;
		public String trustPassword;
		public String trustType;

		/**
		 * @param shardType the type of a shard
		 * @return true when the shard type filter names the type (comma list, case ignored)
		 */
		public boolean useShardType(String shardType) {
			for (String t : filterShardType.split(",")) {
				if (t.trim().equalsIgnoreCase(shardType)) return true;
			}
			return false;
		}
	}

	/**
	 * @param xpath the expression selecting the nodes
	 * @param xml the document
	 * @return the nodes of xml that xpath selects
	 */
	public static NodeList getNodeList(String xpath, String xml) throws Exception {
		org.w3c.dom.Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		return (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, doc, XPathConstants.NODESET);
	}

	/**
	 * Keeps the JMX addresses of the servers that host the grid in the placement xml (and pass the
	 * server filter), so that only those are queried.
	 */
	public static List<String> predetermineEndpointList(PlacementServiceMBean placement, String xml, List<String> addresses, Options opt) throws Exception {
		NodeList containers = getNodeList("//objectGrid/container", xml);
		Set<String> hosts = new HashSet<String>();
		for (int i = 0; i < containers.getLength(); i++) {
			hosts.add(((Element) containers.item(i)).getAttribute("serverName"));
		}
		List<String> list = new ArrayList<String>();
		for (String address : addresses) {
			JMXConnector con = JMXConnectorFactory.connect(new JMXServiceURL(address), environment(opt));
			try {
				MBeanServerConnection mbs = con.getMBeanServerConnection();
				Set<ObjectName> names = mbs.queryNames(new ObjectName("com.ibm.websphere.objectgrid:*,type=ObjectGridServer"), null);
				if (names.isEmpty()) continue;
				String name = ((ServerMBean) JMXProxy.getProxy(mbs, names.iterator().next(), ServerMBean.class)).getServerName();
				if (hosts.contains(name) && (opt.filterServerName == null || opt.filterServerName.equals(name))) list.add(address);
			}
			finally {
				con.close();
			}
		}
		return list;
	}

	static HashMap<String, Object> environment(Options opt) {
		HashMap<String, Object> environment = new HashMap<String, Object>();
		if (opt.username != null || opt.password != null) {
			environment.put("jmx.remote.credentials", new UserPasswordCredential(opt.username, opt.password));
		}
		if (opt.sslEnabled) {
			if (opt.trustPath != null) System.setProperty("javax.net.ssl.trustStore", opt.trustPath);
			if (opt.trustPassword != null) System.setProperty("javax.net.ssl.trustStorePassword", opt.trustPassword);
			if (opt.trustType != null) System.setProperty("javax.net.ssl.trustStoreType", opt.trustType);
		}
		return environment;
	}

	public static void main(String[] args) {
		Properties props = ArgumentParser.parseArgs(args);
		Options opt = new Options();
		opt.filterServerName = props.getProperty("server");
		opt.filterMapName = props.getProperty("map");
		opt.filterPartition = Integer.parseInt(props.getProperty("partition", "-1"));
		opt.filterShardType = props.getProperty("shardtype");
		opt.predetermine = props.containsKey("predetermine");
		opt.sslEnabled = props.containsKey("ssl");
		opt.username = props.getProperty("username");
		opt.password = props.getProperty("password");
		opt.trustPath = props.getProperty("trustpath");
		opt.trustPassword = props.getProperty("trustpassword");
		opt.trustType = props.getProperty("trusttype");
		String grids = props.getProperty("grid");
		if (grids == null) {
			System.out.println("usage: OGAdmin [-jmx:<catalog JMX service URL>] -grid:<grid>[:<mapset>][,...] [-server:<name>] [-map:<name>] [-partition:<n>]"
				+ " [-shardtype:<type>[,...]] [-predetermine] [-username: -password:] [-ssl -trustpath: -trustpassword: -trusttype:] [-interval:<ms>]");
			return;
		}
		List<String> gridsToQuery = new ArrayList<String>();
		for (String g : grids.split(",")) {
			gridsToQuery.add(g.indexOf(':') < 0 ? g + ":" + DEFAULT_MAPSET : g);
		}
		try {
			JMXConnector con = JMXConnectorFactory.connect(new JMXServiceURL(props.getProperty("jmx", DEFAULT_JMX)), environment(opt));
			MBeanServerConnection mbs = con.getMBeanServerConnection();
			ObjectName name = mbs.queryNames(new ObjectName("com.ibm.websphere.objectgrid:*,type=PlacementService"), null).iterator().next();
			PlacementServiceMBean placement = (PlacementServiceMBean) JMXProxy.getProxy(mbs, name, PlacementServiceMBean.class);
			PrintMapSizeTask task = new PrintMapSizeTask(placement, opt, gridsToQuery);
			String interval = props.getProperty("interval");
			if (interval != null) {
				new Timer().schedule(task, 0, Long.parseLong(interval));
			}
			else {
				task.run();
				con.close();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
