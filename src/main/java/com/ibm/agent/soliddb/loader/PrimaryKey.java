package com.ibm.agent.soliddb.loader;

import java.util.Arrays;

/**
 * The key column values of a row; equal when the values are equal position by position.
 */
public class PrimaryKey {
	private final Object[] values;

	public PrimaryKey(Object[] values) {
		this.values = values;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof PrimaryKey) && Arrays.equals(this.values, ((PrimaryKey) o).values);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(this.values);
	}
}
