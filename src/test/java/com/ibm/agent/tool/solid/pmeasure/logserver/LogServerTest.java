package com.ibm.agent.tool.solid.pmeasure.logserver;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Test;

import com.ibm.agent.tool.solid.Child;

public class LogServerTest {
	@Test
	public void writesWhatAClientSendsToItsFile() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		File file = File.createTempFile("logserver", ".log");
		file.deleteOnExit();
		Process p = Child.java(file.getParentFile(), LogServer.class.getName(), "-port:" + port, "-file:" + file.getPath()).start();
		try {
			LogClient client = null;
			for (int i = 0; client == null; i++) {
				try {
					client = new LogClient("localhost", port);
				} catch (Exception e) {
					if (i > 100) throw e;
					Thread.sleep(100);
				}
			}
			client.write("7", "hello");
			client.close();
			String text = "";
			for (int i = 0; i < 100 && !text.contains("hello"); i++) {
				Thread.sleep(50);
				text = new String(Files.readAllBytes(file.toPath()));
			}
			assertTrue(text, text.matches("\\[.+:\\d+:7\\] hello\\s*"));
		} finally {
			p.destroy();
			p.waitFor();
		}
	}
}
