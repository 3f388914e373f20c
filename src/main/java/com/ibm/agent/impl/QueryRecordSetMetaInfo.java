/*
 * Extends record-set metadata with a list of the record metadata a query result is derived from.
 * The view cache manager reads this list to decide which cached views a changed record type must
 * invalidate.
 */
package com.ibm.agent.impl;

import com.ibm.agent.manager.RecordMetaInfo;
import com.ibm.agent.manager.RecordSetMetaInfo;

import java.util.Collection;
import java.util.LinkedList;

public class QueryRecordSetMetaInfo extends RecordSetMetaInfo {
  LinkedList<RecordMetaInfo> deriveRecordMetaInfo = new LinkedList<RecordMetaInfo>();

  public QueryRecordSetMetaInfo(RecordMetaInfo metainfo) {
    super(metainfo);
  }

  public void addDeriveRecordMetaInfo(RecordMetaInfo metainfo) {
    deriveRecordMetaInfo.add(metainfo);
  }

  public Collection<RecordMetaInfo> getDerivedRecordMetaInfos() {
    return deriveRecordMetaInfo;
  }
}
