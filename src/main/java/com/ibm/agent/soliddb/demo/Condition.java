/*
 * The base type for query conditions: a column, an operator and a value, which subclasses render
 * as a "?" placeholder fragment.
 */
package com.ibm.agent.soliddb.demo;

public abstract class Condition {
	String col;
	
	Object val;
	
	String operator;
	
	Condition(String col, String operator, Object val) {
		this.col = col;
		this.val = val;
		this.operator = operator;
	}
	
	abstract String getCondition(boolean first);
}
