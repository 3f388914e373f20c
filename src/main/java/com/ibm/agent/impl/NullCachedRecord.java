/*
 * A cached record that stands for an absent entry: isNull always reports true. clone copies only
 * the meta info, cache and cachedTime. toString prints the record type, each value slot and the
 * persistent type.
 */
package com.ibm.agent.impl;

import com.ibm.agent.manager.RecordMetaInfo;

public class NullCachedRecord extends CachedRecord{
    private final static String COMPONENT=NullCachedRecord.class.getName();
    
    public NullCachedRecord(RecordMetaInfo mi, RecordCache cache) {
        super(mi, cache);
    }

    public boolean isNull() {
        return true;
    }
    
    public Object clone(){
        NullCachedRecord clone=new NullCachedRecord(metaInfo, cache); 
        clone.cachedTime=this.cachedTime;
        return clone;
    }

    public String toString(){
        StringBuffer s=new StringBuffer("NULL RECORD:");
        s.append(metaInfo.getRecordType());
        s.append(" ");
        for(int i=0;i<values.length;i++){
            s.append("/");
            s.append(values[i]);
        }
        s.append(" pt:");
        s.append(persistentType);
        return s.toString();
    }
}
