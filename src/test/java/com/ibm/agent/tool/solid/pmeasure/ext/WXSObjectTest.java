package com.ibm.agent.tool.solid.pmeasure.ext;

import static org.junit.Assert.assertEquals;

import com.ibm.websphere.objectgrid.server.ServerMain;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * The measurement tool's grid object against a grid server started from a descriptor: it connects to
 * the catalog by host:port and writes and reads a map of a grid with two partitions.
 */
public class WXSObjectTest {

	@Test
	public void insertThenGetThroughCatalog() throws Exception {
		File descriptor = File.createTempFile("grid", ".xml");
		descriptor.deleteOnExit();
		Files.writeString(descriptor.toPath(), "<objectGrids><objectGrid name=\"PM\" partitions=\"2\"><backingMap name=\"m\"/></objectGrid></objectGrids>");
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		ServerMain server = ServerMain.start("-descriptor", descriptor.getPath(), "-port", "" + port, "-jmxPort", "" + port, "-name", "pmtest");
		try {
			WXSObject o = new WXSObject();
			o.setParam(WXSObject.CATALOG, "localhost:" + port);
			o.setParam(WXSObject.MAPSET, "PM");
			o.call(WXSObject.BEGIN, null);
			o.call(WXSObject.INSERT, Arrays.<Object>asList("m", "k1", "v1"));
			o.call(WXSObject.INSERT, Arrays.<Object>asList("m", "k2", "v2"));
			o.call(WXSObject.END, null);
			o.call(WXSObject.GET, Arrays.<Object>asList("m", "k1"));
			assertEquals("v1", o.getValue("k1"));
			o.call(WXSObject.GET, Arrays.<Object>asList("m", "k2"));
			assertEquals("v2", o.getValue("k2"));
		}
		finally {
			server.stop();
		}
	}
}
