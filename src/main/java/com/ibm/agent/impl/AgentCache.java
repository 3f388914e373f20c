/*
 * Translates agent operations into rows of a RecordCache: an AgentKeyTable row per agent,
 * AgentChildrenTable rows linking parents to children, AgentDelegateTable rows for delegated
 * messages, and each agent type's master record. Lifecycle calls and the plain record operations
 * pass straight through to the RecordCache. Writes go through TxRecord objects registered on the
 * TransactionImpl, and a record already registered is reused, so later calls in the same
 * transaction see earlier changes. Reads treat a missing, null-marked or removed record as absent.
 */
package com.ibm.agent.impl;

import com.ibm.agent.Agent;
import com.ibm.agent.AgentKey;
import com.ibm.agent.Query;
import com.ibm.agent.Record;
import com.ibm.agent.RecordCompositeKey;
import com.ibm.agent.RecordTypes;
import com.ibm.agent.Transaction;
import com.ibm.agent.TransactionException;
import com.ibm.agent.TransactionFailedException;
import com.ibm.agent.manager.AgentKeyTable;
import com.ibm.agent.manager.AgentTypeMetaInfo;
import com.ibm.agent.manager.PersistentType;
import com.ibm.agent.manager.RecordMetaInfo;
import com.ibm.agent.manager.RecordSetMetaInfo;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * The container's view of its record cache. Agents are kept as rows of the built-in tables
 * AgentKeyTable, AgentChildrenTable and AgentDelegateTable next to their master records; rows
 * written here go through TxRecords, so they reach the cache when the transaction commits.
 */
public class AgentCache {
	/**
	 * Supplies the RecordMetaInfo and AgentTypeMetaInfo for every table touched here.
	 */
	private final AgentContainer container;
	private final RecordCache recordCache;

	public AgentCache(AgentContainer container, RecordCache recordCache) {
		this.container = container;
		this.recordCache = recordCache;
	}

	public void start() throws Exception {
		recordCache.start();
	}

	public RecordCache getRecordCache() {
		return recordCache;
	}

	public Transaction begin(TransactionManager txManager) throws TransactionFailedException {
		return recordCache.begin(txManager);
	}

	public void commit(TransactionImpl tx) throws TransactionFailedException {
		recordCache.commit(tx);
	}

	public void rollback(TransactionImpl tx) throws TransactionFailedException {
		recordCache.rollback(tx);
	}

	/**
	 * Null when the agent does not exist.
	 */
	public AgentMetaInfo getAgentMetaInfo(AgentKey key, Transaction tx) throws TransactionException {
		// Looks up the agent's AgentKeyTable row by its key string.
		return toAgentMetaInfo(recordCache.getRecord(container.getAgentKeyRecordMetaInfo(), key.getKey(), tx), tx);
	}

	/**
	 * pt is the persistent type of the agent's type, which its AgentKeyTable row has.
	 */
	public AgentMetaInfo getAgentMetaInfo(AgentKey key, Transaction tx, PersistentType pt) throws TransactionException {
		return toAgentMetaInfo(recordCache.getRecord(container.getAgentKeyRecordMetaInfo(), key.getKey(), tx, pt), tx);
	}

	/**
	 * A missing record, a null-marked record and a removed record all read as "no agent".
	 */
	private AgentMetaInfo toAgentMetaInfo(CachedRecord rec, Transaction tx) {
		if (rec == null || rec.isNull() || rec.isRemoved()) {
			return null;
		}
		return new AgentMetaInfo(rec, tx);
	}

	/**
	 * The agent's master record, updatable in the agent's transaction; null when it is missing.
	 */
	public Record getAgentRecordForUpdate(Agent agent) throws TransactionException {
		// The agent's transaction must be a TransactionImpl, because the TxRecord bookkeeping
		// lives there.
		TransactionImpl tx = (TransactionImpl) agent.getTransaction();
		RecordMetaInfo mi = agent.getAgentTypeMetaInfo().getAgentRecordMetaInfo();
		CachedRecord rec = recordCache.getRecordForUpdate(mi, agent.getAgentKey().getKey(), tx);
		if (rec == null) {
			return null;
		}
		// Reusing a TxRecord already in the transaction keeps every change to this record in one
		// object.
		TxRecord txr = tx.getTxRecord(rec);
		if (txr == null) {
			txr = new TxRecord(agent, this, mi, rec);
			tx.addTxRecord(txr);
		}
		// Returns null for a record removed earlier in the same transaction, even though the cache
		// still returned it.
		if (txr.isRemoved()) {
			return null;
		}
		txr.updatable();
		return txr;
	}

	/**
	 * Creates a child of the given agent, in the parent's group and transaction.
	 */
	public void createAgent(Agent parent, AgentKey key, String agentType, Object[] args) throws TransactionException {
		// The child shares the parent's root. Its children row is stored in the parent's
		// partition, so it sits with the parent's other rows.
		Transaction tx = parent.getTransaction();
		AgentKey root = parent.getRootAgentKey();
		AgentKey parentKey = parent.getAgentKey();
		PersistentType pt = container.getAgentTypeMetaInfo(agentType).getPersistentType();
		// Builds the AgentChildrenTable row linking the parent key to the child key. removeAgent
		// later looks up this row by that same pair.
		TxRecord child = newRecord(tx, container.getRecordMetaInfo(AgentKeyTable.AGENTCHILDRENTABLE), pt);
		child.update(AgentKeyTable.AGENTCHILDREN_AGENTKEY_INDEX, parentKey.getKey());
		child.update(AgentKeyTable.AGENTCHILDREN_CHILDAGENTKEY_INDEX, key.getKey());
		child.update(AgentKeyTable.AGENTCHILDREN_PARTITION_INDEX, parentKey.getPartition());
		create(key, root.getKey(), parentKey.getKey(), agentType, args, tx);
	}

	/**
	 * Creates a root agent: it is its own root and has no parent.
	 */
	public void createIndependentAgent(AgentKey key, String agentType, Object[] args, Transaction tx) throws TransactionException {
		// A root agent's root key is its own key, and its parent key column is null.
		create(key, key.getKey(), null, agentType, args, tx);
	}

	/**
	 * Writes the AgentKeyTable row and the master record. args hold the master record's columns by
	 * index; a String given for a column of another type (a value from agent.xml) is converted.
	 */
	private void create(AgentKey key, String rootKey, String parentKey, String agentType, Object[] args, Transaction tx) {
		AgentTypeMetaInfo atmi = container.getAgentTypeMetaInfo(agentType);
		// The AgentKeyTable row takes the agent type's persistent type, while the master record
		// takes its own record type's persistent type.
		TxRecord row = newRecord(tx, container.getAgentKeyRecordMetaInfo(), atmi.getPersistentType());
		row.update(AgentKeyTable.AGENTKEY_INDEX, key.getKey());
		row.update(AgentKeyTable.AGENTTYPE_INDEX, agentType);
		row.update(AgentKeyTable.AGENTROOTKEY_INDEX, rootKey);
		row.update(AgentKeyTable.AGENTPARTITION_INDEX, key.getPartition());
		row.update(AgentKeyTable.AGENTPARENTKEY_INDEX, parentKey);

		RecordMetaInfo mi = atmi.getAgentRecordMetaInfo();
		TxRecord master = newRecord(tx, mi, mi.getPersistentType());
		// Skips null arguments and record-set columns. args may be shorter than the record,
		// leaving later columns unset.
		for (int i = 0; args != null && i < args.length; i++) {
			if (args[i] != null && !mi.isRecordSet(i)) {
				master.update(i, convert(args[i], mi.getType(i)));
			}
		}
		// Written last, so the agent key column overrides any argument given at the same index.
		master.update(mi.getIndexOfAgentKey(), key.getKey());
	}

	private TxRecord newRecord(Transaction tx, RecordMetaInfo mi, PersistentType pt) {
		// A null CachedRecord makes this a new row. It is made updatable before its persistent
		// type is set.
		TxRecord r = new TxRecord(tx, this, mi, null);
		r.updatable();
		r.setPersistentType(pt);
		return r;
	}

	/**
	 * Non-String values come back unchanged, and so do Strings meant for string or other unlisted
	 * types. For example, "42" for _INT becomes Integer 42. A malformed string throws
	 * NumberFormatException or IllegalArgumentException.
	 */
	private static Object convert(Object v, int type) {
		if (!(v instanceof String)) {
			return v;
		}
		String s = (String) v;
		switch (type) {
		case RecordTypes._BIGINT:
		case RecordTypes._LONG:
			return Long.valueOf(s);
		case RecordTypes._BOOLEAN:
			return Boolean.valueOf(s);
		case RecordTypes._BYTE:
			return Byte.valueOf(s);
		case RecordTypes._DATE:
			return Date.valueOf(s);
		case RecordTypes._DOUBLE:
			return Double.valueOf(s);
		case RecordTypes._FLOAT:
			return Float.valueOf(s);
		case RecordTypes._INT:
			return Integer.valueOf(s);
		case RecordTypes._SHORT:
			return Short.valueOf(s);
		case RecordTypes._TIME:
			return Time.valueOf(s);
		case RecordTypes._TIMESTAMP:
			return Timestamp.valueOf(s);
		default:
			return v;
		}
	}

	/**
	 * Removes the agent's AgentKeyTable row with its children and delegation rows, its master
	 * record, and its row in the parent's children.
	 */
	public void removeAgent(AgentKey key, Transaction tx) throws TransactionException {
		// Removing an agent that does not exist does nothing.
		AgentMetaInfo ami = getAgentMetaInfo(key, tx);
		if (ami == null) {
			return;
		}
		// Only a child has a row in its parent's AgentChildrenTable, keyed by the parent and child
		// key pair.
		AgentKey parent = ami.getParentAgentKey();
		if (parent != null) {
			removeRecord(container.getRecordMetaInfo(AgentKeyTable.AGENTCHILDRENTABLE),
					new RecordCompositeKey(new Object[] {parent.getKey(), key.getKey()}), tx);
		}
		// The master record's table comes from the type stored in the agent's AgentKeyTable row,
		// which was read above before that row is removed.
		removeRecord(container.getAgentTypeMetaInfo(ami.getType()).getAgentRecordMetaInfo(), key.getKey(), tx);
		removeRecord(container.getAgentKeyRecordMetaInfo(), key.getKey(), tx);
	}

	private void removeRecord(RecordMetaInfo mi, Object key, Transaction tx) throws TransactionException {
		TxRecord r = getTxRecordForUpdate(mi, key, tx);
		// A missing or already removed record is skipped, so a repeated removal in one transaction
		// does nothing.
		if (r != null && !r.isRemoved()) {
			r.remove();
		}
	}

	/**
	 * Unlike getAgentRecordForUpdate, this returns removed records too, leaving callers to check
	 * isRemoved.
	 */
	private TxRecord getTxRecordForUpdate(RecordMetaInfo mi, Object key, Transaction tx) throws TransactionException {
		CachedRecord rec = recordCache.getRecordForUpdate(mi, key, tx);
		if (rec == null) {
			return null;
		}
		TransactionImpl txi = (TransactionImpl) tx;
		TxRecord r = txi.getTxRecord(rec);
		if (r == null) {
			r = new TxRecord(tx, this, mi, rec);
			txi.addTxRecord(r);
		}
		r.updatable();
		return r;
	}

	/**
	 * Messages of the package and type sent to from go to to from now on.
	 */
	public void delegateMessage(AgentKey from, AgentKey to, String packageName, String msgType, Transaction tx) throws TransactionException {
		// There is one delegation row per source key, package and message type, so delegating the
		// same triple again only replaces the target.
		RecordMetaInfo mi = container.getRecordMetaInfo(AgentKeyTable.AGENTDELEGATETABLE);
		TxRecord r = getTxRecordForUpdate(mi, new RecordCompositeKey(new Object[] {from.getKey(), packageName, msgType}), tx);
		// A missing or removed row is replaced by a new one carrying the source key, package,
		// message type and the source's partition.
		if (r == null || r.isRemoved()) {
			r = newRecord(tx, mi, mi.getPersistentType());
			r.update(AgentKeyTable.AGENTDELEGATE_AGENTKEY_INDEX, from.getKey());
			r.update(AgentKeyTable.AGENTDELEGATE_PACKAGE_INDEX, packageName);
			r.update(AgentKeyTable.AGENTDELEGATE_MESSAGE_INDEX, msgType);
			r.update(AgentKeyTable.AGENTDELETAGE_PARTITION_INDEX, from.getPartition());
		}
		// The target is written both for a new row and for an existing one.
		r.update(AgentKeyTable.AGENTDELEGATE_DELEGATEDAGENTKEY_INDEX, to.getKey());
	}

	/**
	 * Null when messages of the package and type are not delegated.
	 */
	public AgentKey getDelegatedAgentKey(AgentKey key, String packageName, String msgType, Transaction tx) throws TransactionException {
		RecordMetaInfo mi = container.getRecordMetaInfo(AgentKeyTable.AGENTDELEGATETABLE);
		// The delegate's key is returned only while that agent still exists. A delegation to a
		// removed agent reads as null.
		CachedRecord rec = recordCache.getRecord(mi, new RecordCompositeKey(new Object[] {key.getKey(), packageName, msgType}), tx);
		if (rec == null || rec.isNull() || rec.isRemoved()) {
			return null;
		}
		AgentMetaInfo ami = getAgentMetaInfo(new AgentKey(rec.getString(AgentKeyTable.AGENTDELEGATE_DELEGATEDAGENTKEY_INDEX)), tx);
		return ami == null ? null : ami.getAgentKey();
	}

	public CachedRecord getRecordForUpdate(RecordMetaInfo mi, Object key, Transaction tx) throws TransactionException {
		return recordCache.getRecordForUpdate(mi, key, tx);
	}

	public void insertRecord(CachedRecord rec, Transaction tx) throws TransactionException {
		recordCache.insertRecord(rec, tx);
	}

	public void updateRecord(CachedRecord rec, Transaction tx) throws TransactionException {
		recordCache.updateRecord(rec, tx);
	}

	public void removeRecord(CachedRecord rec, Transaction tx) throws TransactionException {
		recordCache.removeRecord(rec, tx);
	}

	public void recordInserted(CachedRecord rec) {
		recordCache.recordInserted(rec);
	}

	public void recordUpdated(CachedRecord rec) {
		recordCache.recordUpdated(rec);
	}

	public void recordRemoved(CachedRecord rec) {
		recordCache.recordRemoved(rec);
	}

	public void invalidateAllRecords(RecordMetaInfo mi, Transaction tx) throws TransactionException {
		recordCache.invalidateAllRecords(mi, tx);
	}

	public void allRecordsInvalidated(RecordMetaInfo mi) {
		recordCache.allRecordsInvalidated(mi);
	}

	/**
	 * A one-record query reads its arguments as the record key.
	 */
	public TxQueryRecordSet getQueryResult(Query q, Transaction tx) throws TransactionException {
		RecordSetMetaInfo rsmi = q.getRecordSetMetaInfo();
		List<Object> keys;
		// A one-record query yields at most one key, and an empty list when nothing matches.
		if (rsmi.isOneRecord()) {
			keys = new ArrayList<Object>(1);
			Record rec = recordCache.getQueryOneResult(q, tx);
			if (rec != null) {
				keys.add(rec.getKey());
			}
		} else {
			keys = recordCache.getQueryResult(q, tx);
		}
		// The result holds only record keys together with the record set's metadata and the
		// transaction.
		return new TxQueryRecordSet(this, rsmi, keys, tx);
	}

	public void dump() {
		recordCache.dump();
	}
}
