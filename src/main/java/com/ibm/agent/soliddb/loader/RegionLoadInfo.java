/*
 * Holds a record type, a region name and an ordered list of text parameters that $n placeholders
 * in the SQL read by position.
 */
package com.ibm.agent.soliddb.loader;

import java.util.ArrayList;
import java.util.List;

public class RegionLoadInfo {
	private final String recordType;

	private final String regionName;

	private ArrayList<String> parameters;

	public RegionLoadInfo(String recordType, String regionName) {
		this.recordType = recordType;
		this.regionName = regionName;
	}

	public String getRecordType() {
		return recordType;
	}

	public String getRegionName() {
		return regionName;
	}

	/**
	 * The list is created on the first add, so getParameters returns null until then; getParameter
	 * counts from 0.
	 */
	public void addParameter(String param) {
		if (parameters==null) parameters=new ArrayList<String>(10);
		parameters.add(param);
	}

	public List<String> getParameters() {
		return parameters;
	}

	public String getParameter(int index) {
		return parameters.get(index);
	}

	public String toString() {
		return "RegionLoadInfo:" + recordType + " " + regionName + " [" + parameters + "]";
	}
}
