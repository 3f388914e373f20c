package com.ibm.agent.soliddb.samples.mregion;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.h2.tools.Server;

import com.ibm.agent.region.RegionLayout;
import com.ibm.agent.soliddb.jdbc.SolidDBServers;

/**
 * Test-only: regions REGIONA, REGIONB and REGIONC, each with one solidDB server s0, s1, s2 holding table ticker, and
 * in dir the ceta-jdbc-config.xml of conf/ on their catalog (plus data source DBConnectionB in REGIONB), which the
 * samples read from their working directory.
 */
public final class TickerRegions {
	public final RegionLayout layout;
	public final List<Server> servers = new ArrayList<Server>();

	public TickerRegions(File dir) throws Exception {
		layout = new RegionLayout(1, 0, 0, "REGIONA", "REGIONB", "REGIONC");
		try {
			for (int i = 0; i < 3; i++) {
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
		Files.write(new File(dir, "ceta-jdbc-config.xml").toPath(), text.replace("localhost:2809", layout.catalog).replace(
				"</jdbc-config>", "<datasource name=\"DBConnectionB\" driver=\"com.ibm.agent.soliddb.jdbc.driver.CETADriver\" url=\"jdbc:ceta://"
						+ layout.catalog + "/primary\"><property name=\"user\" value=\"dba\"/><property name=\"password\" value=\"dba\"/>"
						+ "<property name=\"region\" value=\"REGIONB\"/></datasource></jdbc-config>").getBytes(StandardCharsets.UTF_8));
	}

	public Connection connect(int i) throws Exception {
		return DriverManager.getConnection(SolidDBServers.url(servers.get(i)));
	}

	public void stop() {
		for (Server s : servers) {
			s.stop();
		}
		layout.stop();
	}
}
