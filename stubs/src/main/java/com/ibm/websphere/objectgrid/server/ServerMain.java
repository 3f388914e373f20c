// Stand-in for the data grid (com.ibm.websphere.objectgrid): the in-process grid and its server.
package com.ibm.websphere.objectgrid.server;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import com.ibm.websphere.objectgrid.management.MapMBean;
import com.ibm.websphere.objectgrid.management.PlacementServiceMBean;
import com.ibm.websphere.objectgrid.management.ServerMBean;
import com.ibm.websphere.objectgrid.management.ShardMBean;

/**
 * The grid server. Usage:
 * <pre>
 * ServerMain [-descriptor conf/objectgrid.xml] [-host localhost] [-port 2809] [-catalog host:port]
 *            [-name server] [-grids g1,g2] [-partitions grid=0,1;grid2=0] [-jmxPort 1099]
 * </pre>
 * Without -catalog it starts the catalog endpoint (an RMI registry on host:port) and hosts every partition
 * of the descriptor's grids (or of -grids), unless -partitions names some. With -catalog it joins that
 * catalog and hosts the partitions no server hosts yet (or those -partitions names). The management MBeans
 * (com.ibm.websphere.objectgrid:type=ObjectGridServer|ObjectMap|Shard|PlacementService) are served over JMX;
 * the catalog server's at service:jmx:rmi:///jndi/rmi://host:jmxPort/objectgrid/MBeanServer.
 */
public class ServerMain {

	public static final int DEFAULT_PORT = 2809;

	private final List<Object> exported = new ArrayList<Object>();
	private final List<ObjectName> mbeans = new ArrayList<ObjectName>();
	private final List<Shard> shards = new ArrayList<Shard>();
	private JMXConnectorServer jmx;
	private Catalog catalog;
	private String name;

	public static void main(String[] args) throws Exception {
		final ServerMain server = start(args);
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
	}

	/** Starts a server (arguments as for main); stop() ends it. */
	public static ServerMain start(String... args) throws Exception {
		ServerMain server = new ServerMain();
		server.start0(args);
		return server;
	}

	private void start0(String[] args) throws Exception {
		Map<String, String> opts = new HashMap<String, String>();
		for (int i = 0; i + 1 < args.length; i += 2) opts.put(args[i].replaceFirst("^-+", ""), args[i + 1]);
		String host = opts.getOrDefault("host", "localhost");
		int port = Integer.parseInt(opts.getOrDefault("port", String.valueOf(DEFAULT_PORT)));
		String join = opts.get("catalog");
		name = opts.getOrDefault("name", InetAddress.getLocalHost().getHostName() + "_" + ProcessHandle.current().pid());
		if (System.getProperty("java.rmi.server.hostname") == null) System.setProperty("java.rmi.server.hostname", host);

		List<GridDef> defs = Descriptor.read(new File(opts.getOrDefault("descriptor", "conf/objectgrid.xml")));
		if (opts.containsKey("grids")) {
			List<String> only = Arrays.asList(opts.get("grids").split(","));
			defs.removeIf(d -> !only.contains(d.name));
		}
		Map<String, int[]> chosen = new HashMap<String, int[]>();
		if (opts.containsKey("partitions")) {
			for (String g : opts.get("partitions").split(";")) {
				String[] kv = g.split("=");
				chosen.put(kv[0].trim(), Arrays.stream(kv[1].split(",")).mapToInt(s -> Integer.parseInt(s.trim())).toArray());
			}
		}

		CatalogImpl catalogImpl = null;
		int jmxPort = Integer.parseInt(opts.getOrDefault("jmxPort", "1099"));
		if (join == null) {
			Registry registry = LocateRegistry.createRegistry(port);
			exported.add(registry);
			catalogImpl = new CatalogImpl();
			registry.rebind(Catalog.NAME, export(catalogImpl));
			join = host + ":" + port;
			System.out.println("catalog listening on " + join);
			if (jmxPort != port) exported.add(LocateRegistry.createRegistry(jmxPort));
		}
		String[] hp = join.split(":");
		catalog = (Catalog) LocateRegistry.getRegistry(hp[0], Integer.parseInt(hp[1])).lookup(Catalog.NAME);

		String jmxAddress = startJmx(catalogImpl != null, host, jmxPort);
		register(new ServerBean(name), ServerMBean.class, "type=ObjectGridServer,name=" + name);
		if (catalogImpl != null) register(new PlacementBean(catalogImpl), PlacementServiceMBean.class, "type=PlacementService");

		ContainerImpl container = new ContainerImpl();
		Container stub = (Container) export(container);
		for (GridDef def : defs) {
			int[] pids = chosen.get(def.name);
			if (pids == null) {
				GridInfo known = catalog.getGrid(def.name);
				List<Integer> free = new ArrayList<Integer>();
				for (int p = 0; p < def.partitions; ++p) {
					if (known == null || known.containers[p] == null) free.add(p);
				}
				pids = free.stream().mapToInt(Integer::intValue).toArray();
			}
			for (int p : pids) {
				Shard shard = new Shard(def, p);
				shard.catalog = catalog;
				container.add(shard, def.partitions);
				shards.add(shard);
				register(new ShardBean(), ShardMBean.class, "type=Shard,objectgrid=" + def.name + ",partition=" + p);
				for (String m : def.maps.keySet()) {
					ShardMap map = (ShardMap) shard.getMap(m);
					register(new MapBean(map), MapMBean.class, "type=ObjectMap,objectgrid=" + def.name + ",name=" + m + ",partition=" + p);
				}
			}
			catalog.register(name, jmxAddress, def.name, def.partitions, new ArrayList<String>(def.maps.keySet()), pids, stub);
		}
		for (Shard s : shards) s.start();
		System.out.println("server " + name + " ready, catalog " + join + ", JMX " + jmxAddress);
	}

	/** Leaves the catalog, ends the partitions and closes the server's endpoints. */
	public void stop() {
		try {
			catalog.unregister(name);
		} catch (Exception e) {
			// the catalog may be gone already
		}
		for (Shard s : shards) s.stop();
		try {
			if (jmx != null) jmx.stop();
			for (ObjectName n : mbeans) ManagementFactory.getPlatformMBeanServer().unregisterMBean(n);
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (Object o : exported) {
			try {
				UnicastRemoteObject.unexportObject((java.rmi.Remote) o, true);
			} catch (Exception e) {
				// already unexported
			}
		}
	}

	private java.rmi.Remote export(java.rmi.Remote o) throws Exception {
		exported.add(o);
		return UnicastRemoteObject.exportObject(o, 0);
	}

	/**
	 * The JMX connector of the server's MBeans: a catalog server binds it as objectgrid/MBeanServer in an
	 * RMI registry on jmxPort (the catalog's own when the ports are equal); another server serves it at
	 * the address the catalog's placement MBean reports.
	 */
	private String startJmx(boolean catalog, String host, int jmxPort) {
		try {
			JMXServiceURL url;
			if (catalog) {
				url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + host + ":" + jmxPort + "/objectgrid/MBeanServer");
			} else {
				url = new JMXServiceURL("service:jmx:rmi://" + host);
			}
			jmx = JMXConnectorServerFactory.newJMXConnectorServer(url, null, ManagementFactory.getPlatformMBeanServer());
			jmx.start();
			return jmx.getAddress().toString();
		} catch (Exception e) {
			System.err.println("no JMX connector: " + e);
			return null;
		}
	}

	private <T> void register(T bean, Class<T> intf, String keys) throws Exception {
		ObjectName n = new ObjectName("com.ibm.websphere.objectgrid:" + keys);
		ManagementFactory.getPlatformMBeanServer().registerMBean(new StandardMBean(bean, intf), n);
		mbeans.add(n);
	}
}
