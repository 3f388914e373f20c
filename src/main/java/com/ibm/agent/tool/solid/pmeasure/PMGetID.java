package com.ibm.agent.tool.solid.pmeasure;

/**
 * "getId" statement.<br>
 * Stores the id of the running PMeasure into the parameter.<br>
 */
public class PMGetID extends PMStatement {
	String tag;

	String toVal;

	public PMGetID(String tag) throws Exception {
		this.tag = tag;
		// The tag is "%NAME". The first character is dropped unchecked.
		toVal = tag.substring(1);
	}

	public void execute(PMeasure pm) throws Exception {
		Param p = pm.getParam(toVal);
		if (p == null) {
			throw new Exception("no parameter: %" + toVal);
		}
		// The id is stored as its string form.
		p.setParam("" + pm.getID());
	}
}
