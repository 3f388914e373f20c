package com.ibm.agent;

import com.ibm.agent.manager.PersistentType;
import com.ibm.agent.manager.RecordMetaInfo;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * An interface for Record object
 * 
 */
public interface Record {
  /**
   * Gets the value of a particular field in this record.
   */
  public Object get(String fieldName);

  /**
   * Gets the value of a particular field in this record.
   */
  public Object get(int fieldIndex);

  /**
   * Updates the field with the specified value.
   */
  public void update(String fieldName, Object value);

  /**
   * Updates the field with the specified value.
   */
  public void update(int fieldIndex, Object value);

  /**
   * Removes this record.
   */
  public void remove();

  /**
   * Gets the index of the specified fieldName.
   */
  public int getIndex(String fieldName);

  /**
   * Gets the number of fields.
   */
  public int size();

  /**
   * Gets the persistent type of this record.
   */
  public PersistentType getPersistentType();

  /**
   * Gets the key value of this record.
   */
  public Object getKey();

  /**
   * Copies this record.
   */
  public Record copy();

  /**
   * Gets the meta information of this record.
   */
  public RecordMetaInfo getMetaInfo();

  /**
   * Gets the record set that contains this record.
   */
  public RecordSet getOwnRecordSet();
  
  /**
   * Access the field that includes a recordset of objects.
   * @param fieldIndex
   * @return The recordset of the object.
   */
  public RecordSet getRecordSet(int fieldIndex);
  
  /**
   * Access the field that includes a recordset of objects of a specified name.
   * @param fieldName
   * @return The recordset of the object.
   */
  public RecordSet getRecordSet(String fieldName);
  
  
  /**
   * Typed getters come in pairs, one by field index and one by field name; getIndex maps a name to
   * its index. The return types are boxed, so a caller unboxing to a primitive must handle a null
   * result.
   */
  public BigDecimal getBigDecimal(int index);
  public BigDecimal getBigDecimal(String fieldName);
  
  /**
   * Blob and Clob here are the java.sql interfaces, not byte arrays or strings.
   */
  public Blob getBlob(int index);
  public Blob getBlob(String fieldName);
  
  public Boolean getBoolean(int index);
  public Boolean getBoolean(String fieldName);
  
  public Byte getByte(int index);
  public Byte getByte(String fieldName);
  
  /**
   * Unlike getBlob, this returns a plain byte array.
   */
  public byte[] getBytes(int index);
  public byte[] getBytes(String fieldName);
  
  public Clob getClob(int index);
  public Clob getClob(String fieldName);
  
  /**
   * Date, Time and Timestamp are the java.sql types, not java.util.Date.
   */
  public Date getDate(int index);
  public Date getDate(String fieldName);
  
  public Double getDouble(int index);
  public Double getDouble(String fieldName);
  
  public Float getFloat(int index);
  public Float getFloat(String fieldName);
  
  public Integer getInt(int index);
  public Integer getInt(String fieldName);
  
  public Short getShort(int index);
  public Short getShort(String fieldName);
  
  public Long getLong(int index);
  public Long getLong(String fieldName);
  
  public String getString(int index);
  public String getString(String fieldName);
  
  public Time getTime(int index);
  public Time getTime(String fieldName);
  
  public Timestamp getTimestamp(int index);
  public Timestamp getTimestamp(String fieldName);
  
  
  
  /**
   * Typed updaters mirror the getters pair for pair. Each takes the boxed type, so null can be
   * passed where a primitive could not.
   */
  public void updateBigDecimal(int index, BigDecimal obj);
  public void updateBigDecimal(String fieldName, BigDecimal obj);
  
  public void updateBlob(int index, Blob obj);
  public void updateBlob(String fieldName, Blob obj);
  
  public void updateBoolean(int index, Boolean obj);
  public void updateBoolean(String fieldName, Boolean obj);
  
  public void updateByte(int index, Byte obj);
  public void updateByte(String fieldName, Byte obj);
  
  public void updateBytes(int index, byte[] obj);
  public void updateBytes(String fieldName, byte[] obj);
  
  public void updateClob(int index, Clob obj);
  public void updateClob(String fieldName, Clob obj);
  
  public void updateDate(int index, Date obj);
  public void updateDate(String fieldName, Date obj);
  
  public void updateDouble(int index, Double obj);
  public void updateDouble(String fieldName, Double obj);
  
  public void updateFloat(int index, Float obj);
  public void updateFloat(String fieldName, Float obj);
  
  public void updateInt(int index, Integer obj);
  public void updateInt(String fieldName, Integer obj);
  
  public void updateShort(int index, Short obj);
  public void updateShort(String fieldName, Short obj);
  
  public void updateLong(int index, Long obj);
  public void updateLong(String fieldName, Long obj);
  
  public void updateString(int index, String obj);
  public void updateString(String fieldName, String obj);
  
  public void updateTime(int index, Time obj);
  public void updateTime(String fieldName, Time obj);
  
  public void updateTimestamp(int index, Timestamp obj);
  public void updateTimestamp(String fieldName, Timestamp obj);
}
