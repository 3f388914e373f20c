/*
 * Names a parameter by id and looks it up afresh in the given PMeasure on each call, returning
 * that Param's type, value or text; an id the measure lacks throws an Exception naming it.
 */
package com.ibm.agent.tool.solid.pmeasure;

public class ParamIndex {

	String id;

	public void setID(String id) {
		this.id = id;
	}

	public String getID() {
		return this.id;
	}

	public int getType(PMeasure pm) throws Exception {
		Param p = pm.getParam(id);
		if (p == null) {
			throw new Exception("no paramater:" + id);
		}
		return p.getType();
	}

	public Object getValue(PMeasure pm) throws Exception {
		Param p = pm.getParam(id);
		if (p == null) {
			throw new Exception("no paramater:" + id);
		}
		return p.getValue();
	}

	public String toString(PMeasure pm) throws Exception {
		Param p = pm.getParam(id);
		if (p == null) {
			throw new Exception("no paramater:" + id);
		}
		return p.toString();
	}
}
