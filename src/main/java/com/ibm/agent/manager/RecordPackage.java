/*
 * Holds one record meta info and reads the record type from it on each call.
 */
package com.ibm.agent.manager;

public class RecordPackage {

    RecordMetaInfo metaInfo = null;

    public RecordPackage(final RecordMetaInfo metaInfo) {
        this.metaInfo = metaInfo;
    }

    public String getRecordType() {
        return metaInfo.getRecordType();
    }

    public RecordMetaInfo getRecordMetaInfo() {
        return metaInfo;
    }
}
