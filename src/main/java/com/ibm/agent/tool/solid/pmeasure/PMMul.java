package com.ibm.agent.tool.solid.pmeasure;

/**
 * "mul" statement.<br>
 * Example:<br>
 * 
 * <pre>
 *   9 mul %INDEX_NUM by 3;
 *   ...
 *  17 	mul %INDEX_NUM by $1;
 * </pre>
 * 
 * "mul" statement multiplies the current value of the parameter by the
 * specified value which may be number, parameter or iterator.<br>
 * The first example shows that the parameter named %INDEX_NUM will be
 * multiplied by 3 in line 9.<br>
 * The second example shows that the parameter named %INDEX_NUM will multiplied
 * by value of $1.
 */
public class PMMul extends PMStatement {
	
	String value;
	String valiable;

	/**
	 * constructor
	 * 
	 * @param tag
	 *            String
	 * @throws Exception
	 */
	public PMMul(String tag) throws Exception {
		// The first "by" in any case that follows whitespace ends the variable.
		// "%INDEX_NUM by 3" gives valiable "INDEX_NUM" and value "3".
		String head = tag.toLowerCase();
		int index = head.indexOf("by");
		while (index > 0 && !Character.isWhitespace(head.charAt(index - 1))) {
			index = head.indexOf("by", index + 1);
		}
		if (index < 0) {
			throw new Exception("invalid operator:");
		}

		head = tag.substring(0, index).trim();
		if (head.length() == 0) {
			throw new Exception("invalid operator:");
		}
		if (head.charAt(0) != '%') {
			throw new Exception("invalid operator:");
		}

		// rest begins with "by". A length over 2 means something follows the keyword.
		String rest = tag.substring(index);
		if (rest.length() <= 2) {
			throw new Exception("invalid operator:");
		}
		rest = rest.substring(2).trim();
		if (rest.length() == 0) {
			throw new Exception("invalid operator:");
		}

		valiable = head.substring(1);
		value = rest;
	}

	/**
	 * execute multiply
	 * 
	 * @param pm
	 *            PMeasure
	 * @throws Exception
	 */
	public void execute(PMeasure pm) throws Exception {
		Param p = pm.getParam(valiable);
		if (p == null) {
			throw new Exception("no valiable:" + valiable);
		}
		
		// Three operand forms: $n is the running count of iterater n, %name is the other
		// parameter's string form, anything else is passed as given.
		if (value.charAt(0) == '$') {
			
			String v = value.substring(1);
			
			// $ case
			int n = Integer.parseInt(v);
			PMIterater it = pm.getIterater(n);
			if (it == null) {
				throw new Exception("no iterater:" + value);
			}

			// Counts start at 0, so the first pass multiplies by 0.
			int loop = it.getCount();
			p.mul("" + loop);
		} else if (value.charAt(0) == '%') {
			
			// parameter case
			String v = value.substring(1);
			Param p0 = pm.getParam(v);
			if (p0 == null) {
				throw new Exception("no valiable:" + v);
			}
			p.mul(p0.toString());
		} else {
			
			// normal case
			p.mul(value);
		}
	}
}
