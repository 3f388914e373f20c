// Stand-in for the data grid's API (com.ibm.websphere.objectgrid); only the members this project calls.
package com.ibm.websphere.objectgrid.security.plugins;

import java.security.Permission;

import javax.security.auth.Subject;

public interface ObjectGridAuthorization {

	boolean checkPermission(Subject subject, Permission permission);
}
