// Stand-in for the data grid's API (com.ibm.websphere.objectgrid); only the members this project calls.
package com.ibm.websphere.objectgrid.security.plugins;

import javax.security.auth.Subject;

import com.ibm.websphere.objectgrid.security.ObjectGridSecurityException;

public interface SubjectSource {

	Subject getSubject() throws ObjectGridSecurityException;
}
