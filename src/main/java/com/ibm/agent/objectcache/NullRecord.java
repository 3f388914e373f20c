/*
 * Record that holds nothing: every getter returns null except getBoolean, which returns false, and
 * getIndex and size, which return 0. Every update and remove call is ignored, so reads after a
 * write still see the same empty answers. Any method can be called on it without a
 * NullPointerException, but most reads hand null back to the caller. Its text form is the fixed
 * string NULLOBJECT.
 */
package com.ibm.agent.objectcache;

import com.ibm.agent.Record;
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
 * equals and hashCode are not overridden, so two instances compare by identity.
 */
public class NullRecord implements Record {

	@Override
	public PersistentType getPersistentType() {
		// Neither a persistent type nor meta info is exposed, so code that reads getMetaInfo from
		// this record must handle null.
		return null;
	}

	@Override
	public Record copy() {
		// copy returns null rather than a new NullRecord, so the result of copying is a plain
		// null.
		return null;
	}

	@Override
	public Object get(String name) {
		// Name and index lookups alike ignore their argument; any name or index gives the same
		// empty answer.
		return null;
	}

	@Override
	public Object get(int index) {
		return null;
	}

	@Override
	public RecordSet getRecordSet(int index) {
		return null;
	}

	@Override
	public RecordSet getRecordSet(String name) {
		return null;
	}

	@Override
	public BigDecimal getBigDecimal(int index) {
		return null;
	}

	@Override
	public BigDecimal getBigDecimal(String name) {
		return null;
	}

	@Override
	public Blob getBlob(int index) {
		return null;
	}

	@Override
	public Blob getBlob(String name) {
		return null;
	}

	@Override
	public Boolean getBoolean(int index) {
		// Unlike the other typed getters this returns Boolean.FALSE by autoboxing, so a caller
		// that unboxes it to a boolean gets false instead of a NullPointerException.
		return false;
	}

	@Override
	public Boolean getBoolean(String name) {
		// Gives the same false result for any name.
		return false;
	}

	@Override
	public Byte getByte(int index) {
		// A null Byte throws NullPointerException when unboxed into a primitive byte; the same
		// holds for the other numeric getters below.
		return null;
	}

	@Override
	public Byte getByte(String name) {
		return null;
	}

	@Override
	public byte[] getBytes(int index) {
		return null;
	}

	@Override
	public byte[] getBytes(String name) {
		return null;
	}

	@Override
	public Clob getClob(int index) {
		return null;
	}

	@Override
	public Clob getClob(String name) {
		return null;
	}

	@Override
	public Date getDate(int index) {
		return null;
	}

	@Override
	public Date getDate(String name) {
		return null;
	}

	@Override
	public Double getDouble(int index) {
		return null;
	}

	@Override
	public Double getDouble(String name) {
		return null;
	}

	@Override
	public Float getFloat(int index) {
		return null;
	}

	@Override
	public Float getFloat(String name) {
		return null;
	}

	@Override
	public int getIndex(String name) {
		// Returns 0 for every name, so the result cannot tell a known field from an unknown one.
		return 0;
	}

	@Override
	public Integer getInt(int index) {
		return null;
	}

	@Override
	public Integer getInt(String name) {
		return null;
	}

	@Override
	public Object getKey() {
		// Every instance has a null key, so keys cannot tell two instances apart.
		return null;
	}

	@Override
	public Long getLong(int index) {
		return null;
	}

	@Override
	public Long getLong(String name) {
		return null;
	}

	@Override
	public RecordMetaInfo getMetaInfo() {
		return null;
	}

	@Override
	public RecordSet getOwnRecordSet() {
		// getRecordSet and getOwnRecordSet return null, never an empty set.
		return null;
	}

	@Override
	public Short getShort(int index) {
		return null;
	}

	@Override
	public Short getShort(String name) {
		return null;
	}

	@Override
	public String getString(int index) {
		return null;
	}

	@Override
	public String getString(String name) {
		return null;
	}

	@Override
	public Time getTime(int index) {
		return null;
	}

	@Override
	public Time getTime(String name) {
		return null;
	}

	@Override
	public Timestamp getTimestamp(int index) {
		return null;
	}

	@Override
	public Timestamp getTimestamp(String name) {
		return null;
	}

	/**
	 * Changes no state, like every update method below.
	 */
	@Override
	public void remove() {

	}

	@Override
	public int size() {
		// Reports 0 fields, in line with get returning null for any index.
		return 0;
	}

	@Override
	public void update(String name, Object value) {

	}

	@Override
	public void update(int index, Object value) {

	}

	@Override
	public void updateBigDecimal(int index, BigDecimal value) {

	}

	@Override
	public void updateBigDecimal(String name, BigDecimal value) {

	}

	@Override
	public void updateBlob(int index, Blob value) {

	}

	@Override
	public void updateBlob(String name, Blob value) {

	}

	@Override
	public void updateBoolean(int index, Boolean value) {

	}

	@Override
	public void updateBoolean(String name, Boolean value) {

	}

	@Override
	public void updateByte(int index, Byte value) {

	}

	@Override
	public void updateByte(String name, Byte value) {

	}

	@Override
	public void updateBytes(int index, byte[] value) {

	}

	@Override
	public void updateBytes(String name, byte[] value) {

	}

	@Override
	public void updateClob(int index, Clob value) {

	}

	@Override
	public void updateClob(String name, Clob value) {

	}

	@Override
	public void updateDate(int index, Date value) {

	}

	@Override
	public void updateDate(String name, Date value) {

	}

	@Override
	public void updateDouble(int index, Double value) {

	}

	@Override
	public void updateDouble(String name, Double value) {

	}

	@Override
	public void updateFloat(int index, Float value) {

	}

	@Override
	public void updateFloat(String name, Float value) {

	}

	@Override
	public void updateInt(int index, Integer value) {

	}

	@Override
	public void updateInt(String name, Integer value) {

	}

	@Override
	public void updateLong(int index, Long value) {

	}

	@Override
	public void updateLong(String name, Long value) {

	}

	@Override
	public void updateShort(int index, Short value) {

	}

	@Override
	public void updateShort(String name, Short value) {

	}

	@Override
	public void updateString(int index, String value) {

	}

	@Override
	public void updateString(String name, String value) {

	}

	@Override
	public void updateTime(int index, Time value) {

	}

	@Override
	public void updateTime(String name, Time value) {

	}

	@Override
	public void updateTimestamp(int index, Timestamp value) {

	}

	@Override
	public void updateTimestamp(String name, Timestamp value) {

	}

      @Override 
      public String toString()
      {
	 // The same string comes back for every instance and carries no field data.
	 return "NULLOBJECT";
      }
}
