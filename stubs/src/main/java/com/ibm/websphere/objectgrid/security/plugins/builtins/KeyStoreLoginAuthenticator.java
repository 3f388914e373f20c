// Stand-in for the data grid's API (com.ibm.websphere.objectgrid); only the members this project calls.
package com.ibm.websphere.objectgrid.security.plugins.builtins;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import com.ibm.websphere.objectgrid.security.plugins.Credential;
import com.ibm.websphere.objectgrid.security.plugins.ExpiredCredentialException;
import com.ibm.websphere.objectgrid.security.plugins.InvalidCredentialException;

/**
 * Authenticates a UserPasswordCredential through the JAAS login configuration "KeyStoreLogin"
 * (-Djava.security.auth.login.config=...), e.g. the JDK's KeyStoreLoginModule against a key store whose
 * key aliases are the user names.
 */
public class KeyStoreLoginAuthenticator {

	public Subject authenticate(Credential credential) throws InvalidCredentialException, ExpiredCredentialException {
		if (!(credential instanceof UserPasswordCredential)) {
			throw new InvalidCredentialException("not a UserPasswordCredential: " + credential);
		}
		final UserPasswordCredential upc = (UserPasswordCredential) credential;
		try {
			LoginContext lc = new LoginContext("KeyStoreLogin", (Callback[] callbacks) -> {
				for (Callback cb : callbacks) {
					if (cb instanceof NameCallback) {
						((NameCallback) cb).setName(upc.getUserName());
					} else if (cb instanceof PasswordCallback) {
						String pw = upc.getPassword();
						((PasswordCallback) cb).setPassword(pw == null ? null : pw.toCharArray());
					}
				}
			});
			lc.login();
			return lc.getSubject();
		} catch (LoginException e) {
			throw new InvalidCredentialException(e);
		}
	}
}
