/*
 * Indexes record accesses by record metadata and key, and also chains them in first-added order
 * from top to tail, for iteration through getAll and next.
 */
package com.ibm.agent.impl;

import com.ibm.agent.manager.RecordMetaInfo;

import java.util.HashMap;

public class RecordAccessInfoSet {
  HashMap< RecordMetaInfo, HashMap<Object,RecordAccessInfo> > set = new HashMap< RecordMetaInfo,HashMap<Object,RecordAccessInfo> >();
  RecordAccessInfo top = null;
  RecordAccessInfo tail = null;

  void add(RecordAccessInfo info) {
    HashMap<Object,RecordAccessInfo> h = set.get(info.getRecordMetaInfo());
    if (h == null) {
      h = new HashMap<Object,RecordAccessInfo>();
      set.put(info.getRecordMetaInfo(), h);
    }
    RecordAccessInfo cur = h.get(info.getKey());

    // On a repeated key the map takes the new object, while the list keeps the earlier node, which
    // only receives the new persistent type.
    h.put(info.getKey(), info);
    if (top == null) {
      top = info;
      tail = info;
    } else {
      if (cur == null) {
        tail.addNext(info);
        tail = info;
      } else {
        cur.setPersistentType(info.getPersistentType());
      }
    }
  }

  RecordAccessInfo getAll() {
    return top;
  }


  RecordAccessInfo getRecordAccessInfo(RecordMetaInfo mi, Object key) {
    HashMap<Object,RecordAccessInfo> h = set.get(mi);
    if (h == null) {
      return null;
    }
    return h.get(key);
  }

}
