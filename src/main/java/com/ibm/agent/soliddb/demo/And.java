/*
 * Renders one AND condition as a placeholder fragment for a WHERE clause.
 */
package com.ibm.agent.soliddb.demo;

/**
 * Class representation of AND condition
 */
public class And extends Condition {
	public And(String col, String operator, Object val) {
		super(col, operator, val);
	}

	String getCondition(boolean first) {
		// For example, col "age" and operator ">" give " and age>?", or "age>?" when first is
		// true, which drops the connective.
		StringBuffer sb = new StringBuffer();
		if (!first)
			sb.append(" and ");
		sb.append(col);
		sb.append(operator);
		sb.append("?");
		return sb.toString();
	}
}
