package com.ibm.agent.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import javax.security.auth.Subject;
import javax.security.auth.login.Configuration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.websphere.objectgrid.security.plugins.InvalidCredentialException;
import com.ibm.websphere.objectgrid.security.plugins.builtins.UserPasswordCredential;

/**
 * The authenticator as the grid calls it, over the README's JAAS entry KeyStoreLogin (the JDK's KeyStoreLoginModule)
 * and a key store made with keytool.
 */
public class KeyStoreLoginTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void rightPasswordIsAuthenticatedAndAWrongOneRefused() throws Exception {
		File store = new File(tmp.getRoot(), "alice.p12");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "alice", "-dname",
				"CN=alice", "-keyalg", "RSA", "-keystore", store.getPath(), "-storepass", "secret1").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		File jaas = tmp.newFile("jaas.conf");
		Files.writeString(jaas.toPath(), "KeyStoreLogin {\n\tcom.sun.security.auth.module.KeyStoreLoginModule sufficient keyStoreURL=\""
				+ store.toURI() + "\";\n};\n");
		System.setProperty("java.security.auth.login.config", jaas.getPath());
		Configuration.getConfiguration().refresh();

		LoggingKeyStoreLoginAuthenticator authenticator = new LoggingKeyStoreLoginAuthenticator();
		authenticator.setLog(true);
		Subject subject = authenticator.authenticate(new UserPasswordCredential("alice", "secret1"));
		assertEquals("CN=alice", subject.getPrincipals().iterator().next().getName());
		try {
			authenticator.authenticate(new UserPasswordCredential("alice", "wrong"));
			fail("a wrong password was authenticated");
		} catch (InvalidCredentialException e) {
			// refused by the login module
		}
	}
}
