package com.ibm.agent.soliddb.loader;

import java.util.HashMap;

/**
 * This class is a container that holds names of params and their values
 * used in system parameter substitution. System parameters are named parameters
 * which values come from the system (e.g. UPDATETIME,
 * LOADTIME, CURRENTTIME) and are not values of common columns or previous results values.
 *
 */
public class SystemParamValueSet {
	/**
	 * Keys are stored lowercased, so put("LOADTIME") and get("loadtime") reach the same entry. A
	 * later put that differs only in case replaces the earlier one. A null name throws
	 * NullPointerException.
	 */
	HashMap<String, Object> values = new HashMap<String, Object>();
	/**
	 * @param s caseinsensitive name
	 */
	public void put(String s, Object v) {
		values.put(s.toLowerCase(), v);
	}
	
	/**
	 * @param s caseinsensitive name
	 * @return the value stored under the name, or null
	 */
	public Object get(String s) {
		return values.get(s.toLowerCase());
	}
}
