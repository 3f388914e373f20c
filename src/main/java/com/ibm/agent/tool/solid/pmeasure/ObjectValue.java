/*
 * Builds a PMObject from comma-separated name=value pairs. A class pair instantiates the named
 * class through its no-argument constructor. Each later pair has its value resolved through the
 * owning PMeasure and passed to that instance's setParam.
 */
package com.ibm.agent.tool.solid.pmeasure;

import java.util.Collection;

/**
 * PMObject implements class
 * 
 */
public class ObjectValue extends ParamValue {
	static final String CLASS = "class";
	
	/**
	 * @param pm PMeasure
	 * @param paramType int
	 */
	public ObjectValue(PMeasure pm, int paramType) {
		super(pm, paramType);
	}

	/**
	 * set parameter
	 * @param obj Object
	 */
	public void setParam(Object obj) {
		String seed = obj.toString();
		super.setParam(seed);
		StringParser sp = new StringParser(seed);
		Collection<String> args = sp.parse(',');
		for(String s: args) {
			int index = s.indexOf("=");
			// A pair with no '=' or with '=' first is skipped, but an empty name or value after
			// trimming stops the whole parse.
			if( index > 0 ) {
				String s0 = s.substring(0, index).trim();
				String s1 = s.substring(index+1).trim();
				if (s0.length() == 0 || s1.length() == 0) {
					return;
				}
				
				Object o = null;
				try {
					o = this.pm.getValue(s1);
				} catch(Exception e1) {
					e1.printStackTrace();
					return;
				}
				
				if( s0.equalsIgnoreCase(CLASS)) {
					try {
						Class cls = Class.forName(o.toString());
						try {
							this.value = cls.newInstance();
						} catch(IllegalAccessException e) {
							e.printStackTrace();
						} catch(InstantiationException e) {
							e.printStackTrace();
						}
					} catch(ClassNotFoundException e) {
						e.printStackTrace();
					}
				} else if (this.value != null) {
					PMObject pmo = (PMObject)this.value;
					try {
						pmo.setParam(s0, o);
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
