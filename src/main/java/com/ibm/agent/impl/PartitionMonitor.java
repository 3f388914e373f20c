/*
 * Tells, for a given transaction, whether the implementing monitor considers it active.
 */
package com.ibm.agent.impl;

import com.ibm.agent.Transaction;

public interface PartitionMonitor {
    public boolean isActive(Transaction key);
}
