package com.ibm.agent.soliddb.admin.manager;

import java.util.HashMap;

/**
 * The first request of an admin client: carries the user and password to DManager and brings back
 * the command aliases and their help messages.
 */
public class CommandAliasRequest extends Request {
	private static final long serialVersionUID = -3095120254781139047L;

	String user;
	String password;
	HashMap<String, String> alias = null;
	HashMap<String, String> help = null;

	public CommandAliasRequest(String user, String password) {
		super(null);
		this.user = user;
		this.password = password;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public void setAlias(HashMap<String, String> alias) {
		this.alias = alias;
	}

	public HashMap<String, String> getAlias() {
		return alias;
	}

	public void setHelp(HashMap<String, String> help) {
		this.help = help;
	}

	public HashMap<String, String> getHelp() {
		return help;
	}
}
