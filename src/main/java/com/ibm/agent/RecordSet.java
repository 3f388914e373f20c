package com.ibm.agent;

import com.ibm.agent.manager.RecordSetMetaInfo;

import java.util.Comparator;
import java.util.Iterator;

/**
 * An interface for RecordSet object
 * 
 */
public interface RecordSet extends Iterable<Record> {
  /**
   * Get iterator.
   */
  public Iterator<Record> iterator();
  
  /**
   * Returns an iterator of all Records in the list.
   * @return An iteration of all Records
   */
  public Iterator<Record> get();
  
  /**
   * Gets the iterator with sorted records.
   * @param comparator The comparator used for sorting the records.
   */
  public Iterator<Record> get(Comparator<Record> comparator);
  
  /**
   * Gets iterator over the keys of the records in the list.
   */
  public Iterator<Object> getKeys();
  
  /**
   * Returns an iterator of all Records in the list for update.
   */
  public Iterator<Record> getForUpdate();

  /**
   * Gets the iterator with sorted records for update.
   * @param comparator The comparator used for sorting the records.
   */
  public Iterator<Record> getForUpdate(Comparator<Record> comparator);

  /**
   * Gets the Record for a particular key.
   */
  public Record get(Object[] key);

  /**
   * Gets the Record for a particular key for update.
   */
  public Record getForUpdate(Object[] key);

  /**
   * Creates a new empty Record for this RecordSet.
   */
  public Record create();

  /**
   * Removes all records.
   */
  public void remove();

  /**
   * Removes the given Record.
   */
  public void remove(Record r);

  /**
   * Gets the meta information of this record set.
   */
  public RecordSetMetaInfo getMetaInfo();

  /**
   * Gets the parent Record of this RecordSet.
   */
  public Record getParent();
}
