/*
 * Links itself to a record-set meta info at construction and registers back on it, so each side
 * can reach the other.
 */
package com.ibm.agent.manager;

public class QueryProvider {

    RecordSetMetaInfo metaInfo;

    public QueryProvider(final RecordSetMetaInfo metainfo) {
        this.metaInfo = metainfo;
        metainfo.setQueryProvider(this);
    }

    public RecordSetMetaInfo getRecordSetMetaInfo() {
        return metaInfo;
    }

}
