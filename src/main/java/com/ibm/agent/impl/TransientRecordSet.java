/*
 * Collects records created in a transaction, grouped by record type and then key, and later
 * registers them as accessed records of a transaction. The map is built on the first addRecord,
 * and a record with a repeated type and key replaces the earlier one.
 */
package com.ibm.agent.impl;

import com.ibm.agent.config.Log;
import com.ibm.agent.manager.RecordMetaInfo;

import java.util.HashMap;

public class TransientRecordSet {

	private static final String COMPONENT = TransientRecordSet.class.getName();
	
	TransactionImpl tx;
	HashMap<RecordMetaInfo, HashMap<Object, CachedRecord>> records = null;
	
	TransientRecordSet(TransactionImpl tx) {
		this.tx = tx;
	}
	
	void addRecord(CachedRecord rec) {
		if (Log.debugEnabled()) {
			Log.debug(tx.getPartitionID(), "CET00078D", COMPONENT, "addRecords", new Object[] {rec});
		}

		if (records == null) {
			records = new HashMap<RecordMetaInfo, HashMap<Object, CachedRecord>>(10);
		}
		HashMap<Object, CachedRecord> map = records.get(rec.getMetaInfo());
		if (map == null) {
			map = new HashMap<Object, CachedRecord>(10);
			records.put(rec.getMetaInfo(), map);
		}
		map.put(rec.getKey(), rec);
	}
	
	void setTransientRecordsToTx(TransactionImpl tx) {
		if (Log.debugEnabled()) {
			Log.debug(tx.getPartitionID(), "CET00079D", COMPONENT, "setTransientRecordsToTx", new Object[] {records});
		}
		
		// Does nothing if no record was ever added; otherwise every stored record is added to the
		// given transaction, which need not be the one this set was built with.
		if (records == null) {
			return;
		}
		for (HashMap<Object, CachedRecord> map : records.values()) {
			for (CachedRecord rec : map.values()) {
				tx.addAccessedRecord(rec);
			}
		}
	}
}
