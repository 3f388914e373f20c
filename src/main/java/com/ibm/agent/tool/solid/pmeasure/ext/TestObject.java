/*
 * A PMObject that performs no work: call prints the command, its arguments and every property set
 * so far, and getValue returns a fixed label built from the name.
 */
package com.ibm.agent.tool.solid.pmeasure.ext;

import com.ibm.agent.tool.solid.pmeasure.PMObject;

import java.util.HashMap;
import java.util.List;

public class TestObject implements PMObject {

	HashMap<String,Object> prop=new HashMap<String,Object>();
	public void call(String command, List<Object> args) {
		System.out.println("CALLED:"+command+" "+args);
		System.out.println("      :prop="+prop);
	}

	public void setParam(String name,Object value) {
		prop.put(name,value);
	}

	public Object getValue(String name) {
		return "test object:"+name;
	}

	public String toString() {
		return "test object";
	}
}
