package com.ibm.agent.tool.solid.pmeasure;

/*********************************************************************
* String is treated as no numeric data
**********************************************************************/
public class StringValue extends ParamValue {

	public StringValue(PMeasure pm,int type) {
		super(pm,type);
	}

	// "@n" yields a string of n 'X' characters, anything else is taken as is
	public void setParam(Object obj) {
		String seed=obj.toString();
		super.setParam(seed);
		if (seed==null) {
			value=null;
			return;
		}
		if (seed.startsWith("@")) {
			int len=Integer.parseInt(seed.substring(1));
			StringBuffer sb=new StringBuffer();
			for (int i=0;i<len;i++) {
				sb.append('X');
			}
			value=sb.toString();
		}else{
			value=seed;
		}
	}

	/**
	 * Plain concatenation; the string grows with each add.
	 */
	public void add(String v) throws Exception {
		if (value==null) {
			value=v;
		}else{
			value=value+v;
		}
	}
}
