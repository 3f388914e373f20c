/*
 * Grants every permission request: checkPermission returns true whatever subject or permission is
 * passed, so this plugin never denies access.
 */
package com.ibm.agent.security;

import com.ibm.websphere.objectgrid.security.plugins.ObjectGridAuthorization;

import java.security.Permission;

import javax.security.auth.Subject;

public class PermissiveObjectGridAuthorization implements
        ObjectGridAuthorization {
    /* (non-Javadoc)
     * @see com.ibm.websphere.objectgrid.security.plugins.ObjectGridAuthorization#checkPermission(javax.security.auth.Subject, java.security.Permission)
     */
    @Override
    public boolean checkPermission(final Subject subject,
                                   final Permission permission) {
        return true;
    }
}
