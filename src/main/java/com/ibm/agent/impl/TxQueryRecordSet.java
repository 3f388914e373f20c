/*
 * Every read turns the key list into records through toTxRecord, which takes the cached record
 * from the transaction for in-transaction types and from the record cache otherwise, with or
 * without the update path. It reuses the TxRecord the transaction already holds for that record or
 * registers a new one, so later reads in the same transaction see the same object. Each call
 * builds a fresh list, so sorting or skipping removed records never changes the key list. The set
 * cannot create records; removal only marks the records it reads.
 */
package com.ibm.agent.impl;

import com.ibm.agent.Record;
import com.ibm.agent.RecordCompositeKey;
import com.ibm.agent.RecordSet;
import com.ibm.agent.Transaction;
import com.ibm.agent.TransactionException;
import com.ibm.agent.manager.RecordMetaInfo;
import com.ibm.agent.manager.RecordSetMetaInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * The result of a query in a transaction: the keys found, read as the transaction's TxRecords in
 * result order. Records removed in the transaction are left out.
 */
public class TxQueryRecordSet implements RecordSet {
	private final AgentCache cache;
	private final RecordSetMetaInfo metaInfo;
	private final List<Object> keys;
	private final Transaction tx;

	TxQueryRecordSet(AgentCache cache, RecordSetMetaInfo metaInfo, List<Object> keys, Transaction tx) {
		this.cache = cache;
		this.metaInfo = metaInfo;
		// A null key list reads as an empty result, so iteration, find and remove do nothing
		// instead of failing.
		this.keys = (keys == null) ? new ArrayList<Object>(0) : keys;
		this.tx = tx;
	}

	public RecordSetMetaInfo getMetaInfo() {
		return metaInfo;
	}

	public Iterator<Record> iterator() {
		return get();
	}

	public Iterator<Record> get() {
		return read(false).iterator();
	}

	public Iterator<Record> get(Comparator<Record> comparator) {
		List<Record> l = read(false);
		// The list is new for this call, so the comparator orders only this iterator and getKeys
		// keeps the query order.
		Collections.sort(l, comparator);
		return l.iterator();
	}

	public Iterator<Object> getKeys() {
		return keys.iterator();
	}

	public Iterator<Record> getForUpdate() {
		return read(true).iterator();
	}

	public Iterator<Record> getForUpdate(Comparator<Record> comparator) {
		List<Record> l = read(true);
		Collections.sort(l, comparator);
		return l.iterator();
	}

	public Record get(Object[] key) {
		return find(key, false);
	}

	public Record getForUpdate(Object[] key) {
		return find(key, true);
	}

	public Record create() {
		throw new UnsupportedOperationException("a query result cannot create records");
	}

	public void remove() {
		// Reading with update true sends every record through the update path before it is marked
		// removed; records already removed in the transaction are skipped.
		for (Record r : read(true)) {
			r.remove();
		}
	}

	public void remove(Record r) {
		r.remove();
	}

	public Record getParent() {
		return null;
	}

	private Record find(Object[] key, boolean update) {
		// A one-column key is matched as the bare value and a longer one as a RecordCompositeKey,
		// so {"a"} looks up "a" and {"a", 1} a composite key; a key outside the query result gives
		// null even if the record exists.
		Object k = (key.length == 1) ? key[0] : new RecordCompositeKey(key);
		if (!keys.contains(k)) {
			return null;
		}
		return toTxRecord(k, update);
	}

	private List<Record> read(boolean update) {
		ArrayList<Record> l = new ArrayList<Record>(keys.size());
		for (Object k : keys) {
			Record r = toTxRecord(k, update);
			// Null means the record was not found or is removed in this transaction, so the list
			// can be shorter than keys.
			if (r != null) {
				l.add(r);
			}
		}
		return l;
	}

	/**
	 * Records of an in-transaction type were handed to the transaction by the query itself.
	 */
	private Record toTxRecord(Object key, boolean update) {
		TransactionImpl txi = (TransactionImpl) tx;
		RecordMetaInfo mi = metaInfo.getRecordMetaInfo();
		try {
			CachedRecord rec;
			if (((PersistentTypeImpl) mi.getPersistentType()).isInTransaction()) {
				rec = txi.getRecordLoadedByRecordSet(mi, key);
			} else if (update) {
				rec = cache.getRecordCache().getRecordForUpdate(mi, key, tx);
			} else {
				rec = cache.getRecordCache().getRecord(mi, key, tx);
			}
			if (rec == null) {
				return null;
			}
			TxRecord tr = txi.getTxRecord(rec);
			if (tr == null) {
				tr = new TxRecord(tx, cache, mi, rec);
				txi.addTxRecord(tr);
			}
			// Checked after registration, so a removed record stays known to the transaction but
			// is hidden from the result.
			if (tr.isRemoved()) {
				return null;
			}
			if (update) {
				tr.updatable();
			}
			return tr;
		} catch (TransactionException e) {
			// Wrapped unchecked because none of the record set methods here declares a checked
			// exception.
			throw new TransactionRuntimeException(e);
		}
	}
}
