/*
 * Abstract record cache that puts an ObjectCache in front of SQL statements run through the agent
 * container. Subclasses supply the ObjectCache via createObjectCache and implement the insert,
 * update, remove and get policy using the protected cache and database helpers. The constructor
 * builds the object cache and registers itself with it, but the container arrives later through
 * setAgentContainer, which must run before start, getPartitionID, metadata lookups or any database
 * helper. Transactions begin, commit and roll back through the object cache. Relation and query
 * lookups first consult a key view cache when the metadata enables caching, otherwise run the
 * query SQL, register each loaded record with the object cache or the transaction, and store the
 * resulting keys back.
 */
package com.ibm.agent.impl;

import com.ibm.agent.Query;
import com.ibm.agent.Record;
import com.ibm.agent.RecordCompositeKey;
import com.ibm.agent.Transaction;
import com.ibm.agent.TransactionException;
import com.ibm.agent.TransactionFailedException;
import com.ibm.agent.config.Log;
import com.ibm.agent.manager.PersistentType;
import com.ibm.agent.manager.RecordMetaInfo;
import com.ibm.agent.manager.RecordSetMetaInfo;
import com.ibm.agent.manager.RelationSetMetaInfo;
import com.ibm.agent.manager.Statement;
import com.ibm.agent.objectcache.ObjectCache;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This is the interface to the cache component. 
 * 
 *
 */
public abstract class RecordCacheImpl implements RecordCache
{
  private final static String COMPONENT =  RecordCacheImpl.class.getName();
  private AgentContainer container;
  protected ObjectCache cache = null;
  
  public RecordCacheImpl() throws Exception
  {
    // Delegates with a null pool, so createObjectCache receives null.
    this(null);
  }

  public RecordCacheImpl(Object dsPool) throws Exception
  {
    // The container is still null here because setAgentContainer can only be called after
    // construction, so anything reached from createObjectCache sees no container.
    cache = createObjectCache(dsPool);
    cache.setRecordCache(this);
  }

  public int getPartitionID() {
    // Reads the container, so it throws NullPointerException if setAgentContainer has not been
    // called yet.
    return container.getPartitionID();
  }

  public void setAgentContainer(AgentContainer c)
  {
    container = c;
  }
  
  public final AgentContainer getAgentContainer() {
    return container;
  }
  
  public void start() throws Exception {
    // Hands the container to the object cache, so setAgentContainer must come before start.
    cache.start(container);
  }
  
  public ObjectCache getObjectCache()
  {
    return cache;
  }
  
  public RecordMetaInfo getRecordMetaInfo(String type)
  {
    return container.getRecordMetaInfo(type);
  }

  /**
   * The three change callbacks go through getObjectCache() rather than the field, so a subclass
   * override of the getter also redirects them.
   */
  public void recordInserted(CachedRecord rec) {
    if (Log.debugEnabled()) {
      Log.debug("CET00048D", COMPONENT, "recordInserted", rec);
    }
    getObjectCache().inserted(rec);
  }

  public void recordRemoved(CachedRecord rec) {
    if (Log.debugEnabled()) {
      Log.debug("CET00049D", COMPONENT, "recordRemoved", rec);
    }
    getObjectCache().removed(rec);
  }

  public void recordUpdated(CachedRecord rec) {
    if (Log.debugEnabled()) {
      Log.debug("CET00050D", COMPONENT, "recordUpdated", rec);
    }
    getObjectCache().updated(rec);
  }

  /**
   * Callback form of invalidation; invalidateAllRecords is the transactional request that goes to
   * cache.invalidateAll.
   */
  public void allRecordsInvalidated(RecordMetaInfo mi) {
    getObjectCache().invalidatedAll(mi);
  }
  
  /**
   * Called from the base constructor, so subclass field initializers have not run yet when it
   * executes.
   */
  protected abstract ObjectCache createObjectCache(Object dsPool) throws Exception;
  
  protected boolean isCachedRecord(RecordMetaInfo metaInfo) {
    return cache.isCachedRecord(metaInfo);
  }

  /**
   * Used by getQueryOneResult when the query returns no row for the key.
   */
  protected void markNull(RecordMetaInfo rmi, Object key, Transaction tx) throws TransactionException {
    cache.markNull( tx, rmi, key);
  }
  
  protected void insertRecordToCache(CachedRecord rec, Transaction tx) throws TransactionException {
    cache.insert(tx, rec);
  }
  protected void updateRecordToCache(CachedRecord rec, Transaction tx) throws TransactionException {
    cache.update(tx, rec);
  }
  protected void putRecordToCache(CachedRecord rec, Transaction tx) throws TransactionException {
    cache.put(tx, rec);
  }
  protected void removeRecordFromCache(CachedRecord rec, Transaction tx) throws TransactionException {
    cache.remove(tx, rec);
  }
  
  /**
   * The key-based and record-based lookups and their ForUpdate variants each map to a different
   * ObjectCache method; which one is chosen decides whether the entry is read or taken for update.
   */
  protected Record getRecordFromCache(RecordMetaInfo metaInfo, Object key,Transaction  tx) throws TransactionException {
    return cache.getByKey(tx, metaInfo, key);
  }
  protected Record getRecordFromCacheForUpdate(RecordMetaInfo metaInfo, Object key,Transaction  tx) throws TransactionException {
    return cache.getForUpdateByKey(tx, metaInfo, key);
  }
  protected Record getRecordFromCache(RecordMetaInfo metaInfo, CachedRecord record, Transaction tx) throws TransactionException {
    return cache.get(tx, metaInfo, record);
  }
  
  protected Record getRecordFromCacheForUpdate(RecordMetaInfo metaInfo, CachedRecord record, Transaction tx) throws TransactionException {
    return cache.getForUpdate(tx, metaInfo, record);
  }

  protected void insertRecordToDB(CachedRecord rec, Transaction tx) throws TransactionException {
    // Each database helper gets a Statement for the record type within tx and converts
    // SQLException into TransactionException, so callers only handle one checked exception type.
    Statement stmt = getAgentContainer().getStatement(rec.getMetaInfo(), tx);
    try {
      stmt.executeInsertSQL(rec, tx);
    }
    catch (SQLException e) {
      throw new TransactionException(e);
    }
  }
  protected void updateRecordInDB(CachedRecord rec, Transaction tx) throws TransactionException {
    Statement stmt = getAgentContainer().getStatement(rec.getMetaInfo(), tx);
    try {
      stmt.executeUpdateSQL(rec, tx);
    }
    catch (SQLException e) {
      throw new TransactionException(e);
    }
  }
  protected void deleteRecordInDB(CachedRecord rec, Transaction tx) throws TransactionException {
    Statement stmt = getAgentContainer().getStatement(rec.getMetaInfo(), tx);
    try {
      stmt.executeDeleteSQL(rec, tx);
    }
    catch (SQLException e) {
      throw new TransactionException(e);
    }
  }
  
  protected CachedRecord getRecordFromDB(Object key, RecordMetaInfo metaInfo, Transaction tx) throws TransactionException {
    Statement stmt=getAgentContainer().getStatement(metaInfo, tx);
    try {
      // The statement result is cast to CachedRecord, so the statement must produce that type for
      // this record kind.
      return (CachedRecord)stmt.executeReadSQL(key, tx);
    }
    catch (SQLException e) {
      throw new TransactionException(e);
    }
  }
  protected CachedRecord getRecordForUpdateFromDB(Object key, RecordMetaInfo metaInfo, Transaction tx) throws TransactionException {
    Statement stmt = getAgentContainer().getStatement(metaInfo, tx);
    try {
      return (CachedRecord)stmt.executeReadSQLForUpdate(key, tx);
    }
    catch (SQLException e) {
      throw new TransactionException(e);
    }
  }
  
  public Transaction begin(TransactionManager txman) throws TransactionFailedException {
    Transaction tx = cache.begin(txman);
    if (Log.debugEnabled()) {
      // tx.toString() is evaluated only when debug logging is on.
      Log.debug(getPartitionID(),"CET00051D", COMPONENT, "begin", new Object[] {tx.toString()});
    }
    return tx;
  }
  
  public void commit(Transaction tx) throws TransactionFailedException {
    if (Log.debugEnabled()) {
      Log.debug(getPartitionID(),"CET00052D", COMPONENT, "commit", new Object[] {tx.toString()});
    }
    cache.commit(tx);
  }
  
  public void rollback(Transaction tx) throws TransactionFailedException {
    if (Log.debugEnabled()) {
      Log.debug(getPartitionID(),"CET00053D", COMPONENT, "rollback", new Object[] {tx.toString()});
    }
    cache.rollback(tx);
  }
  
  public void invalidateAllRecords(RecordMetaInfo metaInfo, Transaction tx) throws TransactionException {
    if (Log.debugEnabled()) {
      Log.debug(getPartitionID(),"CET00054D", COMPONENT, "invalidateAllRecords", new Object[] {metaInfo.getRecordType()});
    }
    cache.invalidateAll(tx, metaInfo);
  }
  
  public abstract void insertRecord(CachedRecord rec, Transaction tx) throws TransactionException;
  public abstract void updateRecord(CachedRecord rec, Transaction tx) throws TransactionException;
  public abstract void removeRecord(CachedRecord rec, Transaction tx) throws TransactionException;
  
  public abstract CachedRecord getRecord(RecordMetaInfo metaInfo, Object key, Transaction tx) throws TransactionException;
  public abstract CachedRecord getRecord(RecordMetaInfo metaInfo, Object key, Transaction tx, PersistentType persistentType) throws TransactionException;
  
  public abstract CachedRecord getRecordForUpdate(RecordMetaInfo metaInfo, Object key, Transaction tx) throws TransactionException;
  public abstract CachedRecord getRecordForUpdate(RecordMetaInfo metaInfo, Object key, Transaction tx, PersistentType persistentType) throws TransactionException;
  
  /**
   * Returns null when caching is on but the object cache has no view for this relation set. On a
   * view hit the cached keys are returned directly; on a miss, for types without a database, null
   * is returned; otherwise the relation query runs with key as its only argument. Example: key 7
   * not in the view, database-backed type, query returns records with keys 10 and 11, so keys [10,
   * 11] are stored under 7 and returned.
   */
  public Collection<Object> getRelationKeySet(RelationSetMetaInfo mi, Object key, Transaction tx, boolean update) throws TransactionException {
    RelationSetViewCache vc = null;
    Collection<Object> relKeySet = null;
    if (mi.getCache()) {
      vc = cache.getRelationSetViewCache(mi);
      if(vc == null){
      	return null;
      }
      relKeySet = vc.get(key);
      if (Log.debugEnabled()) {
        Log.debug(getPartitionID(),"CET00056D", COMPONENT,"getRelationKeySet", new Object[] {mi.getRecordMetaInfo(), key, relKeySet});
      }
    }
    RecordMetaInfo metaInfo = mi.getRecordMetaInfo();
    PersistentTypeImpl pt = (PersistentTypeImpl)metaInfo.getPersistentType();
    // Types without a database never reach the query, so the result is whatever the view held,
    // possibly null.
    if (pt.isNoDB()) return relKeySet;
    if(relKeySet == null){
      QueryImpl query = new QueryImpl(container,
          "relation", "relation", mi.getQueryProvider(), tx);
      query.addArg(key);
      List<Record> result = executeQuery(query);
      ArrayList<Object> keys = new ArrayList(result.size());
      if (result != null) {
        // Outside transactional types each row goes through the object cache by record; update
        // picks the ForUpdate variant. The returned record is discarded and only the key is kept.
        if (!pt.isInTransaction()) {
          for (Record r: result) {
            CachedRecord rec = (CachedRecord)r;
            Object k = rec.getKey();
            if (update) {
              getRecordFromCacheForUpdate(rec.getMetaInfo(), rec, tx);
            } else {
              getRecordFromCache(rec.getMetaInfo(), rec, tx);
            }
            keys.add(k);
          }
        } else {
          // Transactional types attach each loaded record to the transaction instead of the object
          // cache.
          TransactionImpl txi = (TransactionImpl) tx;
          for (Record r: result) {
            CachedRecord rec = (CachedRecord)r;
            txi.addRecordLoadedByRecordSet(metaInfo, rec);
            Object k  = rec.getKey();
            keys.add(k);
            if (Log.debugEnabled()) {
              Log.debug(getPartitionID(),"CET00057D", COMPONENT,"getRelationKeySet", new Object[] {rec});
            }
          }
        }
      } 
      if(mi.getCache()){
      	// Reading back through vc.get returns a copy of the stored set and marks the key most
      	// recently used; when caching is off the fresh list is returned as is.
      	vc.put(key, keys);
      	relKeySet = vc.get(key);
      } else {
      	relKeySet = keys;
      }
    }
  
    return relKeySet;
  }
  
  /**
   * Same flow as getRelationKeySet but keyed by the query in a QueryViewCache, and rows are always
   * loaded with the plain get, never for update.
   */
  public List<Object> getQueryResult(Query query, Transaction tx) throws TransactionException {
    RecordSetMetaInfo rsmi = query.getRecordSetMetaInfo();
    ArrayList<Object> keys = null;
    QueryViewCache vc = null;
    if (rsmi.getCache()) {
      vc = cache.getQueryViewCache(query);
      keys = vc.getQueryResult(query);
      if (Log.debugEnabled()) {
        Log.debug(getPartitionID(),"CET00058D", COMPONENT,"getQueryResult", new Object[] {keys});
      }
    }
    if(keys == null) {
      RecordMetaInfo mi = rsmi.getRecordMetaInfo();
      PersistentTypeImpl pt = (PersistentTypeImpl)mi.getPersistentType();
      // For types without a database a view miss returns null without running the query.
      if (pt.isNoDB()) return keys;
      
      List<Record> result = executeQuery(query);
      
      keys = new ArrayList(result.size());
      if (Log.debugEnabled()) {
        Log.debug(getPartitionID(),"CET00059D", COMPONENT,"getQueryResult", new Object[] {result});
      }
      
      if (result != null) {
        if (!pt.isInTransaction()) {
          for (Record r: result) {
            CachedRecord rec = (CachedRecord)r;
            Object key = rec.getKey();
            getRecordFromCache(rec.getMetaInfo(), rec, tx);
            keys.add(key);
          }
        } else {
          TransactionImpl txi = (TransactionImpl) tx;
          for (Record r: result) {
            CachedRecord rec = (CachedRecord)r;
            txi.addRecordLoadedByRecordSet(mi, rec);
            Object k = rec.getKey();
            keys.add(k);
            if (Log.debugEnabled()) {
              Log.debug(getPartitionID(),"CET00060D", COMPONENT,"getQueryResult", new Object[] {rec});
            }
          }
        }
      } 
      if (rsmi.getCache()) {
        // The key list is handed to the view cache even when it is empty.
        vc.putQueryResult(query, keys);
      }
    }
    if (Log.debugEnabled()) {
      Log.debug(getPartitionID(),"CET00061D", COMPONENT,"getQueryResult executeQuery", new Object[] {keys});
    }
    return keys;
  }
  
  /**
   * Looks up a single record by treating the query arguments as its key: more than one argument
   * becomes a RecordCompositeKey, exactly one is used as is. At least one argument is required,
   * since key[0] is read otherwise. Example: args (3, "a") become RecordCompositeKey(3, "a"),
   * which is tried in the object cache before any SQL runs.
   */
  public Record getQueryOneResult(Query query, Transaction tx) throws TransactionException {
    RecordSetMetaInfo rsmi = query.getRecordSetMetaInfo();
    RecordMetaInfo mi = rsmi.getRecordMetaInfo();
    Object[] key = query.getArgs();
    Object k = null;
    if (key.length > 1) {
      k = new RecordCompositeKey(query.getArgs());
    } else {
      k = key[0];
    }

    Record rec = getRecordFromCache(mi, k, tx);
    if (rec == null) {
      PersistentTypeImpl pt = (PersistentTypeImpl)mi.getPersistentType();
      if (pt.isNoDB()) return rec;
      
      

      List<Record> result = executeQuery(query);
      
      // Only the first row is used; further rows are ignored.
      if (result != null && result.size() > 0) 
        rec = result.get(0);
      
      if (rec != null) {
        if (!pt.isInTransaction()) {
          // For non-transactional types the loaded row is written into the object cache with
          // update.
          updateRecordToCache((CachedRecord)rec, tx);
        } else {
          TransactionImpl txi = (TransactionImpl)tx;
          txi.addRecordLoadedByRecordSet(mi, (CachedRecord)rec);
          if (Log.debugEnabled()) {
            Log.debug(getPartitionID(),"CET00062D", COMPONENT,"getQueryOneResult", new Object[] {rec});
          }
        }
      } else {
        // An empty query result is recorded in the object cache against the computed key.
        markNull(mi, k, tx);
      }
    }
    return rec;
  }

  public void dump() {
    cache.dump();
  }
  
  private List<Record> executeQuery(Query query) throws TransactionException {
    try {
    	// Casts to QueryImpl, so any other Query implementation fails with ClassCastException.
    	List<Record> result = ((QueryImpl)query).executeSQL();
      return result;
    }
    catch (SQLException e) {
      throw new TransactionException(e);
    }
  }
}
