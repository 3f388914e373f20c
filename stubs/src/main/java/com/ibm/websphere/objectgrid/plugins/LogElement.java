// Stand-in for the data grid's API (com.ibm.websphere.objectgrid); only the members this project calls.
package com.ibm.websphere.objectgrid.plugins;

/** One pending change of a LogSequence. */
public interface LogElement {

	Object getCurrentValue();

	Object getBeforeImage();

	CacheEntry getCacheEntry();

	Type getType();

	/** The kind of change: insert (0), update (1), delete (2). */
	final class Type implements java.io.Serializable {
		private static final long serialVersionUID = 1L;

		public static final Type INSERT = new Type(0);
		public static final Type UPDATE = new Type(1);
		public static final Type DELETE = new Type(2);

		private final int code;

		private Type(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		public String toString() {
			return code == 0 ? "INSERT" : code == 1 ? "UPDATE" : "DELETE";
		}
	}
}
