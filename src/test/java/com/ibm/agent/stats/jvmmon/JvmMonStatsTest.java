/*
 * Starts the cluster of conf/ with the jvmmon extension added to its config, launches a
 * StatsServer on the cluster's catalog, and reads JvmMonStats through a JMX proxy until both
 * solid1 and app1 report memory, memory pool and thread rows. Cleanup runs in nested order: the
 * connector first, then the stats server process, and the cluster last.
 */
package com.ibm.agent.stats.jvmmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import javax.management.JMX;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.TabularData;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.agent.soliddb.samples.SampleCluster;
import com.ibm.agent.stats.jvmmon.extension.JvmMonStatsExtension;
import com.ibm.agent.stats.server.JMXConnectorUtil;

public class JvmMonStatsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void serversPublishTheirJvmStatisticsThroughTheStatsServer() throws Exception {
		String ref = "<extensionref name=\"test\"/>";
		// The replacements come in pairs: the test extensionref gets a jvmmon extensionref after
		// it, and the closing extensions tag gets the jvmmon definition with a 300 ms interval in
		// front of it. The empty tables string adds nothing to createtables.sql.
		SampleCluster cluster = new SampleCluster(tmp.getRoot(), "", ref, ref + "<extensionref name=\"jvmmon\"/>", "</extensions>",
				"<extension name=\"jvmmon\" class=\"" + JvmMonStatsExtension.class.getName() + "\">"
						+ "<property name=\"interval\" value=\"300\"/></extension></extensions>");
		Process server = null;
		try {
			int port = SampleCluster.freePort();
			server = cluster.statsServer(port);
			JMXConnector connector = null;
			// Retries every 200 ms while the stats server starts up; the failure at i = 101 is
			// rethrown, so there are at most 102 attempts, about 20 seconds.
			for (int i = 0; connector == null; i++) {
				try {
					connector = JMXConnectorFactory.connect(new JMXServiceURL(JMXConnectorUtil.getServiceURL("localhost", port,
							"/CETA/MBeanServer")), new HashMap<String, Object>());
				} catch (Exception e) {
					if (i > 100) throw e;
					Thread.sleep(200);
				}
			}
			try {
				JvmMonStatsMBean jvmmon = JMX.newMBeanProxy(connector.getMBeanServerConnection(),
						ObjectName.getInstance("CETA:type=JvmMonStats"), JvmMonStatsMBean.class);
				Map<String, CompositeData> memory = rows(jvmmon.getMemoryModules());
				// Polls up to 100 times, 200 ms apart, until all three tables hold at least two
				// server rows. The assertions below run even after a timeout, so a slow start
				// shows up as their failure.
				for (int i = 0; i < 100 && (memory.size() < 2 || rows(jvmmon.getMemoryPoolModules()).size() < 2
						|| rows(jvmmon.getThreadModules()).size() < 2); i++) {
					Thread.sleep(200);
					memory = rows(jvmmon.getMemoryModules());
				}
				// The TreeSet sorts the names, so the comparison does not depend on the order of
				// the rows.
				assertEquals("[app1, solid1]", new TreeSet<String>(memory.keySet()).toString());
				assertEquals(memory.keySet(), rows(jvmmon.getThreadModules()).keySet());
				// MemoryPools is itself tabular data nested inside app1's row.
				assertTrue(((TabularData) rows(jvmmon.getMemoryPoolModules()).get("app1").get("MemoryPools")).size() > 0);
			} finally {
				// connector is set at this point, because the connect loop only exits once it is
				// non-null.
				connector.close();
			}
		} finally {
			if (server != null) {
				// Waiting for the process to exit ensures the stats server is gone before the
				// cluster is stopped.
				server.destroy();
				server.waitFor();
			}
			cluster.stop();
		}
	}

	/** the table's rows by server name */
	private static Map<String, CompositeData> rows(TabularData table) {
		Map<String, CompositeData> rows = new HashMap<String, CompositeData>();
		for (Object row : table.values()) {
			CompositeData data = (CompositeData) row;
			rows.put((String) data.get("ServerName"), data);
		}
		return rows;
	}
}
