/*
 * Keeps the per-query view caches and a per-record-type record cache, and invalidates both when
 * records change. getQueryViewCache finds or creates the view for a query by package and name.
 * When it creates one, it registers the view under every record type its metadata says the view
 * derives from, and updated and invalidateAll use that registration to reach the affected views.
 * The view maps are guarded by this object's lock and queryCaches by its own monitor; these two
 * locks are taken one after the other, never nested.
 */
package com.ibm.agent.impl;

import com.ibm.agent.Query;
import com.ibm.agent.config.Log;
import com.ibm.agent.manager.RecordMetaInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class QueryViewCacheManager {
  private static final String COMPONENT = QueryViewCacheManager.class.getName();

  /**
   * Two-level map from package name, then query name, to the view cache.
   */
  HashMap<String,HashMap<String,QueryViewCache>> queryViewCaches = new HashMap<String,HashMap<String,QueryViewCache>>();
  /**
   * Maps record-type metadata to the view caches derived from it; entries are added only when a
   * view is first created.
   */
  HashMap<RecordMetaInfo,ArrayList<QueryViewCache>> viewMaintenance = new HashMap<RecordMetaInfo,ArrayList<QueryViewCache>>();
  /**
   * Per record type, records by key; the first record stored under a key is the one handed back
   * afterwards.
   */
  HashMap<RecordMetaInfo,HashMap<Object,CachedRecord>> queryCaches = new HashMap<RecordMetaInfo,HashMap<Object,CachedRecord>>();
  AgentContainer container;

  public QueryViewCacheManager(AgentContainer container) {
    this.container = container;
  }

  public int getPartitionID() {
    return container.getPartitionID();
  }

  public synchronized QueryViewCache getQueryViewCache(Query query) {
    String packageName = query.getPackageName();
    String name = query.getName();

    HashMap<String,QueryViewCache> h = queryViewCaches.get(packageName);
    if (h == null) {
      h = new HashMap<String,QueryViewCache>();
      queryViewCaches.put(packageName,h);
    }

    QueryViewCache vc = h.get(name);
    if (vc == null) {
      vc = new QueryViewCache(this, packageName, name );
      h.put(name, vc);

      // The cast fails with ClassCastException if the query's metadata is not a
      // QueryRecordSetMetaInfo.
      QueryRecordSetMetaInfo qrsmi = (QueryRecordSetMetaInfo)query.getRecordSetMetaInfo();
      Collection<RecordMetaInfo> col = qrsmi.getDerivedRecordMetaInfos();
      for (RecordMetaInfo rmi: col) {
        ArrayList<QueryViewCache> list = viewMaintenance.get(rmi);
        if (list == null) {
          list = new ArrayList<QueryViewCache>();
          viewMaintenance.put(rmi, list);
        }
        list.add(vc);
      }
    }
    return vc;
  }

  public void updated(CachedRecord rec) {
    RecordMetaInfo  rmi = rec.getMetaInfo();
    synchronized(this) {
      ArrayList<QueryViewCache> list1 = viewMaintenance.get(rmi);
      if (list1 != null) {
        for (int i = 0; i < list1.size(); ++i) {
            QueryViewCache vc = list1.get(i);
            // Every view registered for the record's type is cleared, whatever the record's
            // contents.
            vc.updated(rec);
        }
      }

    }
    synchronized (queryCaches) {
      // The whole per-type map is dropped, unlike invalidateAll, which clears the map but keeps
      // it.
      queryCaches.remove(rmi);
    }
  }


  public CachedRecord getRecordFromQueryCache(RecordMetaInfo mi, CachedRecord rec) {
    synchronized (queryCaches) {
      HashMap<Object,CachedRecord> h = queryCaches.get(mi);
      if (h == null) {
        h = new HashMap<Object,CachedRecord>();
        queryCaches.put(mi, h);
      }
      // Get-or-insert: if a record with the same key is already cached, that instance is returned
      // and the argument is not stored, so callers share one object per key.
      CachedRecord cRec = h.get(rec.getKey());
      if (cRec == null) {
        h.put(rec.getKey(), rec);
        cRec = rec;
      }
      return cRec;

    }
  }

  public CachedRecord getRecordFromQueryCacheForUpdate(RecordMetaInfo mi, CachedRecord rec) {
    synchronized (queryCaches) {
      HashMap<Object,CachedRecord> h = queryCaches.get(mi);
      if (h == null) {
        h = new HashMap<Object,CachedRecord>();
        queryCaches.put(mi, h);
      }
      CachedRecord cRec = h.get(rec.getKey());
      if (cRec == null) {
        h.put(rec.getKey(), rec);
        cRec = rec;
      }
      return cRec;

    }
  }

  /**
   * Lookup only: returns null when the type has no map or the key is absent, and never creates a
   * map.
   */
  public CachedRecord getRecordFromQueryCache(RecordMetaInfo mi, Object key) {
    synchronized (queryCaches) {
      HashMap<Object,CachedRecord> h = queryCaches.get(mi);
      if (h == null) {
        return null;
      }
      return h.get(key);
    }
  }

  public void invalidateAll(RecordMetaInfo mi) {
    synchronized (this) {
      ArrayList<QueryViewCache> list1 = viewMaintenance.get(mi);
      if (list1 != null) {
        for (QueryViewCache vc: list1) {
          vc.invalidateAll();
          if (Log.debugEnabled()) {
            Log.debug(getPartitionID(),"CET00046D", COMPONENT, "invalidateAll",new Object[]{mi.getRecordType(),vc});
          }
        }
      }
    }
    synchronized (queryCaches) {
      HashMap<Object,CachedRecord> h = queryCaches.get(mi);
      if (h != null) {
        h.clear();
      }
      if (Log.debugEnabled()) {
        Log.debug(getPartitionID(),"CET00047D", COMPONENT, "invalidateAll",new Object[]{mi.getRecordType(),queryCaches});
      }
    }
  }
}
