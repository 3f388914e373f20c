/*
 * Declares the record cache an agent container drives. setAgentContainer and start prepare it, and
 * transactions are opened through a TransactionManager and ended by commit or rollback. Records
 * are read, changed, invalidated and queried against a given transaction.
 */
package com.ibm.agent.impl;

import com.ibm.agent.Query;
import com.ibm.agent.Record;
import com.ibm.agent.Transaction;
import com.ibm.agent.TransactionException;
import com.ibm.agent.TransactionFailedException;
import com.ibm.agent.manager.PersistentType;
import com.ibm.agent.manager.RecordMetaInfo;
import com.ibm.agent.manager.RelationSetMetaInfo;

import java.util.Collection;
import java.util.List;

public interface RecordCache {
  void setAgentContainer(AgentContainer container);

  void start() throws Exception;

  /**
   * The insert, update and remove calls take a transaction and may throw TransactionException; the
   * recordInserted, recordUpdated and recordRemoved calls take none and declare no checked
   * exception.
   */
  void updateRecord(CachedRecord rec, Transaction tx) throws TransactionException;
  void insertRecord(CachedRecord rec, Transaction tx) throws TransactionException;
  void removeRecord(CachedRecord rec, Transaction tx) throws TransactionException;
  void recordUpdated(CachedRecord rec);
  void recordInserted(CachedRecord rec);
  void recordRemoved(CachedRecord rec);

  Transaction begin(TransactionManager txManager) throws TransactionFailedException;

  void commit(Transaction tx) throws TransactionFailedException;

  void rollback(Transaction tx) throws TransactionFailedException;

  /**
   * invalidateAllRecords is tied to a transaction, while allRecordsInvalidated takes only the
   * metadata.
   */
  void invalidateAllRecords(RecordMetaInfo metaInfo, Transaction tx) throws TransactionException;

  void allRecordsInvalidated(RecordMetaInfo metaInfoKey);

  /**
   * The overloads add a PersistentType argument, and the ForUpdate variants take the same argument
   * lists.
   */
  public CachedRecord getRecord(RecordMetaInfo metaInfo, Object key, Transaction tx) throws TransactionException;

  public CachedRecord getRecord(RecordMetaInfo metaInfo, Object key, Transaction tx, PersistentType persistentType) throws TransactionException;

  public CachedRecord getRecordForUpdate(RecordMetaInfo metaInfo, Object key, Transaction tx) throws TransactionException;

  public CachedRecord getRecordForUpdate(RecordMetaInfo metaInfo, Object key, Transaction tx, PersistentType persistentType) throws TransactionException;

  public Collection<Object> getRelationKeySet(RelationSetMetaInfo relationMetaInfo, Object key,  Transaction tx, boolean fetchData) throws TransactionException;

  public List<Object> getQueryResult(Query q, Transaction tx) throws TransactionException;

  public Record getQueryOneResult(Query q, Transaction tx) throws TransactionException;
  public RecordMetaInfo getRecordMetaInfo(String recordType);

  public void dump();
}
