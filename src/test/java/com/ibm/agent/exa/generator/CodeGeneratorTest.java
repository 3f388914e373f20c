/*
 * Runs the code generator on conf/agentdef.xml in a separate JVM and compiles the Customer and
 * Order sources it writes. It then loads those classes through a URL class loader set as the
 * thread's context class loader, so that EntityFactory creates the generated Customer class.
 * Metadata read from the same agent definition initializes the entity, and reflection drives its
 * generated getters and setters across a commit. The original context class loader is restored in
 * finally, so later tests in the JVM see the loader they had.
 */
package com.ibm.agent.exa.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.agent.exa.TxID;
import com.ibm.agent.exa.config.XMLAgentConfig;
import com.ibm.agent.exa.entity.EntityMetaDataCatalog;
import com.ibm.agent.exa.impl.EntityFactory;
import com.ibm.agent.exa.impl.ExtendedEntity;
import com.ibm.agent.exa.impl.HPAEntity;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CodeGeneratorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * CodeGenerator -file conf/agentdef.xml, run in its own JVM in a temp dir, writes one class per
	 * entity; they compile against the build, the factory makes them, and they read and write
	 * their columns (Customer is an ExtendedEntity whose Name is kept compressed).
	 */
	@Test
	public void generatedClassesCompileAndReadWriteColumns() throws Exception {
		// The generator writes its sources into the working directory of its process, so the temp
		// root serves both as that directory and as the place the files are checked.
		File dir = tmp.getRoot();
		String agentdef = new File("conf/agentdef.xml").getAbsolutePath();
		// The child uses the test's own java binary and classpath so the generator and its
		// dependencies resolve. Its stderr is merged into stdout so a failure shows everything in
		// one assertion message.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), CodeGenerator.class.getName(), "-file", agentdef)
				.directory(dir).redirectErrorStream(true).start();
		// All output is read before waitFor so the child cannot block on a full pipe; that text
		// becomes the message of both assertions below.
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(out, 0, p.waitFor());
		assertTrue(out, new File(dir, "Customer.java").isFile() && new File(dir, "Order.java").isFile());

		File classes = tmp.newFolder("classes");
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		// Null streams make javac use System.in, out and err, and 0 means both files compiled.
		// getSystemJavaCompiler returns null on a runtime without a JDK.
		assertEquals(0, javac.run(null, null, null, "-d", classes.getPath(), "-cp", System.getProperty("java.class.path"),
				new File(dir, "Customer.java").getPath(), new File(dir, "Order.java").getPath()));

		// defineEntityOnly and defineMetaData fill EntityMetaDataCatalog, whose Customer entry
		// initialize needs below.
		XMLAgentConfig config = XMLAgentConfig.getInstance(agentdef);
		config.defineEntityOnly();
		config.defineMetaData();
		Thread th = Thread.currentThread();
		ClassLoader old = th.getContextClassLoader();
		// The test's loader is the parent, so the generated classes link to the same HPAEntity and
		// TxID classes the test casts to and passes in.
		try (URLClassLoader loader = new URLClassLoader(new URL[]{classes.toURI().toURL()}, getClass().getClassLoader())) {
			th.setContextClassLoader(loader);
			HPAEntity customer = (HPAEntity) EntityFactory.getFactory().createEntity("Customer");
			assertEquals("sample.exa.Customer", customer.getClass().getName());
			assertTrue(customer instanceof ExtendedEntity);
			// Values follow the catalog's column order: slot 0 is Id (getId returns it), slot 2 is
			// Name (internalGet(2) checks it) and slot 4 is Points.
			customer.initialize(EntityMetaDataCatalog.getInstance().get("Customer"), new Object[]{"c1", null, "Ann", "4111", 7});
			TxID tx = new TxID() {};
			Class<?> c = customer.getClass();
			Method getName = c.getMethod("getName", TxID.class);
			assertEquals("Ann", getName.invoke(customer, tx));
			c.getMethod("setName", TxID.class, String.class).invoke(customer, tx, "Bea");
			c.getMethod("setPoints", TxID.class, int.class).invoke(customer, tx, 8);
			// Access type 1 is expected after the setters and before the commit.
			assertEquals(1, customer.getAccessedType());
			customer.commit(tx);
			assertEquals("Bea", getName.invoke(customer, tx));
			// Slot 2 holds bytes after the commit while getName returns the string, so the
			// generated getter decodes the compressed column.
			assertTrue(customer.internalGet(2) instanceof byte[]);
			assertEquals(8, c.getMethod("getPoints", TxID.class).invoke(customer, tx));
			assertEquals("c1", c.getMethod("getId", TxID.class).invoke(customer, tx));
			assertEquals("1.0", c.getMethod("getVersion").invoke(customer));
		} finally {
			th.setContextClassLoader(old);
		}
	}
}
