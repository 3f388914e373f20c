/*
 * Base for parameter values: keeps the owning PMeasure, a type code, the raw seed and the current
 * value. The base setParam only records the seed, and getValue returns the stored value. nextVal
 * and every arithmetic operation throw with the type's name, so a subclass overrides just the
 * operations it supports.
 */
package com.ibm.agent.tool.solid.pmeasure;

/*********************************************************************
*  	this class should be a super class of Param value class
**********************************************************************/
public class ParamValue {

	PMeasure pm;
	int type;
	Object seed=null;
	Object value=null;

	public ParamValue(PMeasure pm,int type) {
		this.pm=pm;
		this.type=type;
	}

	public void setParam(Object seed) {
		this.seed = seed;
	}
	
	public Object getValue() throws Exception {
		return value;
	}

	public void nextVal() throws Exception {
		throw new Exception("nextval is not supported:"+Param.toString(type));
	}

	public void add(String v) throws Exception {
		throw new Exception("Numeric operations are not supported:"+Param.toString(type));
	}

	public void sub(String v) throws Exception {
		throw new Exception("Numeric operations are not supported:"+Param.toString(type));
	}

	public void mul(String v) throws Exception {
		throw new Exception("Numeric operations are not supported:"+Param.toString(type));
	}

	public void div(String v) throws Exception {
		throw new Exception("Numeric operations are not supported:"+Param.toString(type));
	}

	/**
	 * Goes through getValue, so a subclass override decides the text; a null value prints as
	 * "null", and a failing getValue prints an error marker instead of throwing.
	 */
	public String toString() {
		try {
			Object v=getValue();
			if (v==null) {
				return "null";
			}
			return v.toString();
		} catch (Exception e) {
			return "#####error#####";
		}
	}
}
