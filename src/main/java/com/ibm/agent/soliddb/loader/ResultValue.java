package com.ibm.agent.soliddb.loader;

import java.io.Serializable;

/**
 * One column value of a loaded row, as read with ResultSet.getObject.
 */
public class ResultValue implements Serializable {
	private static final long serialVersionUID = 1L;

	Object value;

	public ResultValue(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return this.value;
	}

	@Override
	public String toString() {
		return String.valueOf(this.value);
	}
}
