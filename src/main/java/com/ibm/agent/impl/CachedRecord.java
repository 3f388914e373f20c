package com.ibm.agent.impl;

import com.ibm.agent.Record;
import com.ibm.agent.RecordCompositeKey;
import com.ibm.agent.RecordSet;
import com.ibm.agent.manager.PersistentType;
import com.ibm.agent.manager.RecordMetaInfo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * The committed state of one record as the record cache keeps it (in the grid, one map entry).
 * Changes made in a transaction stay in its TxRecord and reach this object only at commit; the old
 * values kept since the last clear let the view caches move the record between relation sets.
 * Meta info, cache and persistent type are not serialized: a copy read back is not initialized
 * until initialize gives them again.
 */
public class CachedRecord implements Record, Serializable, Cloneable {

	private static final long serialVersionUID = 1745163920484917363L;

	transient RecordMetaInfo metaInfo;
	transient RecordCache cache;
	transient PersistentType persistentType = null;
	Object[] values;
	Object[] oldValues = null;
	boolean removed = false;
	long cachedTime;

	public CachedRecord(RecordMetaInfo metaInfo, RecordCache cache) {
		this(metaInfo, new Object[metaInfo.size()], cache);
	}

	/**
	 * The array is kept, not copied. Record set columns may be null in it.
	 */
	public CachedRecord(RecordMetaInfo metaInfo, Object[] values, RecordCache cache) {
		this.metaInfo = metaInfo;
		this.values = values;
		this.cache = cache;
		this.cachedTime = System.currentTimeMillis();
	}

	public boolean isInitialized() {
		return metaInfo != null;
	}

	public void initialize(RecordCache cache, RecordMetaInfo metaInfo) {
		this.cache = cache;
		this.metaInfo = metaInfo;
	}

	public long getCachedTime() {
		return cachedTime;
	}

	public boolean isNull() {
		return false;
	}

	public RecordCache getRecordCache() {
		return cache;
	}

	public RecordMetaInfo getMetaInfo() {
		return metaInfo;
	}

	public int getIndex(String name) {
		return metaInfo.getIndex(name);
	}

	public int size() {
		return metaInfo.size();
	}

	/**
	 * The type set for this record, else the one of its record type.
	 */
	public PersistentType getPersistentType() {
		if (persistentType == null) {
			return metaInfo.getPersistentType();
		}
		return persistentType;
	}

	public void setPersistentType(PersistentType type) {
		persistentType = type;
	}

	public Object getKey() {
		return makeKey(values);
	}

	/**
	 * The key the record had before the changes since the last clear.
	 */
	public Object getOldKey() {
		if (oldValues == null) {
			return getKey();
		}
		Object[] v = new Object[values.length];
		for (int i = 0; i < v.length; i++) {
			v[i] = (oldValues[i] == null) ? values[i] : oldValues[i];
		}
		return makeKey(v);
	}

	private Object makeKey(Object[] v) {
		int[] keyIndex = metaInfo.keyIndex();
		if (keyIndex.length == 1) {
			return v[keyIndex[0]];
		}
		Object[] k = new Object[keyIndex.length];
		for (int i = 0; i < k.length; i++) {
			k[i] = v[keyIndex[i]];
		}
		return new RecordCompositeKey(k);
	}

	/**
	 * Null when the column has not changed since the last clear.
	 */
	public Object getOldValue(int i) {
		if (oldValues == null) {
			return null;
		}
		return oldValues[i];
	}

	/**
	 * A record set column reads as the relation set of this record.
	 */
	public Object get(int i) {
		if (values[i] == null && metaInfo.isRecordSet(i)) {
			values[i] = new CachedRelationSet(this, i);
		}
		return values[i];
	}

	public Object get(String name) {
		return get(metaInfo.getIndex(name));
	}

	/**
	 * The first change of a column after a clear keeps the value it replaces. A column that had no
	 * value keeps the new one, so a new record counts as moved into the relation set of its keys.
	 */
	public void update(int i, Object value) {
		if (oldValues == null) {
			oldValues = new Object[values.length];
		}
		if (oldValues[i] == null) {
			oldValues[i] = (values[i] == null) ? value : values[i];
		}
		values[i] = value;
	}

	public void update(String name, Object value) {
		update(metaInfo.getIndex(name), value);
	}

	public void remove() {
		removed = true;
	}

	public boolean isRemoved() {
		return removed;
	}

	/**
	 * Forgets the old values once the change is committed.
	 */
	public void clear() {
		oldValues = null;
	}

	public Record copy() {
		return new CopiedRecord(this);
	}

	public RecordSet getOwnRecordSet() {
		return null;
	}

	/**
	 * Record sets are read through TxRecord; the cached record holds only the relation.
	 */
	public RecordSet getRecordSet(int i) {
		return null;
	}

	public RecordSet getRecordSet(String name) {
		return null;
	}

	@Override
	public String toString() {
		StringBuffer s = new StringBuffer("RECORD:");
		s.append(metaInfo == null ? null : metaInfo.getRecordType());
		s.append(" ");
		for (int i = 0; i < values.length; i++) {
			s.append("/");
			s.append(values[i]);
		}
		s.append(" pt:");
		s.append(persistentType);
		return s.toString();
	}

	public BigDecimal getBigDecimal(int index) {
		return (BigDecimal) get(index);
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

	public void updateBigDecimal(int index, BigDecimal v) {
		update(index, v);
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
}
