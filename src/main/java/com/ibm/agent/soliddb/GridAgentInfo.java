package com.ibm.agent.soliddb;

import java.util.Properties;

/**
 * A grid agent of the cluster config: its class and properties.
 */
public class GridAgentInfo {
	private final String className;
	private final Properties params;

	public GridAgentInfo(String className, Properties params) {
		this.className = className;
		this.params = params;
	}

	public String getClassName() {
		return this.className;
	}

	public Properties getParams() {
		return (Properties) this.params.clone();
	}
}
