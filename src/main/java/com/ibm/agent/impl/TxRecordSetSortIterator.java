/*
 * Builds a sorted snapshot of a transactional record set's records, then just iterates over it.
 * The constructor gathers the relation set's keys, and readAllRecords turns each key into a
 * TxRecord registered with the transaction, then appends the set's created records. The results go
 * into a TreeSet ordered by the given comparator. With update true, keys and records are fetched
 * for update, and updatable() is called on each record kept.
 */
package com.ibm.agent.impl;

import com.ibm.agent.Record;
import com.ibm.agent.TransactionException;
import com.ibm.agent.config.Log;
import com.ibm.agent.manager.RecordMetaInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;

class TxRecordSetSortIterator implements Iterator<Record> {
	private static final String COMPONENT = TxRecordSetSortIterator.class.getName();
	TreeSet<Record> records = null;
	Iterator<Record> iterator = null;
	TxRecordSet txRecSet;
	boolean update = false;		
	boolean checkCreatedRecords = false;
	int	createdRecordCounter = 0;
	int count = 0;	
	ArrayList<TxRecord> createdRecords = null;
	
	TxRecordSetSortIterator(TxRecordSet txRecSet,Comparator<Record> compare) throws TransactionException {
		this(txRecSet,false,compare);
	}
	
	TxRecordSetSortIterator(TxRecordSet txRecSet, boolean update, Comparator<Record> compare) throws TransactionException {
		this.update = update;
		// The TreeSet keeps only one of any records the comparator rates equal (compare returns
		// 0), so the comparator also decides what counts as a duplicate.
		records = new TreeSet<Record>(compare);
		ArrayList<Object> keys = new ArrayList<Object>();
		Iterator<Object> it;
    	// With no cached relation set, the empty keys list supplies the iterator, so only created
    	// records are read.
    	if(txRecSet.getCachedRelationSet() == null)
    		it = keys.iterator();
    	else if(update)
    		it = txRecSet.getCachedRelationSet().getForUpdate(txRecSet.tx);
    	else
    		it = txRecSet.getCachedRelationSet().get(txRecSet.tx);
    	
		while(it.hasNext()) {
			Object key = it.next();
			keys.add(key);
		}
		this.txRecSet = txRecSet;
		readAllRecords(keys);
		iterator = records.iterator();
		
	}

	/**
	 * Reads keys first, then created records, and skips removed ones. For example, with keys
	 * [k1,k2] and one created record, it reads k1 and k2. When count reaches 2 the flag flips and
	 * the loop restarts, reads the created record, and breaks when createdRecordCounter equals the
	 * size.
	 */
	private void readAllRecords(ArrayList<Object> keys) {
		while(true) {
			TxRecord tr = null;
			
			if(checkCreatedRecords) {
				if(createdRecords==null)
					createdRecords = txRecSet.getCreatedRecords();
				if(createdRecords==null) {
					break;
				}
				if (createdRecordCounter < createdRecords.size()) {
					tr = createdRecords.get(createdRecordCounter);
					createdRecordCounter++;
				} else {
					break;
				}
			} else {
				if(count < keys.size()) {
					Object key = keys.get(count++);
					TransactionImpl tx = (TransactionImpl) txRecSet.getTx();
					try {
						
						RecordMetaInfo mi = txRecSet.getMetaInfo().getRecordMetaInfo();
						PersistentTypeImpl pt = (PersistentTypeImpl) mi.getPersistentType();
						CachedRecord rec = null;
						
						// Types in the transaction take the record the transaction already loaded
						// for this record set; other types go through the record cache.
						if(pt.isInTransaction()) {
							rec = tx.getRecordLoadedByRecordSet(mi,key);
							if(Log.debugEnabled())
								Log.debug(((TransactionImpl)txRecSet.getTx()).getPartitionID(), "CET00084D", COMPONENT, "hasNext", new Object[] {rec});
							
						} else {
							if(update)
								rec = txRecSet.getCache().getRecordCache().getRecordForUpdate(txRecSet.getMetaInfo().getRecordMetaInfo(), key, tx);
							else
								rec = txRecSet.getCache().getRecordCache().getRecord(txRecSet.getMetaInfo().getRecordMetaInfo(), key, tx);
						}
						// Reuses the transaction's existing wrapper for this record; otherwise it
						// creates one and registers it with the transaction.
						tr = tx.getTxRecord(rec);
						if(tr == null) {
							tr = new TxRecord(tx, txRecSet.getCache(), txRecSet.getMetaInfo().getRecordMetaInfo(), txRecSet, rec);
							tx.addTxRecord(tr);
						}
						
					} catch (TransactionException e) {
						// readAllRecords declares no checked exceptions, so the failure is
						// rethrown unchecked.
						throw new TransactionRuntimeException(e);
					}
				} else{
					checkCreatedRecords = true;
					continue;
				}
			}
			if(!tr.isRemoved()) {
				if(update)
					tr.updatable();
				records.add(tr);
			}
		}
	}

	@Override
	public boolean hasNext() {
		return iterator.hasNext();
	}

	@Override
	public Record next() {
		return iterator.next();
	}

	@Override
	public void remove() {
		
	}

}
