/*
 * Base for a per-partition object cache that fronts record storage and keeps derived views in step
 * with it. start must run first: it builds the query view cache manager and one relation set view
 * cache for each record type that points to a relation set. Reads reach the subclass hooks only
 * for record types the subclass reports as cached; other types are served from the query view
 * cache. Writes go straight to the subclass hooks, while inserted, updated, removed and
 * invalidatedAll are notices that refresh the relation and query views after a change.
 */
package com.ibm.agent.objectcache;

import com.ibm.agent.Query;
import com.ibm.agent.Record;
import com.ibm.agent.Transaction;
import com.ibm.agent.TransactionException;
import com.ibm.agent.TransactionFailedException;
import com.ibm.agent.config.Log;
import com.ibm.agent.impl.AgentContainer;
import com.ibm.agent.impl.CachedRecord;
import com.ibm.agent.impl.QueryViewCache;
import com.ibm.agent.impl.QueryViewCacheManager;
import com.ibm.agent.impl.RecordCache;
import com.ibm.agent.impl.RecordMetaInfoImpl;
import com.ibm.agent.impl.RelationSetViewCache;
import com.ibm.agent.impl.TransactionManager;
import com.ibm.agent.manager.RecordMetaInfo;
import com.ibm.agent.manager.RelationSetMetaInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public abstract class ObjectCache {

	private final static String COMPONENT  = ObjectCache.class.getName();
	
	/**
	 * Keyed by relation set meta info and filled only in start, so a lookup before start, or for a
	 * set that no registered type points to, returns null.
	 */
	private HashMap<RelationSetMetaInfo, RelationSetViewCache> relationSetViewCaches = 
		 new HashMap<RelationSetMetaInfo, RelationSetViewCache>();
	
	/**
	 * Null until start runs; reads of uncached types, query view lookups and every view refresh
	 * dereference it.
	 */
	private QueryViewCacheManager  queryViewCacheManager=null;
	
	/**
	 * Copied from the container in start and passed to each debug log call.
	 */
	int               partitionID;
	/**
	 * Set only through setRecordCache; getRecordMetaInfo throws NullPointerException while it is
	 * unset.
	 */
	RecordCache       recordCache;
	
	public abstract Transaction begin(TransactionManager txman) throws TransactionFailedException;
	public abstract void commit(Transaction tx) throws TransactionFailedException;
	public abstract void rollback(Transaction tx) throws TransactionFailedException;

	public abstract boolean isCachedRecord(RecordMetaInfo metainfo);
	public abstract void markNull(Transaction tx, RecordMetaInfo metaInfo, Object key) throws TransactionException;

      	protected abstract void addRecordMetaInfo(RecordMetaInfo  metainfo);
	protected abstract void _insert(Transaction tx, CachedRecord rec) throws TransactionException;
	protected abstract void _update(Transaction tx, CachedRecord rec) throws TransactionException;
	protected abstract void _remove(Transaction tx, CachedRecord rec) throws TransactionException;
	protected abstract Record _getByKey(Transaction tx, RecordMetaInfo metaInfo, Object key) throws TransactionException;
	protected abstract Record _getByKeyForUpdate(Transaction tx, RecordMetaInfo metaInfo, Object key) throws TransactionException;
	protected abstract Record _get(Transaction tx, RecordMetaInfo metaInfo, CachedRecord record) throws TransactionException;
	protected abstract Record _getForUpdate(Transaction tx, RecordMetaInfo metaInfo, CachedRecord record) throws TransactionException;
	protected abstract void _dump();
	protected abstract void _invalidateAll(Transaction tx, RecordMetaInfo metaInfo) throws TransactionException;

	/**
	 * Each type is registered with the subclass through addRecordMetaInfo before its relation set
	 * is checked, so the subclass sees every type, even those with no set. If two types point to
	 * an equal relation set, the later put replaces the earlier view cache with a new one.
	 */
	public void start(AgentContainer container) throws Exception 
	{
		Collection<RecordMetaInfo> c = container.getAllRecordMetaInfo();

		partitionID = container.getPartitionID();
		queryViewCacheManager = new QueryViewCacheManager(container);
		
   	    Iterator<RecordMetaInfo> regItr = c.iterator();  

		while(regItr.hasNext()) 
		{   	    	
			RecordMetaInfo mi = regItr.next();
			addRecordMetaInfo(mi);
			
			RelationSetMetaInfo rsmi = mi.getPointedRelationSetMetaInfo();
			if (rsmi == null)
				continue;

			relationSetViewCaches.put(rsmi, new RelationSetViewCache(container, rsmi));
		}

		if (Log.debugEnabled())
			Log.debug(partitionID, "CET00088D", COMPONENT , "start",  new Object[]{relationSetViewCaches});
	
	}
        public void setRecordCache(RecordCache rc)
        {
	       recordCache = rc;
        }

	public RecordCache getRecordCache() 
	{
		return recordCache;
	}
	
	public RecordMetaInfo getRecordMetaInfo(String type) 
	{
		return recordCache.getRecordMetaInfo(type);
	}
	
	/**
	 * An insert refreshes the same views as an update, so both go through updated.
	 */
	public void inserted(CachedRecord rec) 
	{
		updated(rec);
	}
	
	public void updated(CachedRecord rec) 
	{
		updateRelationViewCache(rec);
		updateQueryViewCache(rec);
	}
	
	/**
	 * Unlike updated, the record is taken out of the relation view instead of refreshed, while the
	 * query views get the same updated call as for a change.
	 */
	public void removed(CachedRecord rec) {
		removeRelationViewCache(rec);
		updateQueryViewCache(rec);
	}

	/**
	 * Called after a whole type has been invalidated; it clears both kinds of view for that type,
	 * whereas invalidateAll below never touches relation views.
	 */
	public void invalidatedAll(RecordMetaInfo mi) 
	{
		invalidateAllRelationViewCache(mi);
		invalidateAllQueryViewCache(mi);
	}
	
	
        // public interface.

	public void insert(Transaction tx, CachedRecord rec) throws TransactionException 
	{
	    _insert(tx, rec);
	}
	
	public void update(Transaction tx, CachedRecord rec) throws TransactionException 
        {
	    _update(tx, rec);
	}
        
	/**
	 * put has no insert branch: it hands the record to _update, the same hook that update uses.
	 */
	public void put(Transaction tx, CachedRecord rec) throws TransactionException 
        {
			_update(tx, rec);
	}
	
	public void remove(Transaction tx, CachedRecord rec) throws TransactionException 
        {
	    _remove(tx, rec);
	}
	
	/**
	 * For uncached types the record comes from the query view cache by key and may be null; tx is
	 * not used on that path.
	 */
	public Record getByKey(Transaction tx, RecordMetaInfo metaInfo, Object key) throws TransactionException 
	{
		if (!isCachedRecord(metaInfo))
		{
			CachedRecord cachedRec = queryViewCacheManager.getRecordFromQueryCache(metaInfo, key);
	        return cachedRec; 	
		}
		return _getByKey(tx, metaInfo, key);
	}

	/**
	 * The uncached path uses the same plain lookup as getByKey, whereas getForUpdate calls
	 * getRecordFromQueryCacheForUpdate.
	 */
	public Record getForUpdateByKey(Transaction tx, RecordMetaInfo metaInfo, Object key) throws TransactionException 
	{
		if (!isCachedRecord(metaInfo))
		{
			CachedRecord cachedRec = queryViewCacheManager.getRecordFromQueryCache(metaInfo, key);
	        return cachedRec; 	
		}
		return _getByKeyForUpdate(tx, metaInfo, key);
	}

	
	/**
	 * Here the record itself is passed to the query view cache in place of a key.
	 */
	public Record get(Transaction tx, RecordMetaInfo metaInfo, CachedRecord record) throws TransactionException 
	{
        if (!isCachedRecord(metaInfo))
		{
			CachedRecord cachedRec = queryViewCacheManager.getRecordFromQueryCache(metaInfo, record);
	        return cachedRec; 	
		}
	    return _get(tx, metaInfo, record);
	}

	public Record getForUpdate(Transaction tx, RecordMetaInfo metaInfo, CachedRecord record) throws TransactionException 
	{
        if (!isCachedRecord(metaInfo))
		{
			CachedRecord cachedRec = queryViewCacheManager.getRecordFromQueryCacheForUpdate(metaInfo, record);
	        return cachedRec; 	
		}
	    return _getForUpdate(tx, metaInfo, record);
	}
	
	/**
	 * For uncached types the query views of the type are dropped; for cached types only an
	 * invalidation time is stamped on the meta info, which must then be a RecordMetaInfoImpl, and
	 * the _invalidateAll hook is not called here.
	 */
	public void invalidateAll(Transaction tx, RecordMetaInfo metaInfo) throws TransactionException 
	{
		if (!isCachedRecord(metaInfo))
		{
			queryViewCacheManager.invalidateAll(metaInfo);
			
		}
		else
		{
			((RecordMetaInfoImpl)metaInfo).setInvalidationTime();
		}
	    
		if (Log.debugEnabled())
	    	Log.debug(partitionID, "CET00089D", COMPONENT , "invalidateAll",  new Object[]{metaInfo.getRecordType()});

	}
	
	public QueryViewCache getQueryViewCache(Query query) 
	{
	    return queryViewCacheManager.getQueryViewCache(query);
	}
	
	/**
	 * Every change, a removal included, reaches the query view manager through its updated method.
	 */
	public void updateQueryViewCache(CachedRecord rec)
	{
	    if (Log.debugEnabled())
	    	Log.debug(partitionID, "CET00091D", COMPONENT , "updateQueryViewCache", new Object[]{rec});

	    queryViewCacheManager.updated(rec);
	}
	
	public void invalidateAllQueryViewCache(RecordMetaInfo mi)
	{
	    queryViewCacheManager.invalidateAll(mi);
	}
	
	public RelationSetViewCache getRelationSetViewCache(RelationSetMetaInfo metaInfo) 
	{
		return relationSetViewCaches.get(metaInfo);
	}
	
	
	/**
	 * Does nothing when the type points to no relation set or that set's getCache flag is false.
	 * Otherwise the view cache comes from the map built in start; a set missing from that map
	 * would give null and fail at vc.updated.
	 */
	protected void updateRelationViewCache(CachedRecord rec) 
	{
		RecordMetaInfo rmi = rec.getMetaInfo();
		
		if (Log.debugEnabled())
	    	Log.debug(partitionID, "CET00092D", COMPONENT , "updateRelationViewCache", new Object[]{rmi.getRecordType(), rmi.getPersistentType()});

		RelationSetMetaInfo rsmi = rmi.getPointedRelationSetMetaInfo();
		if (rsmi == null)
			return; 

		if (!rsmi.getCache())
			return;
		RelationSetViewCache vc = relationSetViewCaches.get(rsmi);
		vc.updated(rec);
	}
	
	
	/**
	 * Uses the same guards as updateRelationViewCache, but removes the record from the view and
	 * logs the case of a set that is not cached.
	 */
	protected void removeRelationViewCache(CachedRecord rec) 
	{
		if (Log.debugEnabled())
	    	Log.debug(partitionID, "CET00093D", COMPONENT , "removeRelationViewCache", new Object[]{rec});

		RecordMetaInfo rmi = rec.getMetaInfo();
		
		RelationSetMetaInfo rsmi = rmi.getPointedRelationSetMetaInfo();
		if (rsmi == null)
			return; 

		if (!rsmi.getCache())
		{
			if (Log.debugEnabled())
		    	Log.debug(partitionID, "CET00094D", COMPONENT , "removeRelationViewCache", new Object[]{rsmi});

			return;
		}


		RelationSetViewCache vc = relationSetViewCaches.get(rsmi);
		if (Log.debugEnabled())
	    	Log.debug(partitionID, "CET00095D", COMPONENT , "removeRelationViewCache", new Object[0]);

		vc.removed(rec);
	}

	
	/**
	 * Clears every entry of the relation view for the type's pointed set, under the same null and
	 * getCache guards.
	 */
	protected void invalidateAllRelationViewCache(RecordMetaInfo rmi) 
	{
		if (Log.debugEnabled())
	    	Log.debug(partitionID, "CET00096D", COMPONENT , "invalidateAllRelationViewCache", new Object[]{rmi});
                 
		RelationSetMetaInfo rsmi = rmi.getPointedRelationSetMetaInfo();
		if (rsmi == null)
			return; 

		if (!rsmi.getCache())
		{
			if (Log.debugEnabled())
		    	Log.debug(partitionID, "CET00097D", COMPONENT , "removeRelationViewCache", new Object[]{rsmi});

			return;
		}


		RelationSetViewCache vc = relationSetViewCaches.get(rsmi);

		if (Log.debugEnabled())
	    	Log.debug(partitionID, "CET00098D", COMPONENT , "removeRelationViewCache", new Object[0]);

		
		vc.invalidatedAll();
	}
	
	
	/**
	 * Prints the subclass dump between banner lines on standard output, then each relation set
	 * view cache in HashMap order, which is not fixed.
	 */
	public void dump() 
	{
		System.out.println("----ObjectCache dump----");
		_dump();
		System.out.println("----------------");
		
		Collection<RelationSetViewCache> vcSet = relationSetViewCaches.values();
		for( RelationSetViewCache vc : vcSet ) 
		{
			vc.dump();
		}
	}

}
