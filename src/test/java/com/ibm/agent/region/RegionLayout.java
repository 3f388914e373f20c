package com.ibm.agent.region;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;

import com.ibm.websphere.objectgrid.ObjectGridManager;
import com.ibm.websphere.objectgrid.ObjectGridManagerFactory;
import com.ibm.websphere.objectgrid.ObjectMap;
import com.ibm.websphere.objectgrid.Session;
import com.ibm.websphere.objectgrid.server.ServerMain;

/**
 * Test-only: a grid server hosting the grids of conf/objectgrid-3regions.xml ("ServerInfo" and the event bus "Ionian"),
 * in which solidDB servers join regions the way each server's boot joins after the licence check
 * (RegionManagerEntity.join of that server, then status OPEN).
 */
public final class RegionLayout {
	public final ServerMain grid;
	public final String catalog;

	public RegionLayout(int primaries, int secondaries, int replicas, String... regions) throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// the grids without their plug-ins, which would boot agent servers: "Ionian" stays the event bus
		File descriptor = File.createTempFile("grid", ".xml");
		descriptor.deleteOnExit();
		Files.writeString(descriptor.toPath(), Files.readString(Path.of("conf/objectgrid-3regions.xml"))
				.replaceAll("(?s)<bean [^>]*/>|<bean .*?</bean>|<loader [^>]*/>", ""));
		grid = ServerMain.start("-descriptor", descriptor.getPath(), "-port", "" + port, "-jmxPort", "" + port, "-name", "catalog" + port);
		catalog = "localhost:" + port;
		ServerTypeInfo solidDB = new ServerTypeInfo(RegionManager.SOLIDDB_SERVERTYPENAME, RegionManager.SOLIDDB_SERVERTYPE, null, null);
		solidDB.setNumberOfPrimary(primaries);
		solidDB.setNumberOfSecondary(secondaries);
		solidDB.setNumberOfReplicas(replicas);
		LinkedHashMap<String, Boolean> regionMap = new LinkedHashMap<String, Boolean>();
		for (String region : regions) {
			regionMap.put(region, true);
		}
		try {
			new RegionManager(catalog).initialize(true, regionMap, solidDB, new HashMap<String, ServerTypeInfo>());
		} catch (Exception e) {
			grid.stop();
			throw e;
		}
	}

	/**
	 * The server joins as partition pid of its grid and listens for solidDB on port; it is then OPEN.
	 */
	public void join(String serverName, int pid, int port) throws Exception {
		ObjectGridManager ogm = ObjectGridManagerFactory.getObjectGridManager();
		Session session = ogm.getObjectGrid(ogm.connect(catalog, null, null), "ServerInfo").getSession();
		session.begin();
		ObjectMap map = session.getMap("serverinfo");
		RegionManagerEntity cm = (RegionManagerEntity) map.getForUpdate("regionmanager");
		cm.join(new RegionManager(catalog), serverName, pid, Integer.valueOf(pid), port);
		cm.updateStatus(serverName, RegionManager.STATUS_OPEN);
		map.update("regionmanager", cm);
		session.commit();
	}

	public void stop() {
		grid.stop();
	}
}
