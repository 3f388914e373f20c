package com.ibm.agent.tool.solid.pmeasure;

/**
 * "next val" statement.<br>
 * Calls <code>nextVal()</code> of the specified parameter.
 * 
 * Example:
 * 
 * <pre>
 *  	 % COUNT
 * </pre>
 * 
 * Then, <code>nextVal()</code> of the parameter named %COUNT is called.
 */
public class PMNextVal extends PMStatement {
	
	String tag;
	String variable;

	/**
	 * constructor
	 * 
	 * @param tag
	 *            String
	 * @throws Exception
	 */
	public PMNextVal(String tag) throws Exception {
		this.tag = tag;

		// The tag is "%NAME" after trimming. The first character is dropped unchecked.
		String v = tag.trim();
		variable = v.substring(1);
	}

	/**
	 * next value
	 * @param pm PMeasure
	 * @throws Exception
	 */
	public void execute(PMeasure pm) throws Exception {	

		Param p = pm.getParam(variable);
		if (p == null) {
			throw new Exception("no parameter: %" + variable);
		}
		// What the next value is depends on the Param.
		p.nextVal();
	}
}
