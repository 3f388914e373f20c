/*
 * Contract for a transaction participant: apply or discard its staged work, and release held
 * resources.
 */
package com.ibm.agent.exa.impl;

import com.ibm.agent.exa.TxID;

public interface TrxResource {
	public void commit(TxID tid);
	public void abort(TxID tid);
	
	void release();
}
