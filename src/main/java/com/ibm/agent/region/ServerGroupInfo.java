/*
 * Holds a server group's name, the regex patterns that server names are fully matched against, and
 * its port list, all stored as passed in without copying.
 */
package com.ibm.agent.region;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.regex.Pattern;

public class ServerGroupInfo {
	private final String name;
	private final HashSet<Pattern> patterns;
	private final ArrayList<Integer> ports ;

	public ServerGroupInfo(String name, HashSet<Pattern> patterns, ArrayList<Integer> ports) {
		this.name = name;
		this.patterns = patterns;
		this.ports = ports;
	}

	public String getName() {
		return name;
	}

	public HashSet<Pattern> getPatterns() {
		return patterns;
	}

	public ArrayList<Integer> getPorts() {
		return ports;
	}
}
