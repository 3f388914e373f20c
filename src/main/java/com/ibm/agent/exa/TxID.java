package com.ibm.agent.exa;

/**
 * The handle of the transaction in which an entity is read or changed. The runtime's agent is
 * the transaction; readers outside a transaction pass null.
 */
public interface TxID {
}
