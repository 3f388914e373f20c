/*
 * Stores the current time in milliseconds, as a decimal string, into the variable named after the
 * tag's required leading '%'.
 */
package com.ibm.agent.tool.solid.pmeasure;

public class PMSetTime extends PMStatement {

	String valiable = null;
	
	public PMSetTime(String tag)  throws Exception {
		if (tag.charAt(0) != '%') {
			throw new Exception("invalid assigment");
		}
		valiable = tag.substring(1);
	}

	@Override
	public void execute(PMeasure pm) {
		Param p1 = pm.getParam(valiable);
		long time = System.currentTimeMillis();
		p1.setParam(""+time);
	}

}
