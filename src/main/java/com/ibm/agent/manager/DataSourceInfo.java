package com.ibm.agent.manager;

/**
 * One configured JDBC data source: its name, driver class, URL, user and password.
 */
public class DataSourceInfo {
	private final String name;
	private final String driver;
	private final String url;
	private final String user;
	private final String password;

	public DataSourceInfo(String name, String driver, String url, String user, String password) {
		this.name = name;
		this.driver = driver;
		this.url = url;
		this.user = user;
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public String getDriver() {
		return driver;
	}

	public String getUrl() {
		return url;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * The password is masked, since this text is logged.
	 */
	@Override
	public String toString() {
		return "DataSourceInfo[" + name + "," + driver + "," + url + "," + user + "," + (password == null ? null : "********") + "]";
	}
}
