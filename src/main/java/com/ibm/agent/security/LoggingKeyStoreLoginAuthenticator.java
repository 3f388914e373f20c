/*
 * Wraps the key-store login authenticator so that, when logging is on, it prints whether a
 * user-and-password credential was authenticated. The superclass always does the authentication
 * itself, and other credential types and null pass straight through to it.
 */
package com.ibm.agent.security;

import com.ibm.websphere.objectgrid.security.plugins.Credential;
import com.ibm.websphere.objectgrid.security.plugins.ExpiredCredentialException;
import com.ibm.websphere.objectgrid.security.plugins.InvalidCredentialException;
import com.ibm.websphere.objectgrid.security.plugins.builtins.KeyStoreLoginAuthenticator;
import com.ibm.websphere.objectgrid.security.plugins.builtins.UserPasswordCredential;

import javax.security.auth.Subject;

public class LoggingKeyStoreLoginAuthenticator extends KeyStoreLoginAuthenticator {
	private boolean log;

	@Override
	public Subject authenticate(Credential credential)
			throws InvalidCredentialException, ExpiredCredentialException {

		Subject subject = null;

		// A null credential goes straight to the superclass, so the superclass decides that
		// result.
		if (credential == null) {
			return super.authenticate(credential);
		}

		if (credential instanceof UserPasswordCredential) {
			UserPasswordCredential userPasswordCredential = (UserPasswordCredential) credential;
			String user = userPasswordCredential.getUserName();
			// The user name is read before authenticating so it can appear in either message.
			subject = super.authenticate(credential);
			if (log) {
				String msg;
				// A null subject returned without an exception is reported as a failure. An
				// exception from the superclass skips the message and propagates.
				if (subject != null) {
					msg = "User " + user + " was successfully authenticated.";
				}
				else {
					msg = "User " + user + " was FAILED to be authenticated.";
				}
				System.out.println(msg);
			}
		}
		else {
			subject = super.authenticate(credential);
		}

		return subject;
	}

	public void setLog(boolean log) {
		this.log = log;
	}
}
