// Stand-in for the data grid's API (com.ibm.websphere.objectgrid); only the members this project calls.
package com.ibm.websphere.objectgrid;

/** How a map hands out values. NO_COPY hands out the stored objects themselves. */
public enum CopyMode {
	NO_COPY
}
