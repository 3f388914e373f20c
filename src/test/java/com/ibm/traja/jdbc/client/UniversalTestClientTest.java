/*
 * Runs UniversalTestClient.main0 against an in-memory H2 database in three ways: through the proxy
 * driver, through a proxy data source, and through a pooled data source bound in JNDI by
 * MemoryNaming. Each run must write nothing to the error stream and must print the one employee
 * row as a TUPLE line.
 */
package com.ibm.traja.jdbc.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ibm.traja.jdbc.MemoryNaming;

public class UniversalTestClientTest {
	/**
	 * With DB_CLOSE_DELAY=-1, the in-memory database lives until the JVM exits and is shared by
	 * every connection to this URL.
	 */
	private static final String DB = "jdbc:h2:mem:utc;DB_CLOSE_DELAY=-1";
	private Connection target;

	@Before
	public void setUp() throws Exception {
		target = DriverManager.getConnection(DB, "sa", "");
		target.createStatement().execute("create table employee (id int, name varchar(10)); insert into employee values (1, 'ann')");
	}

	@After
	public void tearDown() throws Exception {
		// The database outlives each test, so the table is dropped to let the next setUp create it
		// again.
		target.createStatement().execute("drop table employee");
		target.close();
	}

	private void run(String... more) {
		// The extra options are appended after these base options.
		String[] base = { "-user", "sa", "-password", "", "-database", DB, "-showdata", "true" };
		String[] args = new String[base.length + more.length];
		System.arraycopy(base, 0, args, 0, base.length);
		System.arraycopy(more, 0, args, base.length, more.length);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		UniversalTestClient.main0(new PrintStream(out, true), new PrintStream(err, true), args);
		assertEquals("", err.toString());
		assertTrue(out.toString(), out.toString().contains("TUPLE: | 1 | ann | "));
	}

	@Test
	public void selectsThroughTheProxyDriver() {
		run();
	}

	@Test
	public void selectsThroughAProxyDataSource() {
		run("-use_datasource", "true", "-ds:connection_pool", "false", "-ds:implclass", "org.h2.jdbcx.JdbcDataSource");
	}

	@Test
	public void selectsThroughAPooledDataSourceBoundInJndi() throws Exception {
		// Replaces the JVM-wide initial context factory only on the first call. Later calls do
		// nothing.
		MemoryNaming.install();
		// Unlike the test above, -ds:connection_pool is not given here. With -jndi:bind the data
		// source is bound in MemoryNaming's name space before the client looks it up.
		run("-use_datasource", "true", "-ds:implclass", "org.h2.jdbcx.JdbcDataSource", "-use_jndi", "true", "-jndi:bind", "true", "-jndi:was", "false");
	}
}
