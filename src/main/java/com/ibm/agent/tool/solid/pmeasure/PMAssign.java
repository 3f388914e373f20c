/*
 * Parses "value to %name" and, on execute, stores a value into the named parameter. The first
 * character of the value, fixed at parse time, picks the source: % copies another parameter's
 * current value, $ takes an iterater's count, and anything else is taken as literal text.
 */
package com.ibm.agent.tool.solid.pmeasure;

import java.util.Collection;

/**
 * assignment statemant
 * syntax
 * 		Assign <value> to %<valiableName>
 * 		| Assign $<iteraterId> to %<valiableName>
 * 		| Assign %<valiableName> to %<valiableName>
 */
public class PMAssign extends PMStatement {
	String paramValue = null, value = null;
	Integer iteratorValue = null;
	String valiable = null;

	/**
	 * constructor
	 * @param tag String to parse
	 * @throws Exception
	 */
	public PMAssign(String tag) throws Exception {
		if( tag == null ) {
			throw new Exception("invalid assigment:" + tag);
		}
		
		StringParser sp = new StringParser(tag);
		Collection<String> col = sp.parse();
		String strs[] = new String[col.size()];
		int i=0;
		for(String s:col) {
			strs[i++] = s;
		}
		
		// Exactly three tokens are required with "to" in any case, so "5 TO %x" gives value "5"
		// and variable "x".
		if( strs.length != 3 ) {
			throw new Exception("invalid assigment:" + tag);
		}
		if( !strs[1].equalsIgnoreCase("to") )
			throw new Exception("invalid assigment:" + tag);
		
		this.value = strs[0];
		if( this.value.charAt(0) == '%' ) {
			this.paramValue = this.value.substring(1);
		}
		if( this.value.charAt(0) == '$' ) {
			// After $ a decimal integer must follow, or parseInt throws here at parse time rather
			// than at execute.
			this.iteratorValue = Integer.parseInt(this.value.substring(1));
		}
		
		this.valiable = strs[2];
		if( this.valiable.charAt(0) != '%' ) {
			throw new Exception("invalid assigment:" + tag + ":" + this.valiable);
		}
		this.valiable = this.valiable.substring(1);
	}
	
	/**
	 * execute assignment statement
	 * @param pm PMeasure object for running check
	 * @throws Exception
	 */
	public void execute(PMeasure pm) throws Exception {
		if( this.paramValue != null ) {
			Param p = pm.getParam(this.paramValue);
			// The source parameter must exist and hold a non-null value, since the copy goes
			// through its string form.
			Object v = p.getValue();
			
			Param p1 = pm.getParam(this.valiable);
			p1.setParam(v.toString());
			
		} else if( this.iteratorValue != null ) {
			PMIterater it = pm.getIterater(this.iteratorValue);
			Param p1 = pm.getParam(this.valiable);
			p1.setParam(""+it.getCount());
		} else {
			Param p1 = pm.getParam(this.valiable);
			p1.setParam(this.value);
		}
	}

}
