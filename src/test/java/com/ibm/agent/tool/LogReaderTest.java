/*
 * Feeds LogReader a temporary log with CETA lines for ids 3, 4 and 5 and one line of another
 * format that also contains [3]. It checks that only the CETA[3] and CETA[5] lines are printed, in
 * file order, each ending with the platform line separator.
 */
package com.ibm.agent.tool;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class LogReaderTest {
	@Test
	public void printsOnlyTheLinesOfTheGivenIds() throws Exception {
		File log = File.createTempFile("ceta", ".log");
		log.deleteOnExit();
		Files.write(log.toPath(), Arrays.asList("CETA[3] TRACESQL: select a", "CETA[4] TRACESQL: select b",
				"CET00015I [3] INFO: Foo#bar: x", "CETA[5] TRACESQL: select c"));
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Standard output is captured through an autoflushing buffer and restored in finally, even
		// if main throws.
		System.setOut(new PrintStream(buf, true));
		try {
			LogReader.main(new String[] { log.getPath(), "3", "5" });
		} finally {
			System.setOut(out);
		}
		assertEquals("CETA[3] TRACESQL: select a" + System.lineSeparator() + "CETA[5] TRACESQL: select c" + System.lineSeparator(), buf.toString());
	}
}
