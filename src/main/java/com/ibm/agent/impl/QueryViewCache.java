/*
 * Caches the results of one query, keyed by its argument list, so repeated calls with equal
 * arguments can reuse a result. entryOrder tracks recency: a lookup moves its key to the end and a
 * put appends it, so the head holds the oldest keys, which ensureCapacity evicts first. Any record
 * update clears the whole cache rather than working out which entries it touched. All access goes
 * through methods synchronized on this instance.
 */
package com.ibm.agent.impl;

import com.ibm.agent.Query;
import com.ibm.agent.RecordCompositeKey;
import com.ibm.agent.config.Log;
import com.ibm.agent.manager.RecordSetMetaInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;

public class QueryViewCache {
  private static final String COMPONENT = QueryViewCache.class.getName();

  private HashMap<RecordCompositeKey,ArrayList<Object>> cache = new HashMap<RecordCompositeKey,ArrayList<Object>>();
  private LinkedHashSet<Object> entryOrder = new LinkedHashSet<Object>();
  private QueryViewCacheManager manager = null;

  QueryViewCache(QueryViewCacheManager manager, String packageName, String name) {
    this.manager = manager;
  }

  public synchronized ArrayList<Object> getQueryResult(Query q) {
    if (Log.debugEnabled()) {
      Log.debug(manager.getPartitionID(),"CET00044D", COMPONENT,"getQueryResult",new Object[]{cache});
    }
    RecordCompositeKey key = new RecordCompositeKey(q.getArgs());
    ArrayList<Object> result = cache.get(key);
    // Removing and then re-adding moves the key to the tail of the LinkedHashSet, marking it most
    // recently used; this happens even when the lookup misses and result is null.
    entryOrder.remove(key);
    entryOrder.add(key);
    return result;
  }

  synchronized void putQueryResult(Query q, ArrayList<Object> result) {
    RecordSetMetaInfo metaInfo = q.getRecordSetMetaInfo();
    // Eviction runs before the put, so the new entry fits within the limit taken from the query's
    // metadata.
    ensureCapacity(metaInfo);
    RecordCompositeKey key = new RecordCompositeKey(q.getArgs());
    cache.put(key, result);
    entryOrder.add(key);
  }

  synchronized void updated(CachedRecord rec) {
    invalidateAll();
  }

  synchronized void invalidateAll() {
    cache = new HashMap<RecordCompositeKey,ArrayList<Object>>();
    entryOrder = new LinkedHashSet<Object>();
  }

  /**
   * Evicts the oldest keys from entryOrder to leave room for one more entry within the limit. With
   * limit 3 and 5 entries, the 3 oldest go. A limit of 0 or less means unbounded.
   */
  private void ensureCapacity(RecordSetMetaInfo metaInfo) {
    if (metaInfo.getMaxCacheSize() > 0 && cache.size() >= metaInfo.getMaxCacheSize()) {
      int c = cache.size() - metaInfo.getMaxCacheSize() + 1;
      Iterator<Object> it = entryOrder.iterator();
      Object evict[] = new Object[c];
      for (int i = 0; i < c; ++i) {
        evict[i] = it.next();
      }
      for (int i = 0; i < evict.length; ++i) {
        entryOrder.remove(evict[i]);
        cache.remove(evict[i]);
      }
    }
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("cache:");
    sb.append(cache);
    sb.append(" entryOrder:");
    sb.append(entryOrder);
    return sb.toString();
  }
}
