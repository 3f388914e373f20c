/*
 * Per-relation-set cache mapping a related key, a single field value or a RecordCompositeKey built
 * from the fields at getRelatedKeyIndex, to the set of keys of records related to it, bounded by
 * least-recently-used eviction. entryOrder tracks map keys in access order: put and get move keys
 * to the end and ensureCapacity evicts from the front. updated and removed adjust the sets when
 * records change or are deleted, using old field values to find the set a record used to belong
 * to. All methods but dump and getPartitionID are synchronized on the instance.
 */
package com.ibm.agent.impl;

import com.ibm.agent.RecordCompositeKey;
import com.ibm.agent.config.Log;
import com.ibm.agent.manager.RecordMetaInfo;
import com.ibm.agent.manager.RelationSetMetaInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class RelationSetViewCache {
    private final static String COMPONENT = RelationSetViewCache.class
            .getName();

    /**
     * Sets stored here are never handed out directly; get returns a copy.
     */
    HashMap<Object, Set<Object>> cache = new HashMap<Object, Set<Object>>();

    RelationSetMetaInfo metaInfo;

    AgentContainer container;

    // contains the access order of the related keys, least recently used first
    LinkedHashSet<Object> entryOrder;

    public RelationSetViewCache(AgentContainer container,
            RelationSetMetaInfo metaInfo) {
        entryOrder = new LinkedHashSet<Object>();
        this.container = container;
        this.metaInfo = metaInfo;
    }

    public int getPartitionID() {
        return container.getPartitionID();
    }

    /**
     * A non-null getOldValue on any related-key field is taken to mean that field changed;
     * otherwise the record stays in the same set and nothing is done. The new key is built from
     * current values, and the old key from old values with unchanged fields filled from current
     * ones. Example: fields (dept, team) with dept 2 and team changed from 5 to 6 give old key (2,
     * 5) and new key (2, 6).
     */
    public synchronized void updated(CachedRecord rec) {
        if (Log.debugEnabled()) {
            Log.debug(getPartitionID(), "CET00063D", COMPONENT,"updated", new Object[] {this, metaInfo.getRecordMetaInfo(), rec});
        }
        Object newRelatedKey;
        Object oldRelatedKey;
        int[] relatedKeyIndex = metaInfo.getRelatedKeyIndex();
        boolean keyChanged = false;
        for (int i = 0; i < relatedKeyIndex.length; i++) {
            if (rec.getOldValue(relatedKeyIndex[i]) != null) {
                keyChanged = true;
                break;
            }
        }

        if (!keyChanged)
            return;

        if (relatedKeyIndex.length == 1) {
            newRelatedKey = rec.get(relatedKeyIndex[0]);
        } else {
            Object k[] = new Object[relatedKeyIndex.length];
            for (int i = 0; i < k.length; i++) {
                k[i] = rec.get(relatedKeyIndex[i]);
            }
            RecordCompositeKey rck = new RecordCompositeKey(k);
            newRelatedKey = rck;
        }

        if (relatedKeyIndex.length == 1) {
            oldRelatedKey = rec.getOldValue(relatedKeyIndex[0]);
        } else {
            Object k[] = new Object[relatedKeyIndex.length];
            for (int i = 0; i < k.length; i++) {
                k[i] = rec.getOldValue(relatedKeyIndex[i]);
                if (k[i] == null)
                    k[i] = rec.get(relatedKeyIndex[i]); // not changed
            }
            RecordCompositeKey rck = new RecordCompositeKey(k);
            oldRelatedKey = rck;
        }
        if (oldRelatedKey == null)
            return;

        Set<Object> list = cache.get(oldRelatedKey);
        if (list != null) {
            // Removes by the old record key, since the record's own key may have changed too.
            list.remove(rec.getOldKey());
        }
        list = cache.get(newRelatedKey);
        if (list == null) {

            RecordMetaInfo mi = metaInfo.getRecordMetaInfo();
            // A missing set is created only for types without a database; for database-backed
            // types it stays absent so getRelationKeySet reruns the query instead of returning a
            // partial set.
            if (((PersistentTypeImpl) mi.getPersistentType()).isNoDB()) {
                ensureCapacity();
                list = new HashSet<Object>();
                cache.put(newRelatedKey, list);
                entryOrder.add(newRelatedKey);
                list.add(rec.getKey());
            } // else do not update the cache
        } else {
            list.add(rec.getKey());
        }
        if (Log.debugEnabled()) {
            Log.debug(getPartitionID(), "CET00064D", COMPONENT,"updated", new Object[] {this, metaInfo.getRecordMetaInfo(), rec.getKey(), cache});
        }
    }

    /**
     * The related key comes from old values where present, so a record whose related field changed
     * before deletion is removed from the set it was cached in. Nothing happens unless
     * rec.isRemoved() is true.
     */
    public synchronized void removed(CachedRecord rec) {
        int[] relatedKeyIndex = metaInfo.getRelatedKeyIndex();
        Object relatedKey;
        if (relatedKeyIndex.length == 1) {
            relatedKey = rec.getOldValue(relatedKeyIndex[0]);
            if (relatedKey == null)
                relatedKey = rec.get(relatedKeyIndex[0]); // not changed
        } else {
            Object k[] = new Object[relatedKeyIndex.length];
            for (int i = 0; i < k.length; i++) {
                k[i] = rec.getOldValue(relatedKeyIndex[i]);
                if (k[i] == null)
                    k[i] = rec.get(relatedKeyIndex[i]); // not changed
            }
            RecordCompositeKey rck = new RecordCompositeKey(k);
            relatedKey = rck;
        }
        if (rec.isRemoved()) {
            Set<Object> list = cache.get(relatedKey);
            if (list == null) {
                // the relation set is not cached (e.g. already evicted)
                return;
            }
            list.remove(rec.getOldKey());
            if (Log.debugEnabled()) {
                Log.debug(getPartitionID(), "CET00065D", COMPONENT,"removed", new Object[] {this, metaInfo.getRecordMetaInfo(), rec.getOldKey(), list});
            }
            // An emptied set is dropped from both the map and entryOrder so they stay in step.
            if (list.isEmpty()) {
                cache.remove(relatedKey);
                entryOrder.remove(relatedKey);
                if (Log.debugEnabled()) {
                    Log.debug(getPartitionID(), "CET00066D", COMPONENT,"removed list", new Object[] {this, metaInfo.getRecordMetaInfo(), cache});
                }
            }
        }
    }

    /**
     * Merges keys into any existing set rather than replacing it. ensureCapacity runs first even
     * when the key already exists, so it may evict entries although nothing new is added.
     */
    public synchronized void put(Object key, ArrayList<Object> keys) {
        ensureCapacity();
        Set<Object> h = cache.get(key);
        if (h == null) {
            h = new HashSet<Object>();
            cache.put(key, h);
            entryOrder.add(key);
        } 
        for (int i = 0; i < keys.size(); i++) {
            h.add(keys.get(i));
        }
        if (Log.debugEnabled()) {
            Log.debug(getPartitionID(), "CET00067D", COMPONENT,"put", new Object[] {this, metaInfo.getRecordMetaInfo(), keys, cache});
        }
    }

    public synchronized Collection<Object> get(Object key) {
        Set<Object> h = cache.get(key);
        // The key moves to the end of entryOrder even on a miss, so entryOrder can hold keys with
        // no map entry.
        entryOrder.remove(key); // move the key to the end as the most recently used
        entryOrder.add(key);
        if (Log.debugEnabled()) {
            Log.debug(getPartitionID(), "CET00068D", COMPONENT,"get", new Object[] {this, metaInfo.getRecordMetaInfo(), cache, key, h});
        }
        if (h != null) {
            // Returns a copy so callers can change the collection without altering the cache; null
            // means not cached.
            return new HashSet<Object>(h);
        } else {
            return null;
        }
    }

    public synchronized void invalidatedAll() {
        cache.clear();
        entryOrder.clear();
        if (Log.debugEnabled()) {
            Log.debug(getPartitionID(), "CET00069D", COMPONENT,"invalidatedAll", new Object[] {this, metaInfo.getRecordMetaInfo(), cache});
        }
    }

    /**
     * Not synchronized, and it prints null for keys in entryOrder that have no set.
     */
    public void dump() {
        System.out.println("++++ RelationSetViewCache[" + metaInfo + "] ++++");
        for (Object k: entryOrder) {
            Set<Object> list = cache.get(k);
            System.out.println(k+" "+list);
        }
        System.out.println("++++++++");
    }

    /**
     * Evicts the least recently used entries to keep the cache within its maximum size.
     */
    private void ensureCapacity() {
    	if (Log.debugEnabled()) {
            Log.debug("CET00070D", COMPONENT,
                    "ensureCapacity", metaInfo, cache.size(), entryOrder.size());
        }
        // A maximum of zero or less means no limit. When full, c entries are evicted to leave room
        // for one more: max 3 with 3 entries gives c = 1, and 5 entries gives c = 3, leaving 2.
        if (metaInfo.getMaxCacheSize() > 0 && cache.size() >= metaInfo.getMaxCacheSize()
                    ) {
            // reached cache limit
            int c = cache.size() - metaInfo.getMaxCacheSize() + 1;
            Iterator<Object> it = entryOrder.iterator();
            Object evict[] = new Object[c];
            // select the entries not recently used
            for (int i = 0; i < c; i++) {
                // Victims are collected first because removing from entryOrder while iterating it
                // would make the iterator throw ConcurrentModificationException.
                evict[i] = it.next();
            }
            // evict
            for (int i = 0; i < evict.length; i++) {
                entryOrder.remove(evict[i]);
                cache.remove(evict[i]);
            }
            if (Log.debugEnabled()) {
                Log.debug("CET00071D", COMPONENT,
                        "ensureCapacity", metaInfo, cache.size(), entryOrder.size());
            }
        }
    }
}
