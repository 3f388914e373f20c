package com.ibm.agent.impl;

import com.ibm.agent.Record;
import com.ibm.agent.RecordCompositeKey;
import com.ibm.agent.RecordSet;
import com.ibm.agent.manager.PersistentType;
import com.ibm.agent.manager.RecordMetaInfo;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * A Record holds SQL Record information(not including associated RecordSets)
 */
public class CopiedRecord implements Record {

	/**
	 * Constructor
	 * @param rec Target Record
	 */
	public CopiedRecord(Record rec) {
		// Builds a detached snapshot: a new array sized by rec.size(), filled with the same
		// element objects as rec. Mutable values such as Blob or byte[] therefore stay shared with
		// the source.
		metaInfo = rec.getMetaInfo();
		values = new Object[rec.size()];
		for (int i = 0; i < values.length; i++) {
			Object v =rec.get(i); 
			// RecordSet columns are left null, so getRecordSet on a copy returns null for them
			// until update stores something there.
			if (!(v instanceof RecordSet)) { 
				values[i] = v;
			}
		}
	}
	
	/**
	 * These field initializers run before the constructor body even though they appear after it,
	 * so values = null never overwrites the array built there.
	 */
	RecordMetaInfo metaInfo; 
	Object[] values = null;
	
    /**
     * Returns Record's MetaInfo information
     */
    public RecordMetaInfo getMetaInfo() {
    	return metaInfo;
    }
    
    /**
     * Returns index if the column is exist in schema
     */
    public int getIndex(String name) {
    	return metaInfo.getIndex(name);
    }

    /**
     * Returns persistentType information defined in DD 
     */
    public PersistentType getPersistentType() {
    	return metaInfo.getPersistentType();
    }

    /**
     * Returns key(composite key if multiple key column exists)
     */
    public Object getKey() {
    	// A single key column returns its raw value. Any other count, including zero, returns a
    	// RecordCompositeKey whose parts follow keyIndex order. For keyIndex {2, 0} the key holds
    	// values[2] then values[0].
    	int[] keyIndex = this.metaInfo.keyIndex();
        if (keyIndex.length == 1) {
            return this.get(keyIndex[0]);
        }
        else {
            Object[] k = new Object[keyIndex.length];
            for (int i = 0; i < k.length; i++) {
            	k[i] = this.get(keyIndex[i]);
			}
            return new RecordCompositeKey(k);
        }
    }
    
    /**
     * Unupported operation
     */
    public void remove() {
    	//unsupported operation
    }
    
    /**
     * Returns size of column 
     */
    public int size() {
    	// Reports the meta info's column count, not values.length. The array length comes from the
    	// source record's size().
    	return metaInfo.size();
    }
    
    /**
     * Returns RecordSet to which the record has belonged, unsupported operation(always null)
     */
    public RecordSet getOwnRecordSet() {
    	//unsupported operation
    	return null;
    }

    /**
     * Returns Copy of this record
     */
    public Record copy() {
    	// Copying a copy again yields a new array, but the element objects are still shared.
    	return new CopiedRecord(this);
    }

    /**
     * Returns a Column object
     */
    public Object get(String name) {
    	// The index from getIndex is used unchecked. An index outside the array throws
    	// ArrayIndexOutOfBoundsException.
    	int i = metaInfo.getIndex(name);
    	return this.get(i);
    }

    public Object get(int i) {
    	return this.values[i];
    }

    public RecordSet getRecordSet(int i) {
    	// This is a plain cast. A stored non-RecordSet value throws ClassCastException, and null
    	// is returned as is.
    	return (RecordSet)this.get(i);
    }

    public RecordSet getRecordSet(String name) {
    	return (RecordSet)this.get(name);
    }
    
    public void update(String name, Object value) {
    	int i = this.metaInfo.getIndex(name);
    	// There is no check against the column type, so any object is stored. A later typed getter
    	// may then fail its cast.
    	this.values[i] = value;
    }

    public void update(int i, Object value) {
    	this.values[i] = value;
    }

    /**
     * Returns BigDecimal object
     */
    public BigDecimal getBigDecimal(int i) {
    	// This and the other typed getters only cast and never convert. An Integer read through
    	// getLong throws ClassCastException, while null passes through for every type.
    	return (BigDecimal)this.get(i);
    }

    /**
     * Returns BigDecimal object
     */
    public BigDecimal getBigDecimal(String name) {
    	return (BigDecimal)this.get(name);
    }

    /**
     * Returns Blob object
     */
    public Blob getBlob(int index) {
    	return (Blob)this.get(index);
    }

    /**
     * Returns Blob object
     */
    public Blob getBlob(String name) {
    	return (Blob)this.get(name);
    }

    /**
     * Returns Boolean object
     */
    public Boolean getBoolean(int index) {
    	return (Boolean)this.get(index);
    }

    /**
     * Returns Boolean object
     */
    public Boolean getBoolean(String name) {
    	return (Boolean)this.get(name);
    }

    /**
     * Returns Byte object
     */
    public Byte getByte(int index) {
    	return (Byte)this.get(index);
    }

    /**
     * Returns Byte object
     */
    public Byte getByte(String name) {
    	return (Byte)this.get(name);
    }

    /**
     * Returns Byte array
     */
    public byte[] getBytes(int index) {
    	return (byte[])this.get(index);
    }
    
    /**
     * Returns Byte array
     */
    public byte[] getBytes(String name) {
    	return (byte[])this.get(name);
    }
    
    /**
     * Returns Clob object
     */
    public Clob getClob(int index) {
    	return (Clob)this.get(index);
    }

    /**
     * Returns Clob object
     */
    public Clob getClob(String name) {
    	return (Clob)this.get(name);
    }

    /**
     * Returns Date object
     */
    public Date getDate(int index) {
    	return (Date)this.get(index);
    }
    
    /**
     * Returns Date object
     */
    public Date getDate(String name) {
    	return (Date)this.get(name);
    }

    /**
     * Returns Double object
     */
    public Double getDouble(int index) {
    	return (Double)this.get(index);
    }

    /**
     * Returns Double object
     */
    public Double getDouble(String name) {
    	return (Double)this.get(name);
    }

    /**
     * Returns Float object
     */
    public Float getFloat(int index) {
    	return (Float)this.get(index);
    }

    /**
     * Returns Float object
     */
    public Float getFloat(String name) {
    	return (Float)this.get(name);
    }

    /**
     * Returns Integer object
     */
    public Integer getInt(int index) {
    	return (Integer)this.get(index);
    }

    /**
     * Returns Integer object
     */
    public Integer getInt(String name) {
    	return (Integer)this.get(name);
    }

    /**
     * Returns Short object
     */
    public Short getShort(int index) {
    	return (Short)this.get(index);
    }
    
    /**
     * Returns Short object
     */
    public Short getShort(String name) {
    	return (Short)this.get(name);
    }

    /**
     * Returns Long object
     */
    public Long getLong(int index) {
    	return (Long)this.get(index);
    }

    /**
     * Returns Long object
     */
    public Long getLong(String name) {
    	return (Long)this.get(name);
    }

    /**
     * Returns String object
     */
    public String getString(int index) {
    	return (String)this.get(index);
    }

    /**
     * Returns String object
     */
    public String getString(String name) {
    	return (String)this.get(name);
    }

    /**
     * Returns Time object
     */
    public Time getTime(int index) {
    	return (Time)this.get(index);
    }

    /**
     * Returns Time object
     */
    public Time getTime(String name) {
    	return (Time)this.get(name);
    }

    /**
     * Returns Timestamp object
     */
    public Timestamp getTimestamp(int index) {
    	return (Timestamp)this.get(index);
    }

    /**
     * Returns Timestamp object
     */
    public Timestamp getTimestamp(String name) {
    	return (Timestamp)this.get(name);
    }
    
    /**
     * Update BigDecimal value of a column
     */
    public void updateBigDecimal(int i, BigDecimal v) {
    	// The typed update methods just delegate to update, so the parameter type is the only
    	// check on what is stored.
    	update(i, v);
    }

    /**
     * Update BigDecimal value of a column
     */
    public void updateBigDecimal(String name, BigDecimal v) {
    	update(name, v);
    }

    /**
     * Update Blob value of a column
     */
    public void updateBlob(int index, Blob v) {
    	update(index, v);
    }

    /**
     * Update Blob value of a column
     */
    public void updateBlob(String name, Blob v) {
    	update(name, v);
    }

    /**
     * Update Boolean value of a column
     */
    public void updateBoolean(int index, Boolean v) {
    	update(index, v);
    }

    /**
     * Update Boolean value of a column
     */
    public void updateBoolean(String name, Boolean v) {
    	update(name, v);
    }

    /**
     * Update Byte value of a column
     */
    public void updateByte(int index, Byte v) {
    	update(index, v);
    }

    /**
     * Update Byte value of a column
     */
    public void updateByte(String name, Byte v) {
    	update(name, v);
    }
    
    /**
     * Update Byte array value of a column
     */
    public void updateBytes(int index, byte v[]) {
    	update(index, v);
    }

    /**
     * Update Byte array value of a column
     */
    public void updateBytes(String name, byte v[]) {
    	update(name, v);
    }

    /**
     * Update Clob value of a column
     */
    public void updateClob(int index, Clob v) {
    	update(index, v);
    }

    /**
     * Update Clob value of a column
     */
    public void updateClob(String name, Clob v) {
    	update(name, v);
    }

    /**
     * Update Date value of a column
     */
    public void updateDate(int index, Date v) {
    	update(index, v);
    }

    /**
     * Update Date value of a column
     */
    public void updateDate(String name, Date v) {
    	update(name, v);
    }

    /**
     * Update Double value of a column
     */
    public void updateDouble(int index, Double v) {
    	update(index, v);
    }

    /**
     * Update Double value of a column
     */
    public void updateDouble(String name, Double v) {
    	update(name, v);
    }
    
    /**
     * Update Float value of a column
     */
    public void updateFloat(int index, Float v) {
    	update(index, v);
    }

    /**
     * Update Float value of a column
     */
    public void updateFloat(String name, Float v) {
    	update(name, v);
    }

    /**
     * Update Integer value of a column
     */
    public void updateInt(int index, Integer v) {
    	update(index, v);
    }
    
    /**
     * Update Integer value of a column
     */
    public void updateInt(String name, Integer v) {
    	update(name, v);
    }

    /**
     * Update Short value of a column
     */
    public void updateShort(int index, Short v) {
    	update(index, v);
    }

    /**
     * Update Short value of a column
     */
    public void updateShort(String name, Short v) {
    	update(name, v);
    }

    /**
     * Update Long value of a column
     */
    public void updateLong(int index, Long v) {
    	update(index, v);
    }

    /**
     * Update Long value of a column
     */
    public void updateLong(String name, Long v) {
    	update(name, v);
    }

    /**
     * Update String value of a column
     */
    public void updateString(int index, String v) {
    	update(index, v);
    }

    /**
     * Update String value of a column
     */
    public void updateString(String name, String v) {
    	update(name, v);
    }

    /**
     * Update Time value of a column
     */
    public void updateTime(int index, Time v) {
    	update(index, v);
    }

    /**
     * Update Time value of a column
     */
    public void updateTime(String name, Time v) {
    	update(name, v);
    }

    /**
     * Update Timestamp value of a column
     */
    public void updateTimestamp(int index, Timestamp v) {
    	update(index, v);
    }

    /**
     * Update Timestamp value of a column
     */
    public void updateTimestamp(String name, Timestamp v) {
    	update(name, v);
    }

}
