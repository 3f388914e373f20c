// Stand-in for the data grid's API (com.ibm.websphere.objectgrid); only the members this project calls.
package com.ibm.websphere.objectgrid.security.plugins;

import java.io.Serializable;

/** What a client presents to be authenticated. */
public interface Credential extends Serializable {
}
