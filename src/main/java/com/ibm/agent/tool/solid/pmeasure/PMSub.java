/*
 * Parses "<value> from %name" and on execute calls sub on the named variable. The amount comes
 * from the count of iterater n for "$n", from another variable's string for "%other", and
 * otherwise from the literal text.
 */
package com.ibm.agent.tool.solid.pmeasure;

public class PMSub extends PMStatement {

	String value;
	String valiable;
	
	public PMSub(String tag)  throws Exception {
		String s0 = tag.toLowerCase();
		// The first "from" in any case splits the tag, e.g. "5 from %total" gives value "5" and
		// variable "total".
		int index = s0.indexOf("from");
		if (index < 0) {
			throw new Exception("invalid operator:");
		}
		s0 = tag.substring(0,index).trim();
		if (s0.length() == 0) {
			throw new Exception("invalid operator:");
		}
		String s1 = tag.substring(index);
		if (s1.length() <= 2) {
			throw new Exception("invalid operator:");
		}
		// substring(4) skips the four letters of the keyword, and what follows it must begin with
		// '%'.
		s1 = s1.substring(4).trim();
		if (s1.length() == 0) {
			throw new Exception("invalid operator:");
		}
		if (s1.charAt(0) != '%') {
			throw new Exception("invalid operator:");
		}
		value = s0;
		valiable = s1.substring(1);
	}

	@Override
	public void execute(PMeasure pm) throws Exception {
		Param p = pm.getParam(valiable);
		if (p == null) {
			throw new Exception("no valiable:" + valiable);
		}
		// The variable must exist before the value is resolved, and an unknown iterater or source
		// variable throws.
		if (value.charAt(0) == '$') {
			String v = value.substring(1);
			int n = Integer.parseInt(v);
			PMIterater it = pm.getIterater(n);
			if (it == null) {
				throw new Exception("no iterater:" + value);
			}
			int count = it.getCount();
			p.sub(""+count);
		} else if (value.charAt(0) == '%') {
			String v = value.substring(1);
			Param p0 = pm.getParam(v);
			if (p0 == null) {
				throw new Exception("no valiable:" + v);
			}
			p.sub(p0.toString());
		} else {
			p.sub(value);
		}
	}

}
