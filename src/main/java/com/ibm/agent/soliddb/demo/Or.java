/*
 * Renders one OR condition; with col "b" and operator "=" it gives " or b=?", or "b=?" when it
 * comes first.
 */
package com.ibm.agent.soliddb.demo;

public class Or extends Condition {
	public Or(String col, String operator, Object val) {		
		super(col, operator, val); 
	}
	
	String getCondition(boolean first) {
		StringBuffer sb = new StringBuffer();
		if( !first )
			sb.append(" or ");		
		sb.append(col);
		sb.append(operator);
		sb.append("?");
		return sb.toString();
	}
}
