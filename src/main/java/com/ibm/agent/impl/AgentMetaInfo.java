package com.ibm.agent.impl;

import com.ibm.agent.AgentKey;
import com.ibm.agent.RecordCompositeKey;
import com.ibm.agent.Transaction;
import com.ibm.agent.TransactionException;
import com.ibm.agent.manager.AgentKeyTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * One agent's row of AgentKeyTable as read in a transaction: its key, type, root, partition and
 * parent, and through the AgentChildren relation its children. A root agent is its own root.
 */
public class AgentMetaInfo {
	private final CachedRecord record;
	private final Transaction tx;

	AgentMetaInfo(CachedRecord record, Transaction tx) {
		this.record = record;
		this.tx = tx;
	}

	public AgentKey getAgentKey() {
		return new AgentKey(record.getString(AgentKeyTable.AGENTKEY_INDEX), getRootKey(), getPartition());
	}

	/**
	 * Null for an agent that has no parent.
	 */
	public AgentKey getParentAgentKey() {
		String parent = record.getString(AgentKeyTable.AGENTPARENTKEY_INDEX);
		if (parent == null) {
			return null;
		}
		return new AgentKey(parent, getRootKey(), getPartition());
	}

	public AgentKey getRootAgentKey() {
		String root = getRootKey();
		if (root == null) {
			return null;
		}
		return new AgentKey(root, root, getPartition());
	}

	public String getType() {
		return record.getString(AgentKeyTable.AGENTTYPE_INDEX);
	}

	/**
	 * The keys of the children as of this transaction's reads.
	 */
	public Collection<AgentKey> getChildrenAgentKeySet() throws TransactionException {
		CachedRelationSet rs = (CachedRelationSet) record.get(AgentKeyTable.AGENTCHILDREN_INDEX);
		ArrayList<AgentKey> children = new ArrayList<AgentKey>();
		for (Iterator<Object> it = rs.get(tx); it.hasNext();) {
			RecordCompositeKey k = (RecordCompositeKey) it.next();
			children.add(new AgentKey((String) k.get(AgentKeyTable.AGENTCHILDREN_CHILDAGENTKEY_INDEX), getRootKey(), getPartition()));
		}
		return children;
	}

	public boolean isParentOf(AgentKey child) {
		try {
			return getChildrenAgentKeySet().contains(child);
		} catch (TransactionException e) {
			throw new TransactionRuntimeException(e);
		}
	}

	public boolean isChildOf(AgentKey parent) {
		return parent.equals(getParentAgentKey());
	}

	private String getRootKey() {
		return record.getString(AgentKeyTable.AGENTROOTKEY_INDEX);
	}

	private String getPartition() {
		return record.getString(AgentKeyTable.AGENTPARTITION_INDEX);
	}

	@Override
	public String toString() {
		return "AgentMetaInfo:" + record;
	}
}
