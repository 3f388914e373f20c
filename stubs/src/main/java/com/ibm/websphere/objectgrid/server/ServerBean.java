// Stand-in for the data grid (com.ibm.websphere.objectgrid): the in-process grid and its server.
package com.ibm.websphere.objectgrid.server;

import com.ibm.websphere.objectgrid.management.ServerMBean;

public class ServerBean implements ServerMBean {

	private final String name;

	ServerBean(String name) {
		this.name = name;
	}

	public String getServerName() {
		return name;
	}
}
