/*
 * Gives a transaction its own working copy of one cached record. Reads fall through a per-column
 * array of pending values to the shared CachedRecord, and writes stay in that array until commit.
 * A null CachedRecord means the record is new, so commit builds and inserts one; an existing
 * record is instead updated in place or removed, and committed later tells the cache which of the
 * three happened. Record-set columns are wrapped in TxRecordSet so child records use the same
 * transaction, and a record inside a relation set copies its parent's key values into its
 * related-key columns.
 */
package com.ibm.agent.impl;

import com.ibm.agent.Agent;
import com.ibm.agent.Record;
import com.ibm.agent.RecordCompositeKey;
import com.ibm.agent.RecordSet;
import com.ibm.agent.Transaction;
import com.ibm.agent.TransactionException;
import com.ibm.agent.config.Log;
import com.ibm.agent.manager.PersistentType;
import com.ibm.agent.manager.RecordMetaInfo;
import com.ibm.agent.manager.RecordSetMetaInfo;
import com.ibm.agent.manager.RelationSetMetaInfo;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

public class TxRecord implements Record {
	private final static String COMPONENT = TxRecord.class.getName();
	/**
	 * Built with new String so it has its own identity; slots are compared with ==, so a stored
	 * string with the same text is never mistaken for this marker, which means the column was set
	 * to null rather than left unread.
	 */
	static final String NULL_VALUE = new String("NULL_VALUE");
	/**
	 * Kinds of change that commit records in updatedType; 0 means nothing was written, and
	 * committed then does nothing.
	 */
	static final int UPDATED = 1;
	static final int REMOVED = 2;
	static final int INSERTED = 3;
	TransactionImpl tran = null;
	AgentCache cache = null;
	CachedRecord record = null;
	/**
	 * One slot per column: null means not yet read or written, NULL_VALUE an explicit null, a
	 * TxRecordSet a wrapped record-set column, anything else the current value.
	 */
	Object[] txMap = null;
	boolean updatable = false;
	RecordMetaInfo metaInfo;
	TxRecordSet recordSet = null;
	/**
	 * Set only once every related key column holds a non-null value from the parent, so the copy
	 * is not repeated.
	 */
	boolean setRelatedKeys = false;
	boolean removed = false;
	PersistentType persistentType = null;

	/**
	 * Guards markUpdate so the record is handed to the transaction only once.
	 */
	boolean updated = false;
	/**
	 * Key cached by getKey; it is set only when every key column had a value.
	 */
	Object key = null;
	int updatedType = 0;

	TxRecord(Agent agent, AgentCache cache, RecordMetaInfo metaInfo, CachedRecord record) {
		this.cache = cache;
		this.tran = (TransactionImpl) agent.getTransaction();
		this.metaInfo = metaInfo;
		// Sized through size(), which reads metaInfo, so metaInfo must be assigned before this
		// line.
		txMap = new Object[size()];
		this.record = record;
		this.persistentType = metaInfo.getPersistentType();
		checkState();
	}

	TxRecord(Transaction tran, AgentCache cache, RecordMetaInfo metaInfo, CachedRecord record) {
		this.tran = (TransactionImpl) tran;
		this.cache = cache;
		this.metaInfo = metaInfo;
		txMap = new Object[size()];
		this.record = record;
		this.persistentType = metaInfo.getPersistentType();
		checkState();
	}

	TxRecord(Transaction tran, AgentCache cache, RecordMetaInfo metaInfo, TxRecordSet recordSet, CachedRecord record) {
		this.tran = (TransactionImpl) tran;
		this.cache = cache;
		this.metaInfo = metaInfo;
		this.recordSet = recordSet;
		txMap = new Object[size()];
		this.record = record;
		this.persistentType = metaInfo.getPersistentType();
		checkState();
		// Related key columns are filled from the parent as soon as the record is bound to a
		// relation set; if the parent key is still incomplete, get, update and commit try again.
		if (recordSet != null) {
			RecordSetMetaInfo rsmi = recordSet.getMetaInfo();
			if (rsmi instanceof RelationSetMetaInfo) {
				setRelatedKeys((RelationSetMetaInfo) rsmi);
			}
		}
	}

	/**
	 * For an existing record the type is pushed to the cached copy at once; for a new one it is
	 * kept here and applied to the CachedRecord built in commit.
	 */
	public void setPersistentType(PersistentType type) {
		checkState();
		persistentType = type;
		if (record != null) {
			record.setPersistentType(type);
		}
	}

	public RecordMetaInfo getMetaInfo() {
		checkState();
		return metaInfo;
	}

	public Object getKey() {
		checkState();

		// Use cached copy if it is available.
		if (key != null)
			return key;

		// A single-column key is returned as the raw column value; a null value leaves key null,
		// so the next call reads the column again.
		int[] keyIndex = metaInfo.keyIndex();
		if (keyIndex.length == 1) {
			key = get(keyIndex[0]);
			return key;
		}

		// Create key for composite key case.
		boolean allColSet = true;
		Object[] k = new Object[keyIndex.length];
		for (int i = 0; i < k.length; i++) {
			k[i] = get(keyIndex[i]);
			if (k[i] == null)
				allColSet = false;
		}
		// With keyIndex {0, 2} and column 2 still null, a RecordCompositeKey is returned but not
		// cached, so a call after column 2 is set builds the full key.
		RecordCompositeKey rck = new RecordCompositeKey(k);
		if (allColSet) {
			key = rck;
			return key;
		}
		return rck;
	}

	public void updatable() {
		updatable = true;
	}

	public boolean isUpdatable() {
		return updatable;
	}

	/**
	 * Registers the record with the transaction on its first change only; both update and remove
	 * go through here.
	 */
	public void markUpdate() {
		if (!updated) {
			updated = true;
			tran.updateRecord(this);
		}
	}

	public int size() {
		return metaInfo.size();
	}

	public int getIndex(String name) {
		return metaInfo.getIndex(name);
	}

	public PersistentType getPersistentType() {
		return persistentType;
	}

	/**
	 * Built from the cached record only; pending values in txMap are not passed to it.
	 */
	public Record copy() {
		checkState();
		return new CopiedRecord(record);
	}

	public Object get(String name) {
		checkState();
		int index = getIndex(name);
		return get(index);
	}

	public Object get(int i) {
		checkState();
		// Pending or already read values take precedence over the cached record.
		Object v = txMap[i];
		if (v != null) {
			if (v == NULL_VALUE) {
				return null;
			} else {
				return v;
			}
		}
		// Fills the related key columns first, so reading one of them on a child record returns
		// the parent's key value.
		if (recordSet != null) {
			RecordSetMetaInfo rsmi = recordSet.getMetaInfo();
			if (rsmi instanceof RelationSetMetaInfo) {
				setRelatedKeys((RelationSetMetaInfo) rsmi);
			}
		}
		// A new record has no cached copy: a record-set column gets an empty TxRecordSet bound to
		// its relation meta info, and any other unset column reads as null.
		if (record == null) {
			if (metaInfo.isRecordSet(i)) {
				RecordSetMetaInfo rsmi = metaInfo.getRelationSetMetaInfo(i);
				TxRecordSet trs = new TxRecordSet(cache, rsmi, this, tran);
				txMap[i] = trs;
				return trs;
			} else {
				return null;
			}
		}
		// Each value read is kept in txMap, so later reads return the same value even if the
		// cached record changes, and commit writes it back.
		v = record.get(i);
		if (metaInfo.isRecordSet(i)) {
			TxRecordSet trs = new TxRecordSet(cache, (CachedRelationSet) v, this, tran);
			txMap[i] = trs;
			return trs;
		} else {
			txMap[i] = v;
			return v;
		}
	}

	public CachedRecord getCachedRecord() {
		return record;
	}

	public RecordSet getRecordSet(int i) {
		return (RecordSet) this.get(i);
	}

	public RecordSet getRecordSet(String name) {
		return (RecordSet) this.get(name);
	}

	public void update(String name, Object value) {
		checkState();
		int index = getIndex(name);
		// The agent key can be set only on a new record, where record is null; on an existing
		// record the call throws.
		if (record != null && index == metaInfo.getIndexOfAgentKey()) {
			throw new IllegalArgumentException("agent key cannot be updated: " + name);
		}
		update(index, value);
	}

	/**
	 * Checks run in order: agent key, updatable flag, record-set column, then related key. The
	 * value is stored only after all of them pass, so a rejected call stores nothing.
	 */
	public void update(int i, Object value) {
		checkState();
		if (record != null && i == metaInfo.getIndexOfAgentKey()) {
			throw new IllegalArgumentException("agent key cannot be updated: " + i);
		}
		if (!updatable) {
			throw new IllegalStateException("not updatable");
		}
		if (metaInfo.isRecordSet(i)) {
			throw new IllegalStateException("cannot update a record set column");
		}
		if (recordSet != null) {
			RecordSetMetaInfo rsmi = recordSet.getMetaInfo();
			if (rsmi instanceof RelationSetMetaInfo) {
				RelationSetMetaInfo relsmi = (RelationSetMetaInfo) rsmi;
				// Columns that hold the parent's key must stay equal to it, so updating any of
				// them throws.
				int[] index = relsmi.getRelatedKeyIndex();
				for (int j = 0; j < index.length; j++) {
					if (index[j] == i) {
						throw new IllegalArgumentException("relation key[" + i + "] cannot be changed");
					}
				}
				setRelatedKeys((RelationSetMetaInfo) rsmi);
			}
		}
		// Null is stored as NULL_VALUE so commit can tell an explicit null from an untouched
		// column.
		if (value == null) {
			txMap[i] = NULL_VALUE;
		} else {
			txMap[i] = value;
		}
		markUpdate();
	}

	/**
	 * Removes every child record set before marking this record, so the delete cascades down the
	 * relations.
	 */
	public void remove() {
		checkState();
		for (int i = 0; i < txMap.length; i++) {
			if (metaInfo.isRecordSet(i)) {
				TxRecordSet trs;
				// A new record reuses or creates the set through get; an existing one wraps the
				// cached relation set directly.
				if (record == null) {
					trs = (TxRecordSet) get(i);
				} else {
					Object v = record.get(i);
					trs = new TxRecordSet(cache, (CachedRelationSet) v, this, tran);
				}
				txMap[i] = trs;
				trs.remove();
			}
		}
		markUpdate();
		// Set last because get, which the loop calls, fails checkState once removed is true.
		removed = true;
	}

	public boolean isRemoved() {
		return removed;
	}

	/**
	 * Runs without checkState, so it still works for a removed record.
	 */
	public void commit() throws TransactionException {
	
		boolean truelyUpdated = false;
		// Last chance to copy the parent's key values into a child record before it is written.
		if (!setRelatedKeys && recordSet != null) {
			RecordSetMetaInfo rsmi = recordSet.getMetaInfo();
			if (rsmi instanceof RelationSetMetaInfo) {
				setRelatedKeys((RelationSetMetaInfo) rsmi);
			}
		}
		if (record == null) {
			// A record created and removed in the same transaction never reaches the cache.
			if (removed) {
				// do nothing.
				return;
			}
			// Every column is copied: unset ones as null and record-set columns as their cached
			// relation sets.
			CachedRecord cachedRecord = new CachedRecord(metaInfo, cache.getRecordCache());
			cachedRecord.setPersistentType(persistentType);
			for (int i = 0; i < txMap.length; i++) {
				if (txMap[i] instanceof TxRecordSet) {
					cachedRecord.update(i, ((TxRecordSet) txMap[i]).getCachedRelationSet());
				} else if (txMap[i] == NULL_VALUE) {
					cachedRecord.update(i, null);
				} else {
					cachedRecord.update(i, txMap[i]);
				}
			}
			if (Log.debugEnabled()){
				Log.debug(tran.getPartitionID(), "CET00081D", COMPONENT, "insert", new Object[] { cachedRecord });
			}
		
			cache.insertRecord(cachedRecord, tran);
			truelyUpdated = true;
			updatedType = INSERTED;
			record = cachedRecord;
			// Transient records are also handed to the transaction after insertion.
			if(((PersistentTypeImpl) cachedRecord.getPersistentType()).isTransient()){
				tran.addTransientRecord(cachedRecord);
			}
			return;
		} else {
			if (removed) {
				record.remove();
				truelyUpdated = true;
				updatedType = REMOVED;
			} else {
				// Only slots that were read or written are applied, and record-set slots are
				// skipped; if none is applied, updatedType stays 0 and neither the cache nor
				// committed sees a change.
				boolean b = false;
				for (int i = 0; i < txMap.length; i++) {
					if (txMap[i] == null) {
						continue;
					}
					if (txMap[i] instanceof TxRecordSet) {
						continue;
					}
					if (txMap[i] == NULL_VALUE) {
						record.update(i, null);
					} else {
						record.update(i, txMap[i]);
					}
					b = true;
				}
				truelyUpdated = b;
				updatedType = b ? UPDATED : 0;
			}
		}
		if (record != null && truelyUpdated) {
			switch (updatedType) {
			case UPDATED:
				cache.updateRecord(record, tran);
				break;
			case REMOVED:
				cache.removeRecord(record, tran);
				break;
			}
		}
		// Releases the pending values once an existing record has been written.
		txMap = null;
	}

	/**
	 * Runs after commit and uses the updatedType that commit left to tell the cache what changed.
	 */
	public void committed() {
		switch (updatedType) {
		case UPDATED:
			cache.recordUpdated(record);
			break;
		case REMOVED:
			cache.recordRemoved(record);
			break;
		case INSERTED:
			cache.recordInserted(record);
			break;
		}
	}

	public void clear() {
		if (record != null) {
			record.clear();
		}
	}

	public RecordSet getOwnRecordSet() {
		checkState();
		return recordSet;
	}

	/**
	 * Copies parent.get(parentIndex[j]) into slot index[j] for each pair, so related index {1}
	 * with parent index {0} puts the parent's column 0 into column 1. It stops at the first null
	 * without setting the flag, so a later call tries again once the parent key is filled.
	 */
	private void setRelatedKeys(RelationSetMetaInfo relsmi) {
		if (setRelatedKeys) {
			return;
		}
		int[] index = relsmi.getRelatedKeyIndex();
		int[] parentIndex = relsmi.getRelatedParentKeyIndex();
		TxRecord parentRec = (TxRecord) recordSet.getParent();
		for (int j = 0; j < index.length; j++) {
			txMap[index[j]] = parentRec.get(parentIndex[j]);
			if (txMap[index[j]] == null || txMap[index[j]] == NULL_VALUE) {
				return;
			}
		}
		setRelatedKeys = true;
	}

	/**
	 * The typed getters and setters below only cast or pass the value through; a column holding
	 * another type makes a getter throw ClassCastException.
	 */
	public BigDecimal getBigDecimal(int i) {
		return (BigDecimal) get(i);
	}

	public BigDecimal getBigDecimal(String name) {
		return (BigDecimal) get(name);
	}

	public Blob getBlob(int index) {
		return (Blob) get(index);
	}

	public Blob getBlob(String name) {
		return (Blob) get(name);
	}

	public Boolean getBoolean(int index) {
		return (Boolean) get(index);
	}

	public Boolean getBoolean(String name) {
		return (Boolean) get(name);
	}

	public Byte getByte(int index) {
		return (Byte) get(index);
	}

	public Byte getByte(String name) {
		return (Byte) get(name);
	}

	public byte[] getBytes(int index) {
		return (byte[]) get(index);
	}

	public byte[] getBytes(String name) {
		return (byte[]) get(name);
	}

	public Clob getClob(int index) {
		return (Clob) get(index);
	}

	public Clob getClob(String name) {
		return (Clob) get(name);
	}

	public Date getDate(int index) {
		return (Date) get(index);
	}

	public Date getDate(String name) {
		return (Date) get(name);
	}

	public Double getDouble(int index) {
		return (Double) get(index);
	}

	public Double getDouble(String name) {
		return (Double) get(name);
	}

	public Float getFloat(int index) {
		return (Float) get(index);
	}

	public Float getFloat(String name) {
		return (Float) get(name);
	}

	public Integer getInt(int index) {
		return (Integer) get(index);
	}

	public Integer getInt(String name) {
		return (Integer) get(name);
	}

	public Short getShort(int index) {
		return (Short) get(index);
	}

	public Short getShort(String name) {
		return (Short) get(name);
	}

	public Long getLong(int index) {
		return (Long) get(index);
	}

	public Long getLong(String name) {
		return (Long) get(name);
	}

	public String getString(int index) {
		return (String) get(index);
	}

	public String getString(String name) {
		return (String) get(name);
	}

	public Time getTime(int index) {
		return (Time) get(index);
	}

	public Time getTime(String name) {
		return (Time) get(name);
	}

	public Timestamp getTimestamp(int index) {
		return (Timestamp) get(index);
	}

	public Timestamp getTimestamp(String name) {
		return (Timestamp) get(name);
	}

	public void updateBigDecimal(int i, BigDecimal v) {
		update(i, v);
	}

	public void updateBigDecimal(String name, BigDecimal v) {
		update(name, v);
	}

	public void updateBlob(int index, Blob v) {
		update(index, v);
	}

	public void updateBlob(String name, Blob v) {
		update(name, v);
	}

	public void updateBoolean(int index, Boolean v) {
		update(index, v);
	}

	public void updateBoolean(String name, Boolean v) {
		update(name, v);
	}

	public void updateByte(int index, Byte v) {
		update(index, v);
	}

	public void updateByte(String name, Byte v) {
		update(name, v);
	}

	public void updateBytes(int index, byte[] v) {
		update(index, v);
	}

	public void updateBytes(String name, byte[] v) {
		update(name, v);
	}

	public void updateClob(int index, Clob v) {
		update(index, v);
	}

	public void updateClob(String name, Clob v) {
		update(name, v);
	}

	public void updateDate(int index, Date v) {
		update(index, v);
	}

	public void updateDate(String name, Date v) {
		update(name, v);
	}

	public void updateDouble(int index, Double v) {
		update(index, v);
	}

	public void updateDouble(String name, Double v) {
		update(name, v);
	}

	public void updateFloat(int index, Float v) {
		update(index, v);
	}

	public void updateFloat(String name, Float v) {
		update(name, v);
	}

	public void updateInt(int index, Integer v) {
		update(index, v);
	}

	public void updateInt(String name, Integer v) {
		update(name, v);
	}

	public void updateShort(int index, Short v) {
		update(index, v);
	}

	public void updateShort(String name, Short v) {
		update(name, v);
	}

	public void updateLong(int index, Long v) {
		update(index, v);
	}

	public void updateLong(String name, Long v) {
		update(name, v);
	}

	public void updateString(int index, String v) {
		update(index, v);
	}

	public void updateString(String name, String v) {
		update(name, v);
	}

	public void updateTime(int index, Time v) {
		update(index, v);
	}

	public void updateTime(String name, Time v) {
		update(name, v);
	}

	public void updateTimestamp(int index, Timestamp v) {
		update(index, v);
	}

	public void updateTimestamp(String name, Timestamp v) {
		update(name, v);
	}

	@Override
	public String toString() {
		return "Tx:" + record;
	}

	/**
	 * Called by the accessors; the transaction may reject the call based on its status, and any
	 * use after remove throws.
	 */
	private final void checkState() {
		tran.checkStatus();
		if (removed) {
			throw new IllegalStateException("removed");
		}
	}

}
