package com.ibm.agent.impl;

import com.ibm.agent.RecordCompositeKey;
import com.ibm.agent.Transaction;
import com.ibm.agent.TransactionException;
import com.ibm.agent.manager.RecordSetMetaInfo;
import com.ibm.agent.manager.RelationSetMetaInfo;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * The relation column of a cached record: the records of the related type whose related key
 * columns hold the parent's key values. Members are looked up through the record cache.
 */
public class CachedRelationSet implements Serializable {

	private static final long serialVersionUID = -4305526675839051163L;

	private final CachedRecord parent;
	private final int index;

	CachedRelationSet(CachedRecord parent, int index) {
		this.parent = parent;
		this.index = index;
	}

	public RecordSetMetaInfo getMetaInfo() {
		return parent.getMetaInfo().getRelationSetMetaInfo(index);
	}

	public CachedRecord getParent() {
		return parent;
	}

	/**
	 * The keys of the member records.
	 */
	public Iterator<Object> get(Transaction tx) throws TransactionException {
		return getKeys(tx, false);
	}

	public Iterator<Object> getForUpdate(Transaction tx) throws TransactionException {
		return getKeys(tx, true);
	}

	/**
	 * keys are the member's key columns in key order.
	 */
	public Object get(Object[] keys, Transaction tx) throws TransactionException {
		return parent.getRecordCache().getRecord(getMetaInfo().getRecordMetaInfo(), toKey(keys), tx);
	}

	public Object getForUpdate(Object[] keys, Transaction tx) throws TransactionException {
		return parent.getRecordCache().getRecordForUpdate(getMetaInfo().getRecordMetaInfo(), toKey(keys), tx);
	}

	private Iterator<Object> getKeys(Transaction tx, boolean update) throws TransactionException {
		RelationSetMetaInfo rsmi = (RelationSetMetaInfo) getMetaInfo();
		int[] parentIndex = rsmi.getRelatedParentKeyIndex();
		Object[] k = new Object[parentIndex.length];
		for (int i = 0; i < k.length; i++) {
			k[i] = parent.get(parentIndex[i]);
		}
		Collection<Object> keys = parent.getRecordCache().getRelationKeySet(rsmi, toKey(k), tx, update);
		if (keys == null) {
			return Collections.emptyIterator();
		}
		return keys.iterator();
	}

	private static Object toKey(Object[] k) {
		if (k.length == 1) {
			return k[0];
		}
		return new RecordCompositeKey(k);
	}
}
