/*
 * Checked exception whose message describes a rejected client login.
 */
package com.ibm.agent.soliddb.admin.manager;

public class AccessException extends Exception {
    public AccessException(String s) {
        super(s);
    }
}
