package com.ibm.agent.exa;

import java.util.ArrayList;

/**
 * The checked exception of the exa runtime, its client and its tools. A client adds the names of
 * the regions where a call failed.
 */
public class AgentException extends Exception {
	private static final long serialVersionUID = 1L;

	ArrayList<String> regionNames = null;

	public AgentException(String msg) {
		super(msg);
	}

	public AgentException(Throwable cause) {
		super(cause);
	}

	public AgentException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public void addRegionName(String regionName) {
		if (regionNames == null) {
			regionNames = new ArrayList<String>();
		}
		regionNames.add(regionName);
	}

	public ArrayList<String> getRegionNames() {
		return regionNames;
	}
}
