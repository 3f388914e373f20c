/*
 * Feeds a DDL file to TriggerGenerator.main and reads back the files it writes next to the -o
 * prefix: a .sql script of log tables and EXEC SQL lines, a .xml record definition, and the
 * .check.sql and .deepcheck.sql query lists. The XML is read twice, once with DOM for its
 * attributes and once with the loader's XMLRecordDef.parseFile, to show the loader accepts it.
 */
package com.ibm.agent.tool.solid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.ibm.agent.soliddb.XMLRecordDef;
import com.ibm.agent.soliddb.loader.LoadInfo;

public class TriggerGeneratorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesTriggersRecordXmlAndChecksForADdlFile() throws Exception {
		File ddl = tmp.newFile("shop.ddl");
		// The DDL mixes a multi-line CREATE with a PRIMARY KEY clause, a one-line CREATE with no
		// key, and an ALTER TABLE ADD COLUMN. The expected insert shows the ALTER folded into ITEM
		// as its fourth column, STOCK.
		Files.write(ddl.toPath(), Arrays.asList("-- shop", "CREATE TABLE ITEM (", "  ID INTEGER NOT NULL,",
				"  NAME VARCHAR(32),", "  PRICE DOUBLE PRECISION,", "  PRIMARY KEY (ID)", ");",
				"CREATE TABLE NOTE (TEXT VARCHAR(100), CREATED TIMESTAMP);", "ALTER TABLE ITEM ADD COLUMN STOCK INTEGER;"));
		String out = new File(tmp.getRoot(), "shop").getPath();
		// The -i value becomes each update element's interval attribute and each LoadInfo's update
		// interval.
		TriggerGenerator.main(new String[] { "-f:" + ddl.getPath(), "-o:" + out, "-i:5000" });

		String sql = new String(Files.readAllBytes(new File(out + ".sql").toPath()));
		// The generator ends lines with the platform separator, so the expected text swaps \n for
		// it.
		assertTrue(sql, sql.contains("CREATE TABLE ITEM_log(\n ID INTEGER NOT NULL,".replace("\n", System.lineSeparator())));
		assertTrue(sql, sql.contains("EXEC SQL PREPARE LOGGING CALL PROC_ITEM_log(?,2);"));
		assertTrue(sql, sql.contains("EXEC SQL EXECDIRECT CALL PROC_TABLELOG ('NOTE',1);"));

		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(out + ".xml")).getDocumentElement();
		NodeList types = ((Element) root.getElementsByTagName("record").item(0)).getElementsByTagName("type");
		assertEquals(2, types.getLength());
		for (int i = 0; i < types.getLength(); i++) {
			Element type = (Element) types.item(i);
			Element update = (Element) type.getElementsByTagName("update").item(0);
			assertEquals("5000", update.getAttribute("interval"));
			Element inject = (Element) type.getElementsByTagName("inject").item(0);
			if (type.getAttribute("name").equals("ITEM")) {
				// ITEM's key is ID, its first column. NOTE has no key, and DOM's getAttribute
				// gives "" for an attribute that is absent.
				assertEquals("1", update.getAttribute("primarykey"));
				// Placeholders are numbered from 1 in column order: INTEGER maps to INT, VARCHAR
				// to STRING and DOUBLE PRECISION to DOUBLE.
				assertEquals("insert into ITEM (ID,NAME,PRICE,STOCK) values (%1:INT,%2:STRING,%3:DOUBLE,%4:INT)", inject.getAttribute("sql"));
			} else {
				assertEquals("", update.getAttribute("primarykey"));
				assertEquals("insert into NOTE (TEXT,CREATED) values (%1:STRING,%2:TIMESTAMP)", inject.getAttribute("sql"));
			}
		}
		// the loader reads the record XML with its placeholders
		ArrayList<LoadInfo> infos = new ArrayList<LoadInfo>();
		XMLRecordDef.parseFile(out + ".xml", infos);
		assertEquals(2, infos.size());
		for (LoadInfo info : infos) {
			assertEquals(5000, info.getUpdateInterval());
		}
		// The order of tables in these files is not asserted, so the lines are sorted first. The
		// deep check orders ITEM by its key, while keyless NOTE gets a plain select.
		assertEquals(Arrays.asList("select count(*) from ITEM", "select count(*) from NOTE"),
				sortedLines(out + ".check.sql"));
		assertEquals(Arrays.asList("select * from ITEM order by ID", "select * from NOTE"), sortedLines(out + ".deepcheck.sql"));
	}

	/**
	 * Sorts, in natural String order, the list that readAllLines returns, then returns that same
	 * list.
	 */
	static java.util.List<String> sortedLines(String f) throws Exception {
		java.util.List<String> l = Files.readAllLines(new File(f).toPath());
		java.util.Collections.sort(l);
		return l;
	}
}
