package com.ibm.agent.tool.solid.pmeasure;

import java.util.ArrayList;

/*********************************************************************
*  	a sub class of ParamValue.
*  	this class parses an input like "{abc,def,ghi}"
*  	into a list of string <"abc","def","ghi">.
*  	A numeric input sets the current index.
*  	This string list value can be used with NEXTVAL operation.
**********************************************************************/
public class StringListValue extends ParamValue {

	/**
	 * Starts at -1, so getValue fails until nextVal or a numeric seed sets an index.
	 */
	int nextid=-1;
	
	public StringListValue(PMeasure pm,int type) {
		super(pm,type);
	}

	public void setParam(Object obj) {
		String seed=obj.toString();
		super.setParam(seed);
		// The first and last characters are dropped as braces; items are not trimmed, and split
		// drops trailing empty items.
		if (seed.startsWith("{")) {
			String s=seed.substring(1,seed.length()-1);
			String[] ss=s.split(",");
			ArrayList<String> list=new ArrayList<String>(1);
			for (int i=0;i<ss.length;i++) {
				list.add(ss[i]);
			}
			value=list;
		}else{
			int n=Integer.parseInt(seed);
			nextid=n;
		}
	}
	
	public Object getValue() throws Exception {
		ArrayList<String> list=(ArrayList<String>)value;
		return list.get(nextid);
	}

	/**
	 * Advances first, then wraps to 0 at the end: with three items it cycles 0, 1, 2, 0.
	 */
	public void nextVal() throws Exception {
		ArrayList<String> list=(ArrayList<String>)value;
		nextid++;
		if (nextid==list.size()) {
			nextid=0;
		}
	}
}
