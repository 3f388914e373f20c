/*
 * Supplies a subject by authenticating one configured user and password through a
 * LoggingKeyStoreLoginAuthenticator. Both setUser and setPassword must be called, in either order,
 * before getSubject, because the credential generator is built only once both values are non-null.
 */
package com.ibm.agent.security;

import com.ibm.websphere.objectgrid.security.ObjectGridSecurityException;
import com.ibm.websphere.objectgrid.security.plugins.SubjectSource;
import com.ibm.websphere.objectgrid.security.plugins.builtins.UserPasswordCredentialGenerator;

import javax.security.auth.Subject;

public class LoggingKeyStoreSubjectSource implements SubjectSource {
	private LoggingKeyStoreLoginAuthenticator authenticator;
	private String user;
	private String password;
	private boolean log;
	private UserPasswordCredentialGenerator credentialGenerator;

	@Override
	public Subject getSubject() throws ObjectGridSecurityException {
		// Created lazily with logging off if setLog has not already built one.
		if (authenticator == null) {
			authenticator = new LoggingKeyStoreLoginAuthenticator();
			authenticator.setLog(log);
		}
		return authenticator.authenticate(credentialGenerator.getCredential());
	}

	public void setUser(String user) {
		this.user = user;
		if (password != null) {
			credentialGenerator = new UserPasswordCredentialGenerator(user,
					password);
		}
	}

	public void setPassword(String password) {
		this.password = password;
		if (user != null) {
			credentialGenerator = new UserPasswordCredentialGenerator(user,
					password);
		}
	}

	public void setLog(boolean log) {
		this.log = log;
		// Replaces any existing authenticator so the new flag applies from the next getSubject.
		authenticator = new LoggingKeyStoreLoginAuthenticator();
		authenticator.setLog(log);
	}
}
