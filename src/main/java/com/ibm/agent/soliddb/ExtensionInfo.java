package com.ibm.agent.soliddb;

import java.util.Properties;

/**
 * An extension of the cluster config: its name, class and properties.
 */
public class ExtensionInfo {
	private final String name;
	private final String className;
	private final Properties params;

	public ExtensionInfo(String name, String className, Properties params) {
		this.name = name;
		this.className = className;
		this.params = params;
	}

	public String getName() {
		return this.name;
	}

	public String getClassName() {
		return this.className;
	}

	public Properties getParams() {
		return (Properties) this.params.clone();
	}
}
