/*
 * Pending reply of one asynchronous send to a host.
 */
package com.ibm.agent.soliddb.admin.manager;

import com.ibm.agent.soliddb.admin.Action;

public interface Sender {
    public Action getReply(long t) throws TimeoutException;
    public String getHostname();
}
