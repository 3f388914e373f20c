package com.ibm.agent.impl;

import com.ibm.agent.Record;
import com.ibm.agent.TransactionException;
import com.ibm.agent.config.Log;
import com.ibm.agent.manager.RecordMetaInfo;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Walks the relation keys captured at construction, then the set's created records, and skips
 * records marked removed.
 */
class TxRecordSetIterator implements Iterator<Record> {
	private static final String COMPONENT = TxRecordSetIterator.class.getName();
	ArrayList<Object> keys = new ArrayList<Object>();
	TxRecordSet txRecSet;
	int count=0;
	Record next=null;
	boolean update = false;
	boolean checkCreatedRecords = false;
	int createdRecordCounter = 0;
	ArrayList<TxRecord> createdRecords = null;
	
	TxRecordSetIterator(TxRecordSet txRecSet) throws TransactionException {
		this(txRecSet,false);
	}
	
	/**
	 * With update true, keys are read for update and every record handed out is marked updatable.
	 */
	TxRecordSetIterator(TxRecordSet txRecSet, boolean update) throws TransactionException {
		
		this.update = update;
		Iterator<Object> it;
    	if(txRecSet.getCachedRelationSet() == null)
    		it = keys.iterator();
    	else if(update)
    		it = txRecSet.getCachedRelationSet().getForUpdate(txRecSet.tx);
    	else
    		it = txRecSet.getCachedRelationSet().get(txRecSet.tx);
    	
		// Keys are copied into a list here, so the list does not change if the relation set
		// changes later.
		while(it.hasNext()) {
			Object key = it.next();
			keys.add(key);
		}
		this.txRecSet = txRecSet;
	}

	@Override
	public boolean hasNext() {
		if(Log.debugEnabled())
			Log.debug(((TransactionImpl)txRecSet.getTx()).getPartitionID(), "CET00082D", COMPONENT, "hasNext", new Object[] {keys});
		while(true) {
			TxRecord tr = null;
			
			if(checkCreatedRecords) {
				// Fetched once. Null means there are no created records, which ends the iteration.
				if(createdRecords==null)
					createdRecords = txRecSet.getCreatedRecords();
				if(createdRecords==null) {
					next = null;
					return false;
				}
				if (createdRecordCounter < createdRecords.size()) {
					tr = createdRecords.get(createdRecordCounter);
					createdRecordCounter++;
				} else {
					next = null;
					return false;
				}
			} else {
				if(count < keys.size()) {
					Object key = keys.get(count++);
					TransactionImpl tx = (TransactionImpl) txRecSet.getTx();
					try {
						
						CachedRecord rec = null;
						RecordMetaInfo mi = txRecSet.getMetaInfo().getRecordMetaInfo();
						PersistentTypeImpl pt = (PersistentTypeImpl) mi.getPersistentType();
						// When the persistent type is in the transaction, the record comes from
						// the transaction instead of the record cache.
						if(pt.isInTransaction()) {
							rec = tx.getRecordLoadedByRecordSet(mi,key);
							if(Log.debugEnabled())
								Log.debug(((TransactionImpl)txRecSet.getTx()).getPartitionID(), "CET00083D", COMPONENT, "hasNext", new Object[] {rec});
						} else {
							if(update)
								rec = txRecSet.getCache().getRecordCache().getRecordForUpdate(mi, key, tx);
							else
								rec = txRecSet.getCache().getRecordCache().getRecord(mi, key, tx);
						}
						tr = tx.getTxRecord(rec);
						// Reuses the transaction's existing TxRecord so the same record is not
						// wrapped twice.
						if(tr == null) {
							tr = new TxRecord(tx, txRecSet.getCache(), txRecSet.getMetaInfo().getRecordMetaInfo(), txRecSet, rec);
							tx.addTxRecord(tr);
						}
						
					} catch (TransactionException e) {
						// Iterator methods cannot throw checked exceptions, so the failure is
						// wrapped.
						throw new TransactionRuntimeException(e);
					}
				} else{
					checkCreatedRecords = true;
					continue;
				}
			}
			if(!tr.isRemoved()) {
				next = tr;
				if(update)
					tr.updatable();
				return next != null;
			}
		}
	}

	@Override
	public Record next() {
		return next;
	}

	@Override
	public void remove() {
	}

}
