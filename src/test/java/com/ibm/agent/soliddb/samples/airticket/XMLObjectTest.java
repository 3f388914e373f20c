/*
 * Checks that an XML document loaded into one XMLObject reaches a second XMLObject through its
 * byte form. A PMeasure script run without a database loads the file, prints its size, copies its
 * bytes into the second OBJECT and prints that object's XML. The run happens in its own JVM
 * through SampleCluster.run, and the test only inspects the captured output.
 */
package com.ibm.agent.soliddb.samples.airticket;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.agent.soliddb.samples.SampleCluster;
import com.ibm.agent.tool.solid.pmeasure.PMeasure;

/**
 * XMLObject as PMeasure's OBJECT: a document loaded, its bytes read into a second object and shown as XML.
 */
public class XMLObjectTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void loadedDocumentTravelsAsBytesIntoAnotherObject() throws Exception {
		File xml = tmp.newFile("kaiin.xml");
		Files.write(xml.toPath(), "<kaiin id=\"1\"><name>Taro</name></kaiin>".getBytes(StandardCharsets.UTF_8));
		File script = tmp.newFile("xml.pm");
		// Each %name line declares a script variable with its type and initial value. The CALL and
		// GET lines then run in list order, so the bytes are taken from %x before %y is built from
		// them.
		Files.write(script.toPath(), Arrays.asList("%x:OBJECT class=" + XMLObject.class.getName(), "%y:OBJECT class=" + XMLObject.class.getName(),
				"%n:INT 0", "%b:BYTES 1", "%s:STRING none", "CALL %x load WITH " + xml.getPath(), "GET size FROM %x TO %n",
				"PRINT size=%n", "GET bytes FROM %x TO %b", "CALL %y frombyte WITH %b", "GET xml FROM %y TO %s", "PRINT xml=%s"));
		String out = SampleCluster.run(tmp.getRoot(), PMeasure.class.getName(), "-nodb:true", "-f:" + script.getPath());
		// The expected text is the document as written, with an XML declaration in front; the
		// printed size is compared with the length of this whole string.
		String copy = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><kaiin id=\"1\"><name>Taro</name></kaiin>";
		assertTrue(out, out.contains("[0]xml=" + copy));
		assertTrue(out, out.contains("[0]size=" + copy.length()));
	}
}
