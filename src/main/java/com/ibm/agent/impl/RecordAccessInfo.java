/*
 * Describes one record access by key, record metadata and persistent type, optionally holding the
 * cached record. It also serves as a node of the doubly linked list that RecordAccessInfoSet uses
 * to keep access order. The link methods splice nodes in and out without any head or tail
 * bookkeeping, so the owner of the list must keep track of its own ends.
 */
package com.ibm.agent.impl;

import com.ibm.agent.manager.PersistentType;
import com.ibm.agent.manager.RecordMetaInfo;

public class RecordAccessInfo {
  RecordMetaInfo metainfo;
  PersistentType persistent;
  Object key;
  int hash;
  CachedRecord record = null;
  RecordAccessInfo prev = null;
  RecordAccessInfo next = null;

  RecordAccessInfo(CachedRecord rec) {
    this(rec.getKey(), rec.getMetaInfo(), rec.getPersistentType());
    record = rec;
  }

  RecordAccessInfo(Object key, RecordMetaInfo metainfo, PersistentType pt) {
    this.key = key;
    this.metainfo = metainfo;
    this.persistent = pt;
  }

  RecordMetaInfo getRecordMetaInfo() {
    return metainfo;
  }

  void setPersistentType(PersistentType pt) {
    persistent = pt;
  }

  PersistentType getPersistentType() {
    return persistent;
  }

  Object getKey() {
    return key;
  }

  CachedRecord getCachedRecord() {
    return record;
  }

  /**
   * Equality and hash use the key alone, so accesses for different record types with equal keys
   * compare equal.
   */
  public int hashCode() {
    return key.hashCode();
  }

  public boolean equals(Object o) {
    if (o instanceof RecordAccessInfo) {
      RecordAccessInfo r = (RecordAccessInfo)o;
      return key.equals(r.key);
    } else {
      return false;
    }
  }

  /**
   * Inserts me directly after this node and relinks the former successor behind it.
   */
  void addNext(RecordAccessInfo me) {
    RecordAccessInfo n = this.next;
    me.next = n;
    me.prev = this;
    this.next = me;
    if (n != null) {n.prev = me;}
  }

  void addBefore(RecordAccessInfo me) {
    RecordAccessInfo p = this.prev;
    me.next = this;
    this.prev = me;
    me.prev = p;
    if (p != null) {p.next = me;}
  }

  RecordAccessInfo next() {
    return next;
  }

  RecordAccessInfo prev() {
    return prev;
  }

  void remove() {
    RecordAccessInfo p = prev;
    RecordAccessInfo n = next;
    next = null;
    prev = null;
    if (p != null) {p.next = n;}
    if (n != null) {n.prev = p;}
  }

}
