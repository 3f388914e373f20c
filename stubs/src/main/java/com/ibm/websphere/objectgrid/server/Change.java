// Stand-in for the data grid (com.ibm.websphere.objectgrid): the in-process grid and its server.
package com.ibm.websphere.objectgrid.server;

import com.ibm.websphere.objectgrid.plugins.CacheEntry;
import com.ibm.websphere.objectgrid.plugins.LogElement;

/** A pending change of one key; also its committed entry (the value before the transaction). */
public class Change implements LogElement, CacheEntry {

	final Object key;
	Type type;
	Object current;
	final Object before;

	Change(Object key, Type type, Object current, Object before) {
		this.key = key;
		this.type = type;
		this.current = current;
		this.before = before;
	}

	public Object getCurrentValue() {
		return current;
	}

	public Object getBeforeImage() {
		return before;
	}

	public CacheEntry getCacheEntry() {
		return this;
	}

	public Object getCommittedValue() {
		return before;
	}

	public Type getType() {
		return type;
	}

	public String toString() {
		return type + " " + key;
	}
}
