/*
 * Reads the region names from conf/ceta-3regions.xml, starts one solidDB server per region,
 * registers each in a RegionLayout as sN with index N and its port, and creates the ticker table
 * on each. It then copies conf/ceta-jdbc-config.xml into the given directory with the catalog
 * endpoint rewritten to the layout's, so JVMs started in that directory reach these servers.
 * Callers must call stop() to shut down the servers and the layout.
 */
package com.ibm.agent.soliddb.samples.mregion;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.h2.tools.Server;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.ibm.agent.region.RegionLayout;
import com.ibm.agent.soliddb.jdbc.SolidDBServers;

/**
 * Test-only: the regions of conf/ceta-3regions.xml (REGIONA, REGIONB and REGIONC), each with one solidDB server s0,
 * s1, s2 holding table ticker, and in dir the ceta-jdbc-config.xml of conf/ on their catalog, which the samples read
 * from their working directory.
 */
public final class TickerRegions {
	public final RegionLayout layout;
	public final List<Server> servers = new ArrayList<Server>();

	public TickerRegions(File dir) throws Exception {
		// Names come in document order, so region i goes to server s+i.
		NodeList regions = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("conf/ceta-3regions.xml"))
				.getElementsByTagName("region");
		String[] names = new String[regions.getLength()];
		for (int i = 0; i < names.length; i++) {
			names[i] = ((Element) regions.item(i)).getAttribute("name");
		}
		layout = new RegionLayout(1, 0, 0, names);
		try {
			for (int i = 0; i < names.length; i++) {
				Server server = SolidDBServers.start("s" + i);
				servers.add(server);
				layout.join("s" + i, i, server.getPort());
				try (Connection con = connect(i); Statement st = con.createStatement()) {
					st.execute("CREATE TABLE ticker (stockid INT, stockname VARCHAR(32), category VARCHAR(32), price INT)");
				}
			}
		} catch (Exception e) {
			stop();
			throw e;
		}
		String text = new String(Files.readAllBytes(new File("conf/ceta-jdbc-config.xml").toPath()), StandardCharsets.UTF_8);
		// Only the literal localhost:2809 is replaced, with the layout's catalog endpoint.
		Files.write(new File(dir, "ceta-jdbc-config.xml").toPath(), text.replace("localhost:2809", layout.catalog).getBytes(StandardCharsets.UTF_8));
	}

	public Connection connect(int i) throws Exception {
		// Valid indexes run from 0 to servers.size() - 1; each call opens a new connection, which
		// the caller must close.
		return DriverManager.getConnection(SolidDBServers.url(servers.get(i)));
	}

	public void stop() {
		for (Server s : servers) {
			s.stop();
		}
		layout.stop();
	}
}
