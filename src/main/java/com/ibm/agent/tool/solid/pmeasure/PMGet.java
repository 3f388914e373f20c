package com.ibm.agent.tool.solid.pmeasure;

import java.util.Collection;

/**
 * "get" statement.<br>
 * Example:<br>
 * 
 * <pre>
 * 	%2 = get ServerInfo.status from %1 to %OUT
 * </pre>
 * 
 * This statement calls the <code>getValue</code> method of PMObject which
 * is specified by %1 with parameter ServerInfo.status.<br>
 * The returned value is stored into %OUT.
 * 
 * @see com.ibm.agent.tool.solid.pmeasure.PMObject#getValue(String)
 */
public class PMGet extends PMStatement {
	String tag;

	String name;
	String fromVal;
	String toVal;

	/**
	 * Needs exactly five tokens: name, keyword, %source, keyword, %target. The keywords are not
	 * checked, and the first character of the source and target is dropped.
	 */
	public PMGet(String tag) throws Exception {
		this.tag = tag;

		StringParser sp = new StringParser(tag);
		Collection<String> col = sp.parse();
		if (col.size() != 5) {
			throw new Exception("invalid parameter");
		}
		Object[] list = col.toArray();
		name = (String) list[0];
		fromVal = (String) list[2];
		fromVal = fromVal.substring(1);
		toVal = (String) list[4];
		toVal = toVal.substring(1);
	}

	public void execute(PMeasure pm) throws Exception {

		// call "getValue" method of PMObject
		Param p = pm.getParam(fromVal);
		if (p == null) {
			throw new Exception("no parameter: %" + fromVal);
		}
		// The source parameter's value must be a PMObject.
		PMObject o = (PMObject) p.getValue();
		Object v = o.getValue(name);

		// return value is stored into the "to" parameter
		p = pm.getParam(toVal);
		if (p == null) {
			throw new Exception("no parameter: %" + toVal);
		}
		if (v != null) {
			p.setParam(v);
		} else {
			p.setParam(null);
		}
	}
}
