/*
 * Routes each insert, update, remove and lookup of a cached record between a database and an
 * in-memory object cache, based on the record's persistent type. Writes go to the database unless
 * the type is non-persistent, and to the object cache unless the type is in-transaction. Lookups
 * try the object cache first when the type allows it, then fall back to a database read. A row
 * found in the database is then put in the cache, and a missing key is marked.
 */
package com.ibm.agent.impl;

import com.ibm.agent.Record;
import com.ibm.agent.Transaction;
import com.ibm.agent.TransactionException;
import com.ibm.agent.config.Log;
import com.ibm.agent.manager.DataSourcePool;
import com.ibm.agent.manager.PersistentType;
import com.ibm.agent.manager.RecordMetaInfo;
import com.ibm.agent.objectcache.DefaultObjectCacheImpl;
import com.ibm.agent.objectcache.NullRecord;
import com.ibm.agent.objectcache.ObjectCache;

public class JDBCRecordCacheImpl extends RecordCacheImpl {
    private final static String COMPONENT=JDBCRecordCacheImpl.class.getName();
    public JDBCRecordCacheImpl() throws Exception {
        super();
    }

    public JDBCRecordCacheImpl(Object dsPool) throws Exception {
        super(dsPool);
    }

    /**
     * dsPool must be a DataSourcePool or this cast throws ClassCastException.
     */
    @Override
    protected ObjectCache createObjectCache(Object dsPool) {
       return new DefaultObjectCacheImpl((DataSourcePool)dsPool);
    }
    
    @Override
    public void insertRecord(CachedRecord rec,Transaction tx) throws TransactionException{
        Log.debug("CET00035D",COMPONENT,"insertRecord",new Object[]{rec.toString()});
        PersistentType pt=rec.getPersistentType();
        if(!((PersistentTypeImpl)pt).isNonPersistent()){
            insertRecordToDB(rec,tx);
        }
        if(!((PersistentTypeImpl)pt).isInTransaction()){
            getObjectCache().insert(tx,rec);
        }
    }
    
    @Override
    public void updateRecord(CachedRecord rec,Transaction tx) throws TransactionException{
        Log.debug("CET00036D",COMPONENT,"updateRecord",new Object[]{rec.toString()});
        PersistentType pt=rec.getPersistentType();
        if(!((PersistentTypeImpl)pt).isNonPersistent()){
            updateRecordInDB(rec,tx);
        }
        if(!((PersistentTypeImpl)pt).isInTransaction()){
            getObjectCache().update(tx,rec);
        }
    }

    /**
     * Same routing as insertRecord. If the database delete throws, the object cache removal below
     * is never reached.
     */
    public void removeRecord(CachedRecord rec,Transaction tx) throws TransactionException{
        Log.debug("CET00037D",COMPONENT,"removeRecord",new Object[]{rec.toString()});
        PersistentType pt=rec.getPersistentType();
        if(!((PersistentTypeImpl)pt).isNonPersistent()){
            Log.debug("CET00038D",COMPONENT,"removeRecord",new Object[]{rec.toString()});
            deleteRecordInDB(rec,tx);
        }
        if(!((PersistentTypeImpl)pt).isInTransaction()){
            getObjectCache().remove(tx,rec);
        }
    }

    public CachedRecord getRecord(RecordMetaInfo metaInfo, Object key, Transaction tx) throws TransactionException {
        return getRecord(metaInfo,key,tx,metaInfo.getPersistentType());
    }

    /**
     * For in-transaction types the object cache is skipped, so every call reads the database. A
     * NullRecord found in the cache yields null without any database read.
     */
    public CachedRecord getRecord(RecordMetaInfo metaInfo, Object key, Transaction tx, PersistentType pt) throws TransactionException {
        Log.debug("CET00039D",COMPONENT,"getRecord",key);
        Record r=null;
        if(!((PersistentTypeImpl)pt).isInTransaction()){
            r=getRecordFromCache(metaInfo,key,tx);
            Log.debug("CET00040D",COMPONENT,"getRecord",key,r);
            if(r instanceof NullRecord){
                return null;
            }
        }
        // A cache miss leaves r null and the cast passes null through. Both a miss and an
        // in-transaction type reach the database read below.
        CachedRecord rec=(CachedRecord)r;
        if(rec==null){
            rec=getRecordForUpdateFromDB(key,metaInfo,tx);
            Log.debug("CET00041D",COMPONENT,"getRecord",key,r);
            // Only types outside the in-transaction set are cached. A found row is stored with
            // putRecordToCache, and an absent key goes to markNull.
            if(pt==null || !((PersistentTypeImpl)pt).isInTransaction()){
                if(rec!=null){
                    putRecordToCache(rec,tx);
                }else{
                    markNull(metaInfo,key,tx);
                }
            }
        }
        return rec;
    }
    
    public CachedRecord getRecordForUpdate(RecordMetaInfo metaInfo, Object key, Transaction tx) throws TransactionException {
        return getRecordForUpdate(metaInfo,key,tx,metaInfo.getPersistentType());
    }
    
    /**
     * Same flow as getRecord, except the cache lookup uses getRecordFromCacheForUpdate. Both
     * methods use the same getRecordForUpdateFromDB read.
     */
    public CachedRecord getRecordForUpdate(RecordMetaInfo metaInfo, Object key, Transaction tx, PersistentType pt) throws TransactionException {
        Log.debug("CET00042D",COMPONENT,"getRecordForUpdate",key);
        Record r=null;
        if(!((PersistentTypeImpl)pt).isInTransaction()){
            r=getRecordFromCacheForUpdate(metaInfo,key,tx);
            if(r instanceof NullRecord){
                return null;
            }
        }
        CachedRecord rec=(CachedRecord)r;
        if(rec==null){
            rec=getRecordForUpdateFromDB(key,metaInfo,tx);
            if(pt==null || !((PersistentTypeImpl)pt).isInTransaction()){
                if(rec!=null){
                    putRecordToCache(rec,tx);
                }else{
                    markNull(metaInfo,key,tx);
                }
            }
        }
        return rec;
    }
}
