/*
 * Defines an SQLWarning subtype, carrying only a message, that signals a cluster change.
 */
package com.ibm.agent.soliddb.jdbc;

import java.sql.SQLWarning;

public class CETAClusterChangedWarning extends SQLWarning {
        private static final long serialVersionUID = 7181106359883573696L;

	public CETAClusterChangedWarning(String msg) {
                super(msg);

        }
}
