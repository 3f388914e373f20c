// Stand-in for the data grid's API (com.ibm.websphere.objectgrid); only the members this project calls.
package com.ibm.websphere.objectgrid.security.plugins.builtins;

import com.ibm.websphere.objectgrid.security.plugins.Credential;

public class UserPasswordCredentialGenerator {

	private final String user;
	private final String password;

	public UserPasswordCredentialGenerator(String user, String password) {
		this.user = user;
		this.password = password;
	}

	public Credential getCredential() {
		return new UserPasswordCredential(user, password);
	}
}
