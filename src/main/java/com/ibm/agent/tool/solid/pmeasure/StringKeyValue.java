package com.ibm.agent.tool.solid.pmeasure;

public class StringKeyValue extends ParamValue {

	public StringKeyValue(PMeasure pm,int type) {
		super(pm,type);
	}

	// "@n" yields a key of n zeros, anything else is taken as is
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
				sb.append('0');
			}
			value=sb.toString();
		}else{
			value=seed;
		}
	}
	
	// appends v and drops as many leading characters, keeping the key length
	public void add(String v) throws Exception {
		if (value==null) {
			value=v;
		}else{
			String s=(String)value;
			int len=s.length();
			s+=v;
			int nl=s.length()-len;
			value=s.substring(nl);
		}
	}
}
