/*
 * Wraps a cached relation set, meaning the child records of one parent record, for use inside a
 * transaction. Lookups by key map each cached record to the single TxRecord the transaction keeps
 * for it, creating and registering that TxRecord on first use. create makes new child records and
 * lists them in createdRecords. A set built without a cached relation set stands for a parent with
 * no stored children: key lookups return null and getKeys is empty.
 */
package com.ibm.agent.impl;

import com.ibm.agent.Record;
import com.ibm.agent.RecordSet;
import com.ibm.agent.Transaction;
import com.ibm.agent.TransactionException;
import com.ibm.agent.manager.RecordSetMetaInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

public class TxRecordSet implements RecordSet {
	AgentCache cache;
	CachedRelationSet recordSet;
	RecordSetMetaInfo metaInfo;
	Transaction tx;
	/**
	 * Records made by create in this transaction; null until the first one.
	 */
	ArrayList<TxRecord> createdRecords = null;
	TxRecord parent = null;
	boolean removed = false;

	public TxRecordSet(AgentCache cache, CachedRelationSet recordSet, TxRecord parent, Transaction tx) {
		this.cache = cache;
		this.recordSet = recordSet;
		this.metaInfo = recordSet.getMetaInfo();

		this.parent = parent;
		this.tx = tx;
	}

	/**
	 * Used when the parent record is new, so recordSet stays null.
	 */
	public TxRecordSet(AgentCache cache, RecordSetMetaInfo metainfo, TxRecord parent, Transaction tx) {
		this.cache = cache;
		this.metaInfo = metainfo;

		this.parent = parent;
		this.tx = tx;
	}

	public RecordSetMetaInfo getMetaInfo() {
		return metaInfo;
	}

	/**
	 * The new record has no cached copy and starts updatable, so its commit inserts it.
	 */
	public Record create() {
		checkState();
		TxRecord record = new TxRecord(tx, cache, metaInfo.getRecordMetaInfo(), this, null);

		record.updatable();
		if (createdRecords == null) {
			createdRecords = new ArrayList<TxRecord>(5);
		}
		createdRecords.add(record);
		return record;
	}

	/**
	 * Removes each child through the iterator, then blocks further use of the set.
	 */
	public void remove() {
		checkState();
		Iterator<Record> it = get();
		while (it.hasNext()) {
			TxRecord r = (TxRecord) it.next();
			r.remove();
		}
		removed = true;
	}

	public void remove(Record rec) {
		checkState();
		rec.remove();
	}

	public Iterator<Record> get() {
		checkState();
		// The checked TransactionException is wrapped because these methods declare none.
		try {
			return new TxRecordSetIterator(this);
		} catch (TransactionException e) {
			throw new TransactionRuntimeException(e);
		}
	}

	@Override
	public Iterator<Record> get(Comparator<Record> comparator) {
		checkState();
		try {
			return new TxRecordSetSortIterator(this, comparator);
		} catch (TransactionException e) {
			throw new TransactionRuntimeException(e);
		}
	}

	public Iterator<Record> iterator() {
		return get();
	}

	public Iterator<Object> getKeys() {
		if (recordSet == null) {
			return new ArrayList<Object>().iterator();
		}
		try {
			return recordSet.get(tx);
		} catch (TransactionException e) {
			throw new TransactionRuntimeException(e);
		}
	}

	public Iterator<Record> getForUpdate() {
		checkState();
		try {
			return new TxRecordSetIterator(this, true);
		} catch (TransactionException e) {
			throw new TransactionRuntimeException(e);
		}
	}

	@Override
	public Iterator<Record> getForUpdate(Comparator<Record> comparator) {
		checkState();
		try {
			return new TxRecordSetSortIterator(this, true, comparator);
		} catch (TransactionException e) {
			throw new TransactionRuntimeException(e);
		}
	}

	public Record get(Object[] keys) {
		if (recordSet == null) {
			return null;
		}
		try {
			CachedRecord rec = (CachedRecord) recordSet.get(keys, tx);
			if (rec == null)
				return null;
			// Reusing the transaction's TxRecord keeps pending changes visible and returns the
			// same object for repeated lookups; a removed record reads as absent.
			TxRecord txr = ((TransactionImpl) tx).getTxRecord(rec);
			if (txr == null) {
				txr = new TxRecord(tx, cache, metaInfo.getRecordMetaInfo(), this, rec);
				((TransactionImpl) tx).addTxRecord(txr);
			}
			if (!txr.isRemoved()){
				return txr;
			}
		} catch (TransactionException e) {
			throw new TransactionRuntimeException(e);
		}
		return null;
	}

	public Record getForUpdate(Object[] keys) {
		if (recordSet == null) {
			return null;
		}
		try {
			CachedRecord rec = (CachedRecord) recordSet.getForUpdate(keys, tx);
			if (rec == null)
				return null;
			// Same lookup as get, but it uses the for-update fetch and does not check the removed
			// flag.
			TxRecord txr = ((TransactionImpl) tx).getTxRecord(rec);
			if (txr == null) {
				txr = new TxRecord(tx, cache, metaInfo.getRecordMetaInfo(), this, rec);
				((TransactionImpl) tx).addTxRecord(txr);
			}
			return txr;
		} catch (TransactionException e) {
			throw new TransactionRuntimeException(e);
		}
	}

	public CachedRecord getParentCachedRecord() {
		if (recordSet == null) {
			return null;
		} else {
			return recordSet.getParent();
		}
	}

	public Record getParent() {
		checkState();
		return parent;
	}

	CachedRelationSet getCachedRelationSet() {
		return recordSet;
	}

	ArrayList<TxRecord> getCreatedRecords() {
		return createdRecords;
	}

	AgentCache getCache() {
		return cache;
	}

	Transaction getTx() {
		return tx;
	}

	/**
	 * Checks only this set's removed flag, not the transaction status.
	 */
	private final void checkState() {
		if (removed) {
			throw new IllegalStateException("removed");
		}
	}
}
